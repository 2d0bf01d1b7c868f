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
import normeto.text.components.syntax.RubyComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An adapter that combines the Ruby syntax with text manipulation
 * components.
 * 
 */
public class RubyEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {
	/**
	 * The text component for the adapter.
	 * 
	 * @see RubyComponent
	 */
	private RubyComponent textComponent = null;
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
	 * @see RubyComponent
	 * @see TextEditor
	 */
	public RubyEditorAdapter() {
		super();
		textComponent = new RubyComponent();
		textComponent.setUndoable(true);

		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);

		// Passing true shows line numbers from the start.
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
				"Ruby Source Files (*.rb)", "rb"));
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
		// Zero-based index of the line under the caret, as the gutter expects.
		int line = textComponent.getDocument().getDefaultRootElement()
				.getElementIndex(textComponent.getCaretPosition());
		try {
			// Toggling adds a bookmark to an unmarked line and removes an existing one; an error
			// is only printed.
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
			// Strictly below the caret, so a bookmark at the caret is ignored. An empty array
			// yields false.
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

		// Walks backward and takes the first offset below the caret. That is the closest one only
		// if the array is sorted by offset.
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
			// A bookmark at the caret is skipped, so calling again advances past it.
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
		// The range is half-open, with the newline included. For a line "xy\n" starting at 20,
		// start is 20 and end is 23, and offset 23 already lies on the next line.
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
		// Guarded so that the toggle can only remove, never add.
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

		if (JOptionPane.showConfirmDialog(this, inputPanel, "Bookmark name",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Only the Yes answer proceeds; No and closing the dialog cancel. Clearing the
			// line's bookmark first keeps two marks off one line. The new mark sits at the caret
			// offset. An empty name is stored but does not appear among named bookmarks.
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
		// Null and empty both mean no bookmarks.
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
		ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation>();
		GutterIconInfo[] icons = scrollPane.getGutter().getBookmarks();

		for (GutterIconInfo icon : icons) {
			// The tooltip becomes the name, and the stored position is an offset rather than a
			// line.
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
		ArrayList<BookmarkInformation> bookmarks = getBookmarks();

		Iterator<BookmarkInformation> iterator = bookmarks.iterator();

		while (iterator.hasNext()) {
			BookmarkInformation bookmark = iterator.next();
			// Null and empty names are both treated as unnamed. Removal affects only this new
			// list, not the gutter.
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
		// A null argument changes nothing.
		if (bookmarks == null) {
			return;
		}

		// Existing bookmarks are kept. One bad position stops the loop, so the later entries are
		// not added.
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
