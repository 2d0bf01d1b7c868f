/*
 * Wraps a C++ source component in a panel with a line-numbered scroll pane and an error strip, and
 * implements bookmarks on that pane's gutter. Construction wires the component, its TextEditor and
 * the gutter's bookmark icon; every later bookmark call reads the gutter back through scrollPane.
 * Moves between bookmarks and existence checks compare marker offsets with the caret. Toggling and
 * single removal work on the caret's whole line. Bookmark lists pass to and from the gutter as
 * tooltip-name and offset pairs.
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
import normeto.text.components.syntax.CPPComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class CPPEditorAdapter extends TextEditorAdapter implements BookmarkSupport {
	/**
	 * Source of the caret position and of the document whose root element splits text into lines.
	 */
	private CPPComponent textComponent = null;
	private TextEditor textEditor = null;
	/**
	 * Owns the gutter, where all bookmark state lives; no copy is kept in this class.
	 */
	private RTextScrollPane scrollPane;
	/**
	 * Also handed to addOffsetTrackingIcon, so named and restored bookmarks draw with the same
	 * image as toggled ones.
	 */
	private ImageIcon bookmarkIcon = null;
	
	public CPPEditorAdapter() {
		super();
		
		textComponent = new CPPComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		// Passing true shows line numbers as soon as the pane is built.
		scrollPane = new RTextScrollPane(textComponent, true);
		
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// A classpath lookup via this class's loader; the bookmark image has to be bundled with
		// the application resources.
		URL url = this.getClass().getClassLoader().getResource("normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(bookmarkIcon);	
		
		setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(new ErrorStrip(textComponent), BorderLayout.AFTER_LINE_ENDS);
		// The .h extension is also listed for C files; any file remains selectable because the
		// accept-all filter was enabled earlier.
		textEditor.setFileFilter(new FileNameExtensionFilter("C++ Source Files (*.cpp, *.cxx, *.h)", "cpp", "cxx", "h"));
	}

	/**
	 * Delegates to the scroll pane, whose constructor call turned line numbers on.
	 */
	@Override
	public void setLineNumbersEnabled(boolean enable) {
		scrollPane.setLineNumbersEnabled(enable);
	}

	@Override
	public boolean isLineNumbersEnabled() {
		return scrollPane.getLineNumbersEnabled();
	}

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
	 * True only if some marker lies strictly before the caret; a marker at the caret itself is
	 * ignored.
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
	 * Walks the array backwards and jumps to the first marker found whose offset is below the
	 * caret; with none, nothing moves.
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
	 * True only if some marker lies strictly after the caret.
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
	 * Walks forward and places the caret on the first marker in array order beyond the current
	 * position.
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
	 * Checks the caret's line only. The end offset is excluded because it is the first offset of
	 * the following line: for a line covering 30 to 45, a marker at 45 belongs to the next line.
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
	 * Toggling alone would add a bookmark on an empty line, so the check first confirms one
	 * exists.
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
		
		// Closing the dialog or choosing No leaves the gutter untouched.
		if(JOptionPane.showConfirmDialog(this, panel, "Bookmark name", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		
		// drop any bookmark on the current line before adding the named one
		removeBookmark();
		
		Gutter gutter = scrollPane.getGutter();
		try {
			// Placed at the exact caret offset, with the typed name stored as the tooltip; a blank
			// name still creates a marker.
			gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(), 
					bookmarkIcon, field.getText());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getBookmarks is called twice here, and both a null array and an empty one give false.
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
		// Removes all offset-tracking icons from the gutter, not only named ones.
		gutter.removeAllTrackingIcons();
	}
	
	/**
	 * Each call yields a new list of name and offset pairs read from the gutter markers,
	 * independent of later gutter changes.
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
	 * Returns getBookmarks minus entries with a null or empty name, removed through the iterator
	 * while walking the list.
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
	 * Existing markers are kept and the given ones are added after them. If one position is out of
	 * range, the exception stops the loop and the rest are skipped.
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
