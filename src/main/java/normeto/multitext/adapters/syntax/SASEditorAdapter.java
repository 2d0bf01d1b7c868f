package normeto.multitext.adapters.syntax;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import normeto.multitext.BookmarkInformation;
import normeto.multitext.BookmarkSupport;
import normeto.multitext.TextEditorAdapter;
import normeto.text.TextEditor;
import normeto.text.components.syntax.SASComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An adapter that combines the SAS syntax with text manipulation
 * components.
 * 
 */
public class SASEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {
	/**
	 * The text component for the adapter.
	 * 
	 * @see SASComponent
	 */
	private SASComponent textComponent = null;
	/**
	 * The text editor for the adapter.
	 * 
	 * @see TextEditor
	 */
	private TextEditor textEditor = null;
	/**
	 * Scroll pane to set the bookmark features.
	 * 
	 * @see RTextScrollPane
	 */
	private RTextScrollPane scrollPane;
	/**
	 * The icon is used for the bookmarks.
	 * 
	 * @see ImageIcon
	 */
	private ImageIcon bookmarkIcon = null;

	/**
	 * Creates a new empty editor that enables the viewing of line numbers.
	 * 
	 * @see SASComponent
	 * @see TextEditor
	 */
	public SASEditorAdapter() {
		super();
		textComponent = new SASComponent();
		textComponent.setUndoable(true);

		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);

		// True here enables line numbers from the outset.
		scrollPane = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();

