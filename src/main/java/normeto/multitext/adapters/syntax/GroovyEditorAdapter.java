/*
 * Provides a Groovy source editor as a Swing panel whose bookmarks live in the RSyntaxTextArea
 * gutter. The constructor gives one component to a TextEditor for file handling, to an
 * RTextScrollPane that draws line numbers and bookmark icons, and to an ErrorStrip. The bookmark
 * methods compare the caret offset from the component with the gutter's icon offsets, and they
 * keep no bookmark state of their own. Bookmarks leave and enter as BookmarkInformation pairs of
 * name and offset.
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
import normeto.text.components.syntax.GroovyComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An implementation of TextEditorAdapter for editing Groovy programs with full
 * syntax highlighting and BookmarkSupport.
 * 
 */
public class GroovyEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {

	/**
	 * One instance serves the TextEditor, the scroll pane and the ErrorStrip, so they share
	 * document and caret.
	 */
	private GroovyComponent textComponent;
	private TextEditor textEditor;
	private RTextScrollPane scrollPane;

	/**
	 * Used both as the gutter's toggle icon and for named bookmarks.
	 */
	private ImageIcon bookmarkIcon = null;

	public GroovyEditorAdapter() {
		this.textComponent = null;
		this.textEditor = null;

		this.textComponent = new GroovyComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);

		this.scrollPane = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// Loaded from the classpath, so the image has to be present at this path.
		URL url = getClass().getClassLoader().getResource(
				"normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(bookmarkIcon);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

		// Add the proper FileNameExtensionFilter
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Groovy Source Files (*.groovy, *.grv)", "groovy", "grv"));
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
	 * Only toggles whether the icon column is shown; stored bookmarks are not changed here.
	 */
	@Override
	public void setBookmarksEnabled(boolean enabled) {
		scrollPane.setIconRowHeaderEnabled(enabled);
	}

	@Override
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}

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
	 * The test is strict, so a bookmark sitting exactly at the caret is not counted as previous.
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
	 * Walks backward and moves the caret to the first offset below it, which is the nearest
	 * earlier bookmark if the array is sorted by offset. Bookmarks at 10, 40 and 90 with the caret
	 * at 50 send it to 40. With nothing earlier, the caret stays.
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
	 * Same search run forward. In that example it moves from 50 to 90, and from 90 it does not
	 * move.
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
	 * Checking first means toggleBookmark can only remove here, never add.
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
		// Proceeds on the Yes answer only, not on No or a closed dialog. A blank name is stored
		// too, but it is not listed as named.
		if (JOptionPane.showConfirmDialog(this, panel, "Bookmark name",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Removes any bookmark on the caret line before adding the named one. The entered text
			// becomes the icon's tooltip.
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
	 * Returns a new list each time, taking each icon's tooltip as the name and its marked offset
	 * as the position. Changing the list does not affect the gutter.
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
	 * Works on the fresh copy from getBookmarks. Removal goes through the iterator to avoid a
	 * ConcurrentModificationException.
	 */
	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> result = getBookmarks();
		for (Iterator<BookmarkInformation> i = result.iterator(); i.hasNext();) {
			BookmarkInformation information = i.next();
			if (information.getName() == null || information.getName().equals(""))
				i.remove();
		}
		return result;
	}

	@Override
	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}

	/**
	 * Adds to the existing bookmarks rather than replacing them, treating each position as an
	 * offset into the current text. Null input is ignored. Because the try surrounds the loop, a
	 * bad position ends it, and bookmarks added earlier remain.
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
