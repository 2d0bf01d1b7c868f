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
import normeto.text.components.syntax.PythonComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An adapter that combines the <b>Python</b> syntax with text manipulation
 * components.
 * 
 */
public class PythonEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {
	/**
	 * The text component for the adapter.
	 * 
	 * @see PythonComponent
	 */
	private PythonComponent textComponent = null;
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
	 * @see PythonComponent
	 * @see TextEditor
	 */
	public PythonEditorAdapter() {
		super();
		textComponent = new PythonComponent();
		textComponent.setUndoable(true);

		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);

		// The second argument turns line numbers on, so a new editor opens with them shown.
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

		// Offered alongside the all-files filter enabled above.
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Python Sourse Files (*.py)", "py"));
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

	/**
	 * Toggles a bookmark at the current line.
	 * 
	 */
	@Override
	public void toggleBookmark() {
		Gutter gutter = scrollPane.getGutter();
		// Zero-based index of the line holding the caret, which is the form the gutter takes.
		int line = textComponent.getDocument().getDefaultRootElement()
				.getElementIndex(textComponent.getCaretPosition());
		try {
			// Adds a bookmark if the line has none and removes it otherwise; a failure is only
			// printed.
			gutter.toggleBookmark(line);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return True if there is previous bookmark, false otherwise.
	 */
	@Override
	public boolean hasPreviousBookmark() {

		Gutter gutter = scrollPane.getGutter();
		int position = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();

		for (GutterIconInfo bookmark : bookmarks) {
			// The comparison is strict, so a bookmark exactly at the caret does not count. No
			// bookmarks gives false.
			if (bookmark.getMarkedOffset() < position)
				return true;
		}
		return false;
	}

	/**
	 * Jumps to previous bookmark if one exists.
	 */
	@Override
	public void previousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int position = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();

		// Scans from the end and stops at the first offset below the caret. That is the nearest
		// one only when the array is in offset order.
		for (int i = bookmarks.length - 1; i >= 0; i--) {
			if (bookmarks[i].getMarkedOffset() < position) {
				textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
				break;
			}
		}
	}

	/**
	 * @return True if there is next bookmark, false otherwise.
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

	/**
	 * Jumps to next bookmark if one exists.
	 */
	@Override
	public void nextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int position = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();

		for (int i = 0; i < bookmarks.length; i++) {
			// The strict comparison skips a bookmark at the caret, so repeated calls keep moving
			// forward.
			if (bookmarks[i].getMarkedOffset() > position) {
				textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
				break;
			}
		}
	}

	/**
	 * @return True if there is bookmark at the current position, false
	 *         otherwise.
	 */
	@Override
	public boolean canRemoveBookmark() {

		/* Determine the current line. */
		Element root = textComponent.getDocument().getDefaultRootElement();
		Element current = root.getElement(root.getElementIndex(textComponent
				.getCaretPosition()));
		// A line covers offsets from its start up to, but not including, its end, and its newline
		// is part of it. For "ab\n" starting at 10, start is 10 and end is 13, so offset 13
		// belongs to the next line.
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

	/**
	 * Removes the bookmark at the current line.
	 */
	@Override
	public void removeBookmark() {
		// Without this check the toggle would add a bookmark to a line that has none.
		if (canRemoveBookmark()) {
			toggleBookmark();
		}
	}

	/**
	 * Adds named bookmark at the current line.
	 */
	@Override
	public void addNamedBookmark() {
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		inputPanel.add(new JLabel("Enter the name of bookmark"));
		inputPanel.add(Box.createVerticalStrut(5));
		JTextField nameField = new JTextField(20);
		inputPanel.add(nameField);
		// Display dialog to get the name.
		if (JOptionPane.showConfirmDialog(this, inputPanel, "Bookmark name",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Only the Yes answer goes on; No and closing the dialog cancel. The line's old bookmark
			// is cleared first so the named one does not sit beside it. The new bookmark is placed
			// at the caret offset, not the line start. An empty name is kept as is but left out of
			// the named list.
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

	/**
	 * @return True if there were bookmarks, false otherwise
	 */
	@Override
	public boolean canRemoveAllBookmarks() {
		Gutter gutter = scrollPane.getGutter();
		// A null array and an empty array both mean there is nothing to remove.
		if (gutter.getBookmarks() != null && gutter.getBookmarks().length > 0)
			return true;
		return false;
	}

	/**
	 * Removes all bookmarks.
	 */
	@Override
	public void removeAllBookmarks() {
		if (!canRemoveAllBookmarks())
			return;
		scrollPane.getGutter().removeAllTrackingIcons();
	}

	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		/* Extract the information for all bookmarks. */
		ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation>();
		GutterIconInfo[] icons = scrollPane.getGutter().getBookmarks();

		for (GutterIconInfo icon : icons) {
			// The tooltip serves as the name, and the position is an offset, not a line.
			bookmarks.add(new BookmarkInformation(icon.getToolTip(), icon
					.getMarkedOffset()));
		}

		return bookmarks;
	}

	@Override
	public boolean hasBookmarks() {
		return getBookmarks().size() > 0;
	}

	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		/* Find all bookmarks and just eliminate all unnamed ones. */
		ArrayList<BookmarkInformation> bookmarks = getBookmarks();

		Iterator<BookmarkInformation> iterator = bookmarks.iterator();

		while (iterator.hasNext()) {
			BookmarkInformation bookmark = iterator.next();
			// Null and empty names both count as unnamed. The list was built fresh, so removing
			// from it leaves the gutter untouched.
			if (bookmark.getName() == null || bookmark.getName().equals("")) {
				iterator.remove();
			}
		}

		return bookmarks;
	}

	@Override
	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}

	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
		// A null list leaves the current bookmarks as they are.
		if (bookmarks == null) {
			return;
		}

		// Adds to any bookmarks already present. The first bad position ends the loop, and the
		// remaining entries are skipped.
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
