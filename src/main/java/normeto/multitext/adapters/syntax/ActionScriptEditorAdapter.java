/*
 * Wraps an ActionScript syntax component in a line-numbered scroll pane with a bookmark gutter and
 * an error strip, and exposes it through the TextEditor built around it. Every bookmark operation
 * reads the caret from the text component and the markers from the scroll pane's gutter, and no
 * bookmark list is kept in this class. Line-based actions turn the caret offset into a line index
 * through the document's root element, while navigation compares raw character offsets. A named
 * bookmark is a gutter icon whose tooltip holds the name, which is how getBookmarks and
 * setBookmarks carry bookmarks in and out as BookmarkInformation.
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
import normeto.text.components.syntax.ActionScriptComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class ActionScriptEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {
	private ActionScriptComponent textComponent = null;
	private TextEditor textEditor = null;
	private RTextScrollPane scrollPane;
	/**
	 * Loaded once in the constructor; the gutter draws toggled bookmarks with it, and it is passed
	 * again when named or restored bookmarks are added.
	 */
	private ImageIcon bookmarkIcon = null;

	public ActionScriptEditorAdapter() {
		textComponent = new ActionScriptComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		// The true argument turns line numbers on from the start; setLineNumbersEnabled can switch
		// them later.
		scrollPane = new RTextScrollPane(textComponent, true);

		// Bookmarks
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		URL loc = getClass().getClassLoader().getResource(
				"normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(loc);
		gutter.setBookmarkIcon(bookmarkIcon);

		// View
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

		textEditor.setFileFilter(new FileNameExtensionFilter(
				"ActionScript Source Files (*.as, *asc)", "as", "asc"));
	}

	@Override
	public void setLineNumbersEnabled(boolean enabled) {
		scrollPane.setLineNumbersEnabled(enabled);
	}

	@Override
	public boolean isLineNumbersEnabled() {
		return scrollPane.getLineNumbersEnabled();
	}

	@Override
	public void setBookmarksEnabled(boolean enabled) {
		// Shows or hides the icon column where bookmarks are drawn; no bookmark is removed by this
		// call.
		scrollPane.setIconRowHeaderEnabled(enabled);
	}

	@Override
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}

	@Override
	public void toggleBookmark() {
		Gutter gutter = scrollPane.getGutter();

		// Bookmarking the current line
		int index = textComponent.getDocument().getDefaultRootElement()
				.getElementIndex(textComponent.getCaretPosition());

		try {
			gutter.toggleBookmark(index);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strict comparison, so a mark exactly at the caret does not count: marks at 10 and 50 with
	 * the caret at 50 give true only because of 10.
	 */
	@Override
	public boolean hasPreviousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		GutterIconInfo markers[] = gutter.getBookmarks();

		for (GutterIconInfo info : markers)
			if (info.getMarkedOffset() < currentPosition)
				return true;

		return false;
	}

	@Override
	public void previousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		// Scanning from the last marker, the first one before the caret wins; with marks at 10,
		// 30, 50 in offset order and the caret at 40, the caret moves to 30.
		GutterIconInfo markers[] = gutter.getBookmarks();

		// Go backwards
		for (int i = markers.length - 1; i >= 0; i--)
			if (markers[i].getMarkedOffset() < currentPosition) {
				textComponent.setCaretPosition(markers[i].getMarkedOffset());
				break;
			}
	}

	@Override
	public boolean hasNextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		GutterIconInfo markers[] = gutter.getBookmarks();

		for (GutterIconInfo info : markers)
			if (info.getMarkedOffset() > currentPosition)
				return true;

		return false;
	}

	@Override
	public void nextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		GutterIconInfo markers[] = gutter.getBookmarks();

		// Stops at the first marker after the caret, e.g. caret 20 with marks 10, 30, 50 jumps to
		// 30; if none lies after it, the caret stays put.
		for (int i = 0; i < markers.length; i++)
			if (markers[i].getMarkedOffset() > currentPosition) {
				textComponent.setCaretPosition(markers[i].getMarkedOffset());
				break;
			}
	}

	@Override
	public boolean canRemoveBookmark() {
		Element rootDocElem = textComponent.getDocument()
				.getDefaultRootElement();
		// Uses the caret's whole line, so a mark anywhere on that line counts, not just one at the
		// caret offset.
		Element curElem = rootDocElem.getElement(rootDocElem
				.getElementIndex(textComponent.getCaretPosition()));
		int startOfs = curElem.getStartOffset();
		int endOfs = curElem.getEndOffset();
		GutterIconInfo markers[] = scrollPane.getGutter().getBookmarks();

		for (int i = 0; i < markers.length; i++)
			if (markers[i].getMarkedOffset() >= startOfs
					&& markers[i].getMarkedOffset() < endOfs)
				return true;

		return false;
	}

	@Override
	public void removeBookmark() {
		// toggleBookmark acts on the same caret line just checked, so here it removes the mark
		// rather than adding one.
		if (canRemoveBookmark()) {
			toggleBookmark();
		}
	}

	@Override
	public void addNamedBookmark() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JLabel label = new JLabel("Enter the name of bookmark");
		panel.add(label);
		panel.add(Box.createVerticalStrut(5));

		JTextField nameField = new JTextField(20);
		panel.add(nameField);

		int res = JOptionPane.showConfirmDialog(this, panel, "Bookmark name",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (res != JOptionPane.YES_OPTION)
			return;

		// If bookmark with this position exist -- remove it
		removeBookmark();

		// The icon tracks the caret offset itself, not the line start, so navigation later returns
		// to that character; an empty name is stored as typed and getNamedBookmarks drops it.
		Gutter gutter = scrollPane.getGutter();
		try {
			gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(),
					bookmarkIcon, nameField.getText());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canRemoveAllBookmarks() {
		Gutter gutter = scrollPane.getGutter();
		if (gutter.getBookmarks() != null && gutter.getBookmarks().length > 0)
			return true;

		return false;
	}

	@Override
	public void removeAllBookmarks() {
		if (!canRemoveAllBookmarks())
			return;

		scrollPane.getGutter().removeAllTrackingIcons();
	}

	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> list = new ArrayList<BookmarkInformation>();

		// Each tooltip becomes the name and each tracked offset the position; a new list is built
		// per call, so changing it does not change the gutter.
		for (GutterIconInfo info : scrollPane.getGutter().getBookmarks())
			list.add(new BookmarkInformation(info.getToolTip(), info
					.getMarkedOffset()));

		return list;
	}

	@Override
	public boolean hasBookmarks() {
		return getBookmarks().size() > 0;
	}

	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> list = getBookmarks();

		for (Iterator<BookmarkInformation> iterator = list.iterator(); iterator
				.hasNext();) {
			BookmarkInformation next = iterator.next();
			// Null and empty names are both dropped; removing through the iterator keeps the loop
			// from failing on a changed list.
			if (next.getName() == null || next.getName().equals(""))
				iterator.remove();
		}

		return list;
	}

	@Override
	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}

	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
		// Entries are added on top of existing marks; the gutter is not cleared first.
		if (bookmarks == null)
			return;

		try {
			Gutter gutter = scrollPane.getGutter();
			// A position outside the document throws BadLocationException, which ends the loop, so
			// later entries are not added.
			for (BookmarkInformation info : bookmarks)
				gutter.addOffsetTrackingIcon(info.getPosition(), bookmarkIcon,
						info.getName());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public TextEditor getTextEditor() {
		return this.textEditor;
	}
}
