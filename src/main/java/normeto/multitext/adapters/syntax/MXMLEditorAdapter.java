/*
 * Hosts an MXML syntax-highlighting component inside a panel with a line-numbered scroll pane, an
 * error strip and an MXML file filter, and implements BookmarkSupport on top of that pane's
 * gutter. Bookmark methods pair the text component's caret offset with the gutter's bookmark
 * array. Toggle, removal and the per-line check resolve the caret's line through the document's
 * default root element, while navigation compares raw offsets. Each bookmark's name lives in its
 * icon tool tip, which lets getBookmarks and setBookmarks carry names in both directions.
 */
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
import normeto.text.components.syntax.MXMLComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class MXMLEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {

	/**
	 * Shared by the editor, the scroll pane and the gutter, so caret positions and bookmark
	 * offsets index the same document.
	 */
	private MXMLComponent textComponent = null;
	private TextEditor textEditor = null;
	private RTextScrollPane scrollPane;
	/**
	 * The same image serves toggled and named bookmarks, so the two look the same in the gutter.
	 */
	private ImageIcon bookmarkIcon = null;

	public MXMLEditorAdapter() {
		textComponent = new MXMLComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		// Created with line numbers on; the bookmark methods fetch this pane's gutter anew each
		// time.
		scrollPane = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// Looked up through the class loader, so the path is classpath-relative with no leading
		// slash.
		URL url = this.getClass().getClassLoader()
				.getResource("normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(bookmarkIcon);
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		// Sits at LINE_END of the BorderLayout, next to the scroll pane.
		this.add(new ErrorStrip(textComponent), BorderLayout.LINE_END);
		
		// Restricts the chooser to the mxml extension, while the accept-all option enabled above
		// remains available.
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Flex (MXML) Source Files (*.mxml)",
				"mxml"));
	}

	@Override
	public void setLineNumbersEnabled(boolean value) {
		scrollPane.setLineNumbersEnabled(value);
	}

	@Override
	public boolean isLineNumbersEnabled() {
		return scrollPane.getLineNumbersEnabled();
	}

	@Override
	public void setBookmarksEnabled(boolean value) {
		// Controls whether the gutter's icon column is visible; bookmarking was enabled once when
		// the gutter was set up.
		scrollPane.setIconRowHeaderEnabled(value);
	}

	@Override
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}
	
	@Override
	public void toggleBookmark() {
		Gutter g = scrollPane.getGutter();
		Element root = textComponent.getDocument().getDefaultRootElement();
		int index = root.getElementIndex(textComponent.getCaretPosition());
		try {
			g.toggleBookmark(index);
		} catch (BadLocationException e) {
			// The exception is only printed, so the line's bookmark state is left unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasPreviousBookmark() {
		Gutter g = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo list[] = g.getBookmarks();
		for (GutterIconInfo i : list) {
			// A bookmark at exactly the caret is excluded, the same strict test previousBookmark
			// applies, so true here means that call will move the caret.
			if (i.getMarkedOffset() < pos)
				return true;
		}
		return false;
	}

	@Override
	public void previousBookmark() {
		Gutter g = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo list[] = g.getBookmarks();
		// Walking from the last entry finds the nearest earlier bookmark when offsets are
		// ascending. With no match, the caret is left in place.
		for (int i = list.length - 1; i >= 0; --i) {
			if (list[i].getMarkedOffset() < pos) {
				textComponent.setCaretPosition(list[i].getMarkedOffset());
				return;
			}
		}
	}

	@Override
	public boolean hasNextBookmark() {
		Gutter g = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo list[] = g.getBookmarks();
		for (GutterIconInfo i : list) {
			// The comparison is strict, so a bookmark at the caret offset is not reported as next.
			if (i.getMarkedOffset() > pos)
				return true;
		}
		return false;
	}

	@Override
	public void nextBookmark() {
		Gutter g = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo list[] = g.getBookmarks();
		// Stops at the first offset beyond the caret, which is the closest one if offsets ascend.
		for (int i = 0; i < list.length; ++i) {
			if (list[i].getMarkedOffset() > pos) {
				textComponent.setCaretPosition(list[i].getMarkedOffset());
				return;
			}
		}
	}

	@Override
	public boolean canRemoveBookmark() {
		Element root = textComponent.getDocument().getDefaultRootElement();
		Element e = root.getElement(
				root.getElementIndex(textComponent.getCaretPosition()));
		// The range [start, end) covers the line including its newline. For example, a line at 10
		// to 20 matches bookmarks at 10 through 19, while 20 is the next line's first offset.
		int start = e.getStartOffset();
		int end = e.getEndOffset();
		GutterIconInfo list[] = scrollPane.getGutter().getBookmarks();
		for (int i = 0; i < list.length; ++i) {
			if (list[i].getMarkedOffset() >= start
					&& list[i].getMarkedOffset() < end)
				return true;
		}
		return false;
	}

	@Override
	public void removeBookmark() {
		// Guarding the toggle this way makes it remove only; an unmarked line would otherwise gain
		// a bookmark.
		if (canRemoveBookmark()) {
			toggleBookmark();
		}
	}

	@Override
	public void addNamedBookmark() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(new JLabel("Enter the name of bookmark"));
		content.add(Box.createVerticalStrut(5));
		JTextField name = new JTextField(20);
		content.add(name);
		int answer = JOptionPane.showConfirmDialog(this, content,
				"Bookmark name", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Cancel or closing the dialog returns without touching bookmarks.
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		// Removes the caret line's existing bookmark first, so the named one replaces it instead
		// of stacking on the same line.
		removeBookmark();
		Gutter g = scrollPane.getGutter();
		try {
			// Pinned to the exact caret offset with the entered text as tool tip. An empty entry
			// produces a bookmark that getNamedBookmarks leaves out.
			g.addOffsetTrackingIcon(textComponent.getCaretPosition(),
					bookmarkIcon, name.getText());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canRemoveAllBookmarks() {
		Gutter g = scrollPane.getGutter();
		// False for both a null and an empty array, letting removeAllBookmarks skip the call.
		if (g.getBookmarks() != null && g.getBookmarks().length > 0)
			return true;
		return false;
	}

	@Override
	public void removeAllBookmarks() {
		if (!canRemoveAllBookmarks())
			return;
		// Removes all tracking icons from the gutter, regardless of name.
		scrollPane.getGutter().removeAllTrackingIcons();
	}

	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> result = new ArrayList<BookmarkInformation>();
		// Builds a new list from the gutter, taking each name from the tool tip that
		// addNamedBookmark or setBookmarks assigned.
		for (GutterIconInfo i : scrollPane.getGutter().getBookmarks()) {
			result.add(
					new BookmarkInformation(i.getToolTip(), i.getMarkedOffset()));
		}
		return result;
	}

	@Override
	public boolean hasBookmarks() {
		// Creates the full list only to compare its size with zero.
		return getBookmarks().size() > 0;
	}

	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> result;
		result = getBookmarks();
		Iterator<BookmarkInformation> iter = result.iterator();
		// Entries are removed through the iterator, which keeps the walk valid as the list
		// shrinks.
		while (iter.hasNext()) {
			BookmarkInformation b = iter.next();
			if (b.getName() == null || b.getName().equals(""))
				iter.remove();
		}
		return result;
	}

	@Override
	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}

	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> list) {
		// Passing null does nothing. Otherwise the given bookmarks are added alongside any already
		// present.
		if (list == null)
			return;
		try {
			Gutter g = scrollPane.getGutter();
			// An offset the document rejects throws out of the loop, keeping the entries added so
			// far and skipping the remainder.
			for (BookmarkInformation i : list) {
				g.addOffsetTrackingIcon(i.getPosition(), bookmarkIcon,
						i.getName());
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public TextEditor getTextEditor() {
		// Gives access to the editor the constructor built around this adapter's component.
		return textEditor;
	}

}
