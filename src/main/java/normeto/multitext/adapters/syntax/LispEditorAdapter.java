/*
 * Wraps a Lisp syntax-highlighting text component in a panel with a scrolling gutter, an error
 * strip and a file filter, and exposes the gutter's bookmarks through the BookmarkSupport
 * operations. Every bookmark action reads the caret offset from the text component and the
 * bookmark array from the gutter of the same scroll pane, so both must stay the ones built in the
 * constructor. Line-based actions map the caret offset to a line through the document's default
 * root element, while navigation compares raw character offsets. A bookmark's name travels as the
 * icon tool tip, which is how getBookmarks and setBookmarks round-trip it.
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
import normeto.text.components.syntax.LispComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class LispEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {

	/**
	 * The editor, the scroll pane and the gutter all wrap this one component, so bookmark offsets
	 * and caret positions refer to the same document.
	 */
	private LispComponent textComponent = null;
	private TextEditor textEditor = null;
	private RTextScrollPane scrollPane;
	/**
	 * Used both as the gutter's default bookmark icon and for every icon added by name, so plain
	 * and named bookmarks look the same.
	 */
	private ImageIcon bookmarkIcon = null;

	public LispEditorAdapter() {
		textComponent = new LispComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		// The second argument turns line numbers on; later methods fetch this pane's gutter again
		// each time rather than keeping the local reference.
		scrollPane = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// Resolved through the class loader, so the path is relative to the classpath root and has
		// no leading slash.
		URL url = this.getClass().getClassLoader()
				.getResource("normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(bookmarkIcon);
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);

		// Placed at LINE_END, beside the scroll pane on the trailing side of the BorderLayout.
		this.add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

		// Accepts the seven listed extensions; setAcceptAllFileFilterUsed above keeps the
		// all-files choice available as well.
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Lisp Source Files (*.cl, *.clisp, *.el, *.l, *.lisp, *.lsp, *.ml)",
				"cl", "clisp", "el", "l", "lisp", "lsp", "ml"));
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
		// Shows or hides the gutter's icon column; bookmarking itself was switched on once in the
		// constructor.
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
		// getElementIndex gives the zero-based line holding the caret. For example, caret offset
		// 25 in text whose first line covers offsets 0 to 19 gives index 1, and the gutter toggles
		// the bookmark on that whole line.
		int index = root.getElementIndex(textComponent.getCaretPosition());
		try {
			g.toggleBookmark(index);
		} catch (BadLocationException e) {
			// A failure is only printed, and the caret line keeps its previous bookmark state.
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasPreviousBookmark() {
		Gutter g = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo list[] = g.getBookmarks();
		for (GutterIconInfo i : list) {
			// The comparison is strict, so a bookmark exactly at the caret does not count. This
			// matches previousBookmark, so the method returns true exactly when that method would
			// move the caret.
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
		// Walking backward returns the nearest earlier bookmark when the array is in ascending
		// offset order. If no bookmark lies before the caret, the caret stays where it is.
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
			// As in hasPreviousBookmark, a bookmark sitting at the caret offset itself is skipped.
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
		// The forward scan stops at the first offset past the caret, which is the nearest one when
		// offsets ascend.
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
		// The line range is half-open, [start, end), and end counts the line's newline. For
		// example, a line from 10 to 20 matches a bookmark at 10 or 19 but not one at 20, which
		// belongs to the next line.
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
		// The check makes the toggle act only as a removal; without it, toggleBookmark would add a
		// bookmark on an unmarked line.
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
		// Cancelling or closing the dialog leaves the bookmarks unchanged.
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		// Clears any bookmark on the caret line first, so the named one replaces it instead of
		// adding a second icon to the same line.
		removeBookmark();
		Gutter g = scrollPane.getGutter();
		try {
			// Tracks the exact caret offset rather than the line start, and stores the typed name
			// as the tool tip. An empty name gives a bookmark that getNamedBookmarks later drops.
			g.addOffsetTrackingIcon(textComponent.getCaretPosition(),
					bookmarkIcon, name.getText());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canRemoveAllBookmarks() {
		Gutter g = scrollPane.getGutter();
		// True only for a non-null, non-empty array; removeAllBookmarks relies on it to skip the
		// call when nothing is marked.
		if (g.getBookmarks() != null && g.getBookmarks().length > 0)
			return true;
		return false;
	}

	@Override
	public void removeAllBookmarks() {
		if (!canRemoveAllBookmarks())
			return;
		// Removes every tracking icon on the gutter, named and unnamed alike.
		scrollPane.getGutter().removeAllTrackingIcons();
	}

	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> result = new ArrayList<BookmarkInformation>();
		// Copies the gutter's bookmarks into a new list, reading each name back from the tool tip
		// where addNamedBookmark and setBookmarks store it.
		for (GutterIconInfo i : scrollPane.getGutter().getBookmarks()) {
			result.add(
					new BookmarkInformation(i.getToolTip(), i.getMarkedOffset()));
		}
		return result;
	}

	@Override
	public boolean hasBookmarks() {
		// Builds the full list only to test its size.
		return getBookmarks().size() > 0;
	}

	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> result;
		result = getBookmarks();
		Iterator<BookmarkInformation> iter = result.iterator();
		// Removal goes through the iterator, so the list can shrink while it is walked without a
		// ConcurrentModificationException.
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
		// A null list is ignored. Existing bookmarks are kept and the new ones are added to them.
		if (list == null)
			return;
		try {
			Gutter g = scrollPane.getGutter();
			// Each entry becomes an offset-tracking icon at its stored position. The first
			// position the document rejects ends the loop, so earlier entries stay added and later
			// ones are skipped.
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
		// Returns the editor built around this adapter's component in the constructor.
		return textEditor;
	}

}
