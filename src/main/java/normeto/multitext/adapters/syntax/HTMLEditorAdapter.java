/*
 * Provides an HTML document editor as a Swing panel with bookmarks kept in the RSyntaxTextArea
 * gutter. The constructor builds one component and hands it to a TextEditor for file handling, an
 * RTextScrollPane with line numbers and an icon column, and an ErrorStrip. Bookmark queries and
 * moves compare the caret offset against the offsets of the gutter's icons, so the gutter holds
 * all bookmark state. Bookmarks are exported and imported as BookmarkInformation pairs of name and
 * offset.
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
import normeto.text.components.syntax.HTMLComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An implementation of <code>TextEditorAdapter</code> for editing HTML documents with full syntax highlighting
 * and <code>BookmarkSupport</code>.
 * 
 */
@SuppressWarnings("serial")
public class HTMLEditorAdapter extends TextEditorAdapter
		implements BookmarkSupport {
	/**
	 * The TextEditor, the scroll pane and the ErrorStrip all use this instance, so they share its
	 * document and caret.
	 */
	private HTMLComponent textComponent;
	private TextEditor textEditor;
	private RTextScrollPane scrollPane;

	/**
	 * Serves as the gutter's bookmark icon and as the icon for named bookmarks.
	 */
	private ImageIcon bookmarkIcon = null;

	public HTMLEditorAdapter() {
		this.textComponent = null;
		this.textEditor = null;

		this.textComponent = new HTMLComponent();
		this.textComponent.setUndoable(true);
		this.textEditor = new TextEditor(this.textComponent);
		this.textEditor.setAcceptAllFileFilterUsed(true);

		this.scrollPane = new RTextScrollPane(this.textComponent, true);
		Gutter gutter = this.scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// The image is looked up on the classpath and must exist at this path.
		URL url = getClass().getClassLoader().getResource(
				"normeto/assets/bookmark.png");
		this.bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(this.bookmarkIcon);

		setLayout(new BorderLayout());
		add(this.scrollPane, BorderLayout.CENTER);
		add(new ErrorStrip(this.textComponent), BorderLayout.LINE_END);

		// Add the proper FileNameExtensionFilter
		this.textEditor.setFileFilter(new FileNameExtensionFilter(
				"HTML Documents (*.htm, *.html)", "htm", "html"));
	}

	public void setLineNumbersEnabled(final boolean enabled) {
		this.scrollPane.setLineNumbersEnabled(enabled);
	}

	public boolean isLineNumbersEnabled() {
		return this.scrollPane.getLineNumbersEnabled();
	}

	/**
	 * Shows or hides the icon column only; no bookmarks are added or removed.
	 */
	public void setBookmarksEnabled(final boolean enabled) {
		this.scrollPane.setIconRowHeaderEnabled(enabled);
	}

	public boolean isBookmarksEnabled() {
		return this.scrollPane.isIconRowHeaderEnabled();
	}

	public void toggleBookmark() {
		Gutter gutter = this.scrollPane.getGutter();

		Document doc = this.textComponent.getDocument();
		Element root = doc.getDefaultRootElement();
		int line = root.getElementIndex(this.textComponent.getCaretPosition());
		try {
			gutter.toggleBookmark(line);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a strict comparison, so a bookmark at the caret itself is ignored.
	 */
	public boolean hasPreviousBookmark() {
		Gutter gutter = this.scrollPane.getGutter();
		int pos = this.textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (GutterIconInfo bookmark : bookmarks) {
			if (bookmark.getMarkedOffset() < pos)
				return true;
		}
		return false;
	}

	/**
	 * Searches from the last entry and moves to the first offset below the caret, the nearest
	 * earlier one when entries are ordered by offset. With 10, 40 and 90 and the caret at 50, it
	 * moves to 40. Otherwise the caret is left alone.
	 */
	public void previousBookmark() {
		Gutter gutter = this.scrollPane.getGutter();
		int pos = this.textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (int i = bookmarks.length - 1; i >= 0; i--) {
			if (bookmarks[i].getMarkedOffset() < pos) {
				this.textComponent.setCaretPosition(
						bookmarks[i].getMarkedOffset());
				break;
			}
		}
	}

	public boolean hasNextBookmark() {
		Gutter gutter = this.scrollPane.getGutter();
		int pos = this.textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (GutterIconInfo bookmark : bookmarks) {
			if (bookmark.getMarkedOffset() > pos)
				return true;
		}
		return false;
	}

	/**
	 * Forward version of previousBookmark. From 50 it jumps to 90, and at 90 it finds nothing.
	 */
	public void nextBookmark() {
		Gutter gutter = this.scrollPane.getGutter();
		int pos = this.textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (int i = 0; i < bookmarks.length; i++) {
			if (bookmarks[i].getMarkedOffset() > pos) {
				this.textComponent.setCaretPosition(
						bookmarks[i].getMarkedOffset());
				break;
			}
		}
	}

	public boolean canRemoveBookmark() {
		Document doc = this.textComponent.getDocument();
		Element root = doc.getDefaultRootElement();
		Element line = root.getElement(root.getElementIndex(
				this.textComponent.getCaretPosition()));
		int start = line.getStartOffset();
		int end = line.getEndOffset();
		GutterIconInfo[] bookmarks = this.scrollPane.getGutter()
				.getBookmarks();

		for (int i = 0; i < bookmarks.length; i++) {
			if ((bookmarks[i].getMarkedOffset() >= start)
					&& (bookmarks[i].getMarkedOffset() < end))
				return true;
		}
		return false;
	}

	/**
	 * The check ensures toggleBookmark removes an existing bookmark and never creates one.
	 */
	public void removeBookmark() {
		if (canRemoveBookmark()) {
			toggleBookmark();
		}
	}

	public void addNamedBookmark() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Enter the name of bookmark"));
		panel.add(Box.createVerticalStrut(5));
		JTextField tf = new JTextField(20);
		panel.add(tf);
		// Only Yes adds the bookmark; No and closing the window cancel. An empty name is
		// accepted but excluded from the named list.
		if (JOptionPane.showConfirmDialog(this, panel,
				"Bookmark name",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Any bookmark already on the caret line is cleared before the new one goes in. The
			// name is kept as the icon's tooltip.
			removeBookmark();
			Gutter gutter = this.scrollPane.getGutter();
			try {
				gutter.addOffsetTrackingIcon(this.textComponent.getCaretPosition(),
						this.bookmarkIcon,
						tf.getText());
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean canRemoveAllBookmarks() {
		Gutter gutter = this.scrollPane.getGutter();
		if ((gutter.getBookmarks() != null)
				&& (gutter.getBookmarks().length > 0)) return true;
		return false;
	}

	public void removeAllBookmarks() {
		if (!canRemoveAllBookmarks()) return;
		Gutter gutter = this.scrollPane.getGutter();
		gutter.removeAllTrackingIcons();
	}

	/**
	 * Creates a new list per call from the gutter icons, mapping tooltip to name and marked offset
	 * to position. Callers may edit it freely.
	 */
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> result = new ArrayList<BookmarkInformation>();
		for (GutterIconInfo i : this.scrollPane.getGutter().getBookmarks()) {
			result.add(new BookmarkInformation(i.getToolTip(),
					i.getMarkedOffset()));
		}
		return result;
	}

	public boolean hasBookmarks() {
		return getBookmarks().size() > 0;
	}

	/**
	 * Edits the fresh copy in place, removing through the iterator so no
	 * ConcurrentModificationException occurs.
	 */
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> result = getBookmarks();
		for (Iterator<BookmarkInformation> i = result.iterator(); i.hasNext();) {
			BookmarkInformation information = i.next();
			if ((information.getName() == null)
					|| (information.getName().equals(""))) {
				i.remove();
			}
		}
		return result;
	}

	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}

	/**
	 * Adds to the gutter's current bookmarks instead of replacing them, using each position as an
	 * offset in the present text. A null list is ignored. The single try around the loop means one
	 * bad position halts it, and earlier bookmarks stay.
	 */
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
		if (bookmarks == null) return;
		try {
			Gutter gutter = this.scrollPane.getGutter();
			for (BookmarkInformation b : bookmarks)
				gutter.addOffsetTrackingIcon(b.getPosition(),
						this.bookmarkIcon,
						b.getName());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives callers the TextEditor built around this adapter's component.
	 */
	public TextEditor getTextEditor() {
		return this.textEditor;
	}
}
