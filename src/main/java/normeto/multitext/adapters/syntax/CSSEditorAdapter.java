/*
 * Places a CSS editing component in a panel with a line-numbered scroll pane and an error strip,
 * and keeps its bookmarks in the scroll pane's gutter. The constructor must build the component,
 * the wrapping TextEditor and the gutter icon before any bookmark method is used, since they all
 * read the gutter through scrollPane. Caret offsets drive navigation. The caret's line, found
 * through the document root element, drives toggling and single removal. Bookmarks cross the class
 * boundary as BookmarkInformation objects carrying the marker tooltip and offset.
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
import normeto.text.components.syntax.CSSComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class CSSEditorAdapter extends TextEditorAdapter implements BookmarkSupport {
	/**
	 * Provides the caret and the document; its root element supplies line boundaries for the
	 * line-based bookmark methods.
	 */
	private CSSComponent textComponent = null;
	private TextEditor textEditor = null;
	/**
	 * Holds the gutter that stores every bookmark; each method looks it up again rather than
	 * caching it.
	 */
	private RTextScrollPane scrollPane;
	/**
	 * Kept as a field so markers created later through addOffsetTrackingIcon reuse the gutter's
	 * bookmark image.
	 */
	private ImageIcon bookmarkIcon = null;
	
	public CSSEditorAdapter() {
		super();
		
		textComponent = new CSSComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		// True here means line numbers are visible from the start.
		scrollPane = new RTextScrollPane(textComponent, true);
		
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// Found with this class's class loader; the image must be present among the packaged
		// resources.
		URL url = this.getClass().getClassLoader().getResource("normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(bookmarkIcon);	
		
		setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(new ErrorStrip(textComponent), BorderLayout.AFTER_LINE_ENDS);
		// Limits the chooser to .css files by default, while the accept-all option set earlier
		// still allows other files.
		textEditor.setFileFilter(new FileNameExtensionFilter("CSS Files (*.css)", "css"));
	}

	@Override
	public void setLineNumbersEnabled(boolean enable) {
		scrollPane.setLineNumbersEnabled(enable);
	}

	@Override
	public boolean isLineNumbersEnabled() {
		return scrollPane.getLineNumbersEnabled();
	}

	/**
	 * Toggles visibility of the icon row that draws bookmark markers in the gutter.
	 */
	@Override
	public void setBookmarksEnabled(boolean enable) {
		scrollPane.setIconRowHeaderEnabled(enable);
	}

	@Override
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}

	@Override
	public void toggleBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		Element root = textComponent.getDocument().getDefaultRootElement();
		int index = root.getElementIndex(pos);
		try {
			gutter.toggleBookmark(index);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts only markers strictly before the caret; with the caret at offset 0 this is always
	 * false.
	 */
	@Override
	public boolean hasPreviousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		
		GutterIconInfo[] markers = gutter.getBookmarks();
		
		for(GutterIconInfo mark : markers) {
			if(mark.getMarkedOffset() < pos)
				return true;
		}
		return false;
	}

	/**
	 * Goes from the last array entry backwards and moves the caret to the first marker below it;
	 * the caret is left alone when none qualifies.
	 */
	@Override
	public void previousBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		
		GutterIconInfo[] markers = gutter.getBookmarks();
		
		for(int i = markers.length - 1; i >= 0; i--) {
			if(markers[i].getMarkedOffset() < pos) {
				textComponent.setCaretPosition(markers[i].getMarkedOffset());
				break;
			}
		}
	}

	/**
	 * Only markers strictly after the caret count, so one sitting exactly at the caret is skipped.
	 */
	@Override
	public boolean hasNextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		
		GutterIconInfo[] markers = gutter.getBookmarks();
		
		for(GutterIconInfo mark : markers) {
			if(mark.getMarkedOffset() > pos)
				return true;
		}
		return false;
	}

	/**
	 * Scans in array order and stops at the first marker beyond the caret.
	 */
	@Override
	public void nextBookmark() {
		Gutter gutter = scrollPane.getGutter();
		int pos = textComponent.getCaretPosition();
		
		GutterIconInfo[] markers = gutter.getBookmarks();
		
		for(int i = 0; i < markers.length; i++) {
			if(markers[i].getMarkedOffset() > pos) {
				textComponent.setCaretPosition(markers[i].getMarkedOffset());
				break;
			}
		}
	}

	/**
	 * The line range is half-open, start inclusive and end exclusive. For a line covering 50 to
	 * 62, a marker at 62 sits on the next line and is not counted.
	 */
	@Override
	public boolean canRemoveBookmark() {
		Element root = textComponent.getDocument().getDefaultRootElement();
		
		// get the whole line
		Element currentElement = root.getElement(root.getElementIndex(textComponent.getCaretPosition()));
		
		int start = currentElement.getStartOffset();
		int end = currentElement.getEndOffset();
		
		Gutter gutter = scrollPane.getGutter();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		
		for(int i = 0; i < bookmarks.length; i++) {
			if(bookmarks[i].getMarkedOffset() >= start && bookmarks[i].getMarkedOffset() < end)
				return true;
		}
		
		return false;
	}

	/**
	 * Reuses toggleBookmark only after confirming the line has a bookmark, so this never creates
	 * one.
	 */
	@Override
	public void removeBookmark() {
		if(!canRemoveBookmark()) 
			return;
		toggleBookmark();
	}
	
	@Override
	public void addNamedBookmark() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Enter the name of bookmark"));
		panel.add(Box.createVerticalStrut(5));
		JTextField field = new JTextField(20);
		panel.add(field);
		
		// Any result other than Yes returns without touching the gutter.
		if(JOptionPane.showConfirmDialog(this, panel, "Bookmark name", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		
		// drop any bookmark on the current line before adding the named one
		removeBookmark();
		
		Gutter gutter = scrollPane.getGutter();
		try {
			// The new marker tracks the caret offset and keeps the typed name as its tooltip,
			// which is where getBookmarks reads names from.
			gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(), 
					bookmarkIcon, field.getText());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing to remove when the gutter returns null or an empty array.
	 */
	@Override
	public boolean canRemoveAllBookmarks() {
		Gutter gutter = scrollPane.getGutter();
		if(gutter.getBookmarks() != null && gutter.getBookmarks().length > 0)
			return true;
		return false;
	}
	
	@Override
	public void removeAllBookmarks() {
		if(!canRemoveAllBookmarks()) 
			return;
		
		Gutter gutter = scrollPane.getGutter();
		// Clears all offset-tracking icons in the gutter at once.
		gutter.removeAllTrackingIcons();
	}
	
	/**
	 * Snapshot of the gutter: a new list of tooltip and offset pairs is built on every call.
	 */
	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation>();
		Gutter gutter = scrollPane.getGutter();
		GutterIconInfo[] markers = gutter.getBookmarks();
		for(GutterIconInfo marker: markers) {
			bookmarks.add(new BookmarkInformation(marker.getToolTip(), marker.getMarkedOffset()));
		}
		return bookmarks;
	}
	
	@Override
	public boolean hasBookmarks() {
		return getBookmarks().size() > 0;
	}
	
	/**
	 * Starts from a fresh getBookmarks list and drops, through the iterator, entries with a null
	 * or empty name.
	 */
	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> bookmarks = getBookmarks();
		Iterator<BookmarkInformation> it = bookmarks.iterator();
		while(it.hasNext()) {
			BookmarkInformation bookmark = it.next();
			if(bookmark.getName() == null || bookmark.getName().equals(""))
				it.remove();
		}
		return bookmarks;
	}
	
	@Override
	public boolean hasNamedBookmarks() {
		return getNamedBookmarks().size() > 0;
	}
	
	/**
	 * Appends to existing markers instead of replacing them. An out-of-range position stops the
	 * loop through BadLocationException, keeping the markers added so far.
	 */
	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
		if(bookmarks == null)
			return;
		try {
			Gutter gutter = scrollPane.getGutter();
			for(BookmarkInformation bookmark : bookmarks) {
				gutter.addOffsetTrackingIcon(bookmark.getPosition(), bookmarkIcon, bookmark.getName());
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
