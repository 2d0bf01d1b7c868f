/*
 * Provides a Fortran source editor as a Swing panel and keeps its bookmarks in the RSyntaxTextArea
 * gutter. The constructor shares one component among a TextEditor for file handling, an
 * RTextScrollPane whose gutter shows line numbers and bookmark icons, and an ErrorStrip beside it.
 * Each bookmark method reads the caret offset from the component and the icon list from the
 * gutter, so the gutter is the only store of bookmarks. Callers exchange bookmarks as
 * BookmarkInformation pairs of name and document offset.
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
import javax.swing.text.Document;
import javax.swing.text.Element;

import normeto.multitext.BookmarkInformation;
import normeto.multitext.BookmarkSupport;
import normeto.multitext.TextEditorAdapter;
import normeto.text.TextEditor;
import normeto.text.components.syntax.FortranComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An implementation of TextEditorAdapter for editing Fortran programs with full
 * syntax highlighting and BookmarkSupport.
 * 
 */
public class FortranEditorAdapter extends TextEditorAdapter implements BookmarkSupport {

	/**
	 * Shared by the TextEditor, the scroll pane and the ErrorStrip, so all three work on one
	 * document and caret.
	 */
	private FortranComponent textComponent;
	private TextEditor textEditor;
	private RTextScrollPane scrollPane;

	/**
	 * Also set as the gutter's bookmark icon, so toggled and named bookmarks look alike.
	 */
	private ImageIcon bookmarkIcon = null;

	public FortranEditorAdapter() {
		this.textComponent = null;
		this.textEditor = null;

		this.textComponent = new FortranComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);

		this.scrollPane = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// The image must be on the classpath at this path for the icon to load.
		URL url = getClass().getClassLoader().getResource(
				"normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(bookmarkIcon);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

		// Add the proper FileNameExtensionFilter
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Fortran Source Files (*.f, *for, *.fort, *.f77, *.f90))", "f",
				"for", "fort", "f77", "f90"));
	}

	@Override
	public void setLineNumbersEnabled(boolean enabled) {
		scrollPane.setLineNumbersEnabled(enabled);
	}

	@Override
	public boolean isLineNumbersEnabled() {
		return scrollPane.getLineNumbersEnabled();
	}

	/**
	 * Only shows or hides the gutter's icon column; nothing here adds or removes bookmarks.
	 */
	@Override
	public void setBookmarksEnabled(boolean enabled) {
		scrollPane.setIconRowHeaderEnabled(enabled);
	}

	@Override
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}

	/**
	 * The gutter toggles by line, so the caret offset is mapped to a zero-based line index through
	 * the root element. For "ab\ncd" with the caret at 4, the index is 1. A BadLocationException
	 * is printed and not passed on.
	 */
	@Override
	public void toggleBookmark() {
		Gutter gutter = scrollPane.getGutter();

		Document doc = textComponent.getDocument();
		Element root = doc.getDefaultRootElement();
		int line = root.getElementIndex(textComponent.getCaretPosition());
		try {
			gutter.toggleBookmark(line);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A bookmark exactly at the caret does not count, because the test is strict.
	 */
	@Override
	public boolean hasPreviousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (GutterIconInfo bookmark : bookmarks)
			if (bookmark.getMarkedOffset() < pos)
				return true;
		return false;
	}

	/**
	 * Scans from the end and moves the caret to the first offset below it. That is the closest
	 * earlier bookmark when the array is ordered by offset. With bookmarks at 10, 40 and 90 and
	 * the caret at 50, the caret goes to 40. If no bookmark is earlier, nothing moves.
	 */
	@Override
	public void previousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (int i = bookmarks.length - 1; i >= 0; i--)
			if (bookmarks[i].getMarkedOffset() < pos) {
				textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
				break;
			}
	}

	@Override
	public boolean hasNextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (GutterIconInfo bookmark : bookmarks)
			if (bookmark.getMarkedOffset() > pos)
				return true;
		return false;
	}

	/**
	 * Forward mirror of previousBookmark. From 50 in the same example the caret goes to 90. From
	 * 90 it stays put, since 90 > 90 is false.
	 */
	@Override
	public void nextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (int i = 0; i < bookmarks.length; i++)
			if (bookmarks[i].getMarkedOffset() > pos) {
				textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
				break;
			}
	}

	@Override
	public boolean canRemoveBookmark() {
		Document doc = textComponent.getDocument();
		Element root = doc.getDefaultRootElement();
		Element line = root.getElement(root.getElementIndex(textComponent
				.getCaretPosition()));
		int start = line.getStartOffset();
		int end = line.getEndOffset();
		GutterIconInfo[] bookmarks = scrollPane.getGutter().getBookmarks();

		for (int i = 0; i < bookmarks.length; i++)
			if (bookmarks[i].getMarkedOffset() >= start
					&& bookmarks[i].getMarkedOffset() < end)
				return true;

		return false;
	}

	/**
	 * The guard keeps toggleBookmark from adding a bookmark to a line that has none.
	 */
	@Override
	public void removeBookmark() {
		if (canRemoveBookmark()) {
			toggleBookmark();
		}
	}

	@Override
	public void addNamedBookmark() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Enter the name of bookmark"));
		panel.add(Box.createVerticalStrut(5));
		JTextField tf = new JTextField(20);
		panel.add(tf);
		// Only the Yes answer proceeds; No and closing the dialog cancel. An empty name still
		// adds a bookmark, which getNamedBookmarks later leaves out.
		if (JOptionPane.showConfirmDialog(this, panel, "Bookmark name",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Clears any bookmark on the caret line first. The typed name is then stored as the
			// new icon's tooltip.
			removeBookmark();
			Gutter gutter = scrollPane.getGutter();
			try {
				gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(),
						bookmarkIcon, tf.getText());
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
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
		if (canRemoveAllBookmarks()) {
			Gutter gutter = scrollPane.getGutter();
			gutter.removeAllTrackingIcons();
		}
	}

	/**
	 * Builds a new list on every call. Each entry pairs the icon's tooltip, as the name, with its
	 * marked offset, so callers may change the list without touching the gutter.
	 */
	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> result = new ArrayList<BookmarkInformation>();
		for (GutterIconInfo i : scrollPane.getGutter().getBookmarks()) {
			result.add(new BookmarkInformation(i.getToolTip(), i
					.getMarkedOffset()));
		}
		return result;
	}

	@Override
	public boolean hasBookmarks() {
		return getBookmarks().size() > 0;
	}

	/**
	 * Filters the fresh copy in place. Removing through the iterator avoids a
	 * ConcurrentModificationException.
	 */
	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> result = getBookmarks();
		for (Iterator<BookmarkInformation> i = result.iterator(); i.hasNext();) {
			BookmarkInformation information = i.next();
			if (information.getName() == null
					|| information.getName().equals(""))
				i.remove();
		}
		return result;
	}

	@Override
	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}

	/**
	 * Adds to the bookmarks the gutter already holds instead of replacing them, reading each
	 * position as an offset into the current text. A null list does nothing. The catch wraps the
	 * whole loop, so one bad position stops the rest while earlier ones stay added.
	 */
	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
		if (bookmarks == null)
			return;
		try {
			Gutter gutter = scrollPane.getGutter();
			for (BookmarkInformation b : bookmarks) {
				gutter.addOffsetTrackingIcon(b.getPosition(), bookmarkIcon,
						b.getName());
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