		gutter.setBookmarkingEnabled(true);
		URL bookmarkURL = this.getClass().getClassLoader()
				.getResource("normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(bookmarkURL);
		gutter.setBookmarkIcon(bookmarkIcon);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

		// Listed next to the all-files filter enabled above.
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"SAS Source Files (*.sas)", "sas"));
	}

	/**
	 * Set the enabled state of the gutter.
	 * 
	 * @param state
	 *            The enabled state of the gutter
	 */
	@Override
	public void setLineNumbersEnabled(boolean state) {
		scrollPane.setLineNumbersEnabled(state);
	}

	/**
	 * Get the enabled state of the gutter.
	 * 
	 * @return the enabled state of the gutter
	 */
	@Override
	public boolean isLineNumbersEnabled() {
		return scrollPane.getLineNumbersEnabled();
	}

	/**
	 * Set the enabled state of the bookmarks.
	 * 
	 * @param state
	 *            The enabled state of the bookmarks
	 * 
	 */
	@Override
	public void setBookmarksEnabled(boolean state) {
		scrollPane.setIconRowHeaderEnabled(state);
	}

	/**
	 * Get the enabled state of the bookmarks.
	 * 
	 * @return the enabled state of the bookmarks
	 */
	@Override
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#toggleBookmark()
	 */
	@Override
	public void toggleBookmark() {
		Gutter gutter = scrollPane.getGutter();
		// Zero-based line index of the caret, the unit the gutter's toggle works in.
		int line = textComponent.getDocument().getDefaultRootElement()
				.getElementIndex(textComponent.getCaretPosition());
		try {
			// Adds a bookmark when the line has none and removes it when it has one; a failure is
			// only printed and otherwise ignored.
			gutter.toggleBookmark(line);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#hasPreviousBookmark()
	 */
	@Override
	public boolean hasPreviousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int position = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();

		for (GutterIconInfo bookmark : bookmarks) {
			// Strict comparison: a bookmark exactly at the caret is not treated as previous. With
			// no bookmarks the answer is false.
			if (bookmark.getMarkedOffset() < position)
				return true;
		}
		return false;
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#previousBookmark()
	 */
	@Override
	public void previousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int position = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();

		// Searches from the last entry down and stops at the first offset below the caret. This is
		// the nearest bookmark only when the array is in offset order.
		for (int i = bookmarks.length - 1; i >= 0; i--) {
			if (bookmarks[i].getMarkedOffset() < position) {
				textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
				break;
			}
		}
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#hasNextBookmark()
	 */
	@Override
	public boolean hasNextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int position = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();

		for (GutterIconInfo bookmark : bookmarks) {
			if (bookmark.getMarkedOffset() > position)
				return true;
		}
		return false;
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#nextBookmark()
	 */
	@Override
	public void nextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int position = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();

		for (int i = 0; i < bookmarks.length; i++) {
			// Strictly greater, so a bookmark at the caret is passed over and repeated calls keep
			// advancing.
			if (bookmarks[i].getMarkedOffset() > position) {
				textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
				break;
			}
		}
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#canRemoveBookmark()
	 */
	@Override
	public boolean canRemoveBookmark() {

		/* Determine the current line. */
		Element root = textComponent.getDocument().getDefaultRootElement();
		Element current = root.getElement(root.getElementIndex(textComponent
				.getCaretPosition()));
		// The end offset is exclusive and the newline belongs to the line. For "abc\n" starting at
		// 0, start is 0 and end is 4, so a bookmark at 3 counts and one at 4 is on the next line.
		int start = current.getStartOffset();
		int end = current.getEndOffset();

		/* Check if there is bookmark at the current line. */
		GutterIconInfo[] bookmarks = scrollPane.getGutter().getBookmarks();
		for (int i = 0; i < bookmarks.length; i++)
			if (bookmarks[i].getMarkedOffset() >= start
					&& bookmarks[i].getMarkedOffset() < end)
				return true;

		return false;
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#removeBookmark()
	 */
	@Override
	public void removeBookmark() {
		// The check ensures the toggle removes an existing bookmark rather than adding a new one.
		if (canRemoveBookmark()) {
			toggleBookmark();
		}
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#addNamedBookmark()
	 */
	@Override
	public void addNamedBookmark() {
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		inputPanel.add(new JLabel("Enter the name of bookmark"));
		inputPanel.add(Box.createVerticalStrut(5));
		JTextField nameField = new JTextField(20);
		inputPanel.add(nameField);

		if (JOptionPane.showConfirmDialog(this, inputPanel, "Bookmark name",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Only the Yes answer continues; closing the dialog adds no bookmark. Removing
			// the line's existing bookmark first stops two from sharing the line. The new one is
			// placed at the caret offset, not the line start. An empty name is accepted but
			// excluded from the named list.
			removeBookmark();
			Gutter gutter = scrollPane.getGutter();
			try {
				gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(),
						bookmarkIcon, nameField.getText());
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#canRemoveAllBookmarks()
	 */
	@Override
	public boolean canRemoveAllBookmarks() {
		Gutter gutter = scrollPane.getGutter();
		// Both a null and an empty array count as nothing to remove.
		if (gutter.getBookmarks() != null && gutter.getBookmarks().length > 0)
			return true;
		return false;
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#removeAllBookmarks()
	 */
	@Override
	public void removeAllBookmarks() {
		if (!canRemoveAllBookmarks())
			return;
		scrollPane.getGutter().removeAllTrackingIcons();
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#getBookmarks()
	 */
	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation>();
		GutterIconInfo[] icons = scrollPane.getGutter().getBookmarks();

		for (GutterIconInfo icon : icons) {
			// The tooltip is used as the name, and the position kept is a document offset, not a
			// line number.
			bookmarks.add(new BookmarkInformation(icon.getToolTip(), icon
					.getMarkedOffset()));
		}

		return bookmarks;
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#hasBookmarks()
	 */
	@Override
	public boolean hasBookmarks() {
		return getBookmarks().size() > 0;
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#getNamedBookmarks()
	 */
	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> bookmarks = getBookmarks();

		Iterator<BookmarkInformation> iterator = bookmarks.iterator();

		while (iterator.hasNext()) {
			BookmarkInformation bookmark = iterator.next();
			// A null or empty name counts as unnamed. The list is newly built, so removing entries
			// does not touch the gutter.
			if (bookmark.getName() == null || bookmark.getName().equals("")) {
				iterator.remove();
			}
		}

		return bookmarks;
	}

	/*
	 * @see normeto.multitext.BookmarkSupport#hasNamedBookmarks()
	 */
	@Override
	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}

	/*
	 * @see
	 * normeto.multitext.BookmarkSupport#setBookmarks(java.util.ArrayList)
	 */
	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
		// Nothing changes for a null list.
		if (bookmarks == null) {
			return;
		}

		// Adds to whatever bookmarks exist. The first invalid position aborts the loop, and the
		// entries after it are not added.
		try {
			Gutter gutter = scrollPane.getGutter();
			for (BookmarkInformation bookmark : bookmarks) {
				gutter.addOffsetTrackingIcon(bookmark.getPosition(),
						bookmarkIcon, bookmark.getName());
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public TextEditor getTextEditor() {
		return textEditor;
	}
}
