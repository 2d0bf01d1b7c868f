/*
 * Puts an assembler syntax component into a line-numbered scroll pane with a bookmark gutter and
 * an error strip, and offers it through the TextEditor built around it. Each bookmark method takes
 * the caret from the text component and the markers from the gutter at call time, and nothing
 * about bookmarks is stored in fields here. Line-level actions map the caret offset to a line
 * through the document's root element, while previous and next navigation compare plain character
 * offsets. Names travel as the tooltip of each gutter icon, which getBookmarks and setBookmarks
 * convert to and from BookmarkInformation.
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
import normeto.text.components.syntax.AssemblerComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class AssemblerEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {
	private AssemblerComponent textComponent = null;
	private TextEditor textEditor = null;
	private RTextScrollPane scrollPane;
	/**
	 * Shared by the gutter for toggled bookmarks and passed in explicitly when named or restored
	 * bookmarks are created.
	 */
	private ImageIcon bookmarkIcon = null;

	public AssemblerEditorAdapter() {
		textComponent = new AssemblerComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		// Passing true enables line numbers initially; setLineNumbersEnabled can change that
		// afterwards.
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
				"Assembler Source Files (*.asm)", "asm"));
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
		// Toggles only the visibility of the icon column; bookmarks themselves are not removed
		// here.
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
	 * A mark at the caret position itself is not "previous"; marks at 10 and 50 with the caret at
	 * 50 return true because of 10.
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
		// Walking from the end, the first marker below the caret is chosen; marks 10, 30, 50 in
		// offset order with the caret at 40 move it to 30.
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

		// The first marker beyond the caret is taken: caret 20 with marks 10, 30, 50 goes to 30;
		// with no later marker nothing moves.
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
		// Takes the element for the caret's line so any mark on that line matches.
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
		// The toggle applies to the same caret line that was just tested, so it clears the
		// existing mark.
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

		// The mark follows the exact caret offset, not the line start; an empty name is kept as
		// entered and later filtered out by getNamedBookmarks.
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

		// A fresh list per call maps tooltip to name and tracked offset to position, so edits to
		// it leave the gutter as is.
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
			// Entries whose name is null or empty are removed through the iterator so the ongoing
			// loop stays valid.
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
		// New entries are added alongside existing marks, without clearing the gutter.
		if (bookmarks == null)
			return;

		try {
			Gutter gutter = scrollPane.getGutter();
			// An out-of-range position raises BadLocationException and ends the loop, so later
			// entries are not added.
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
