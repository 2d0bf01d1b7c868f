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
import normeto.text.components.syntax.DTDComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * DTDEditorAdapter class represents an implementation with 
 * DTD language.
 */
public class DTDEditorAdapter extends TextEditorAdapter
implements BookmarkSupport {

	/**
	 * The caret and document are read through this concrete component; the same instance backs the
	 * editor, the scroll pane and the error strip.
	 */
	private DTDComponent textComponent = null;
	private TextEditor textEditor = null;
	private RTextScrollPane scrollPane;
	/**
	 * One icon serves plain gutter bookmarks and every named bookmark added here, so all bookmarks
	 * look alike.
	 */
	private ImageIcon bookmarkIcon = null;
	
	public DTDEditorAdapter() {		
		textComponent = new DTDComponent();
		textComponent.setUndoable(true);
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		// The second argument turns line numbers on from the start.
		scrollPane = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);		
    	URL url = getClass().getClassLoader().getResource("normeto/assets/bookmark.png");		
    	bookmarkIcon = new ImageIcon(url);
        gutter.setBookmarkIcon(bookmarkIcon);		
		setLayout(new BorderLayout());		
		add(scrollPane, BorderLayout.CENTER);
		add(new ErrorStrip(textComponent), BorderLayout.LINE_END);
		
		textEditor.setFileFilter(
				new FileNameExtensionFilter(
						"DTD Files (*.dtd)", "dtd"));
	}	

	/**
	 * Enable or disable line numbers component
	 */
	public void setLineNumbersEnabled(boolean value) {
		scrollPane.setLineNumbersEnabled(value);
	}

	/**
	 * Return true if the line numbers is enabled 
	 */
	public boolean isLineNumbersEnabled() {		
		return scrollPane.getLineNumbersEnabled();
	}
	
	/**
	 * Enable or disable the bookmark 
	 */
	public void setBookmarksEnabled(boolean value) {
		scrollPane.setIconRowHeaderEnabled(value);
	}
	
	/**
	 * Return true if the bookmark is enabled
	 */
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}	
	
	/**
	 * Toggle the state of the bookmark at the caret position 
	 */
	public void toggleBookmark() {	
		Gutter gutter = scrollPane.getGutter();
		int caretPosition = textComponent.getCaretPosition ();
		Element root = textComponent.getDocument ().getDefaultRootElement ();
		// The gutter toggles by line index, not offset, so the caret offset is first mapped to the
		// index of its line element.
		int line = root.getElementIndex(caretPosition);
		try {
			gutter.toggleBookmark(line);            	
        } 
		catch (BadLocationException e) {
            // A failed toggle is only printed; the caller sees no change and no error.
            e.printStackTrace ();
        }
	}
	
	/**
	 * Return true if a bookmark before the caret position
	 */
    public boolean hasPreviousBookmark () {
    	Gutter gutter = scrollPane.getGutter();
    	int caretPosition = textComponent.getCaretPosition ();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        for(GutterIconInfo bookmark:bookmarks) {
        	// Strict comparison: a bookmark exactly at the caret does not count as previous.
        	if(bookmark.getMarkedOffset() < caretPosition)
        		return true;
        }
        return false;
    }
    
    /**
     * Move the caret position to the previous bookmark 
     */
    public void previousBookmark () {
    	Gutter gutter = scrollPane.getGutter();
    	int caretPosition = textComponent.getCaretPosition ();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        // Walks from the end so that, with entries in offset order, the first hit is the nearest
        // bookmark before the caret. With no hit the caret stays put.
        for(int i = bookmarks.length - 1; i >= 0; i--) {
        	if(bookmarks[i].getMarkedOffset() < caretPosition) {
        		int newPosition = bookmarks[i].getMarkedOffset();
        		textComponent.setCaretPosition(newPosition);
        		break;
        	}
        } 
    }
    
    /**
     * Return true if a bookmark after the caret position
     */
    public boolean hasNextBookmark () {
    	Gutter gutter = scrollPane.getGutter();
    	int caretPosition = textComponent.getCaretPosition ();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        for(GutterIconInfo bookmark:bookmarks) {
        	if(bookmark.getMarkedOffset() > caretPosition)
        		return true;
        }    	
    	return false;
    }
    
    /**
     * Move the caret position to the next bookmark 
     */
    public void nextBookmark () {
    	Gutter gutter = scrollPane.getGutter();
    	int caretPosition = textComponent.getCaretPosition ();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        for(int i = 0; i < bookmarks.length; i++) {
        	// Ascending walk with a strict comparison: a bookmark at the caret is skipped, and
        	// with entries in offset order the first hit is the nearest later one.
        	if(bookmarks[i].getMarkedOffset() > caretPosition) {
        		int newPosition = bookmarks[i].getMarkedOffset();
        		textComponent.setCaretPosition(newPosition);
        		break;
        	}
        } 
    }
    
	/**
	 * Return true if a bookmark is on the caret line
	 */
	public boolean canRemoveBookmark() {

		// get the caret position
		int caretPosition = textComponent.getCaretPosition ();

        // get current caret line offset
        Element root = textComponent.getDocument ().getDefaultRootElement ();
        Element line = root.getElement (root.getElementIndex (caretPosition));
        int lineStartOffset = line.getStartOffset ();
        int lineEndOffset = line.getEndOffset ();
        
        Gutter gutter = scrollPane.getGutter();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        for(int i = 0; i < bookmarks.length; i++) {
        	// The end offset is exclusive and lies one past the line's newline. A line "ab\n"
        	// starting at 10 gives 10 and 13, so offsets 10, 11 and 12 match.
        	if(bookmarks[i].getMarkedOffset() >= lineStartOffset && 
        			bookmarks[i].getMarkedOffset() < lineEndOffset) {
        		return true;
        	}
        }    	
    	return false;		
	}
	
	/**
	 * Remove a bookmark at the caret position
	 */
	public void removeBookmark() {
		// The check keeps toggleBookmark from adding a bookmark on a line that has none.
		if(canRemoveBookmark())
			toggleBookmark();
	}

	/**
	 * Add a named bookmark at the caret position
	 * with a specific name
	 */
	public void addNamedBookmark() {		
		// Dialog to get bookmark title/name
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));		
		JLabel labelName = new JLabel("Enter the name of bookmark");		
		mainPanel.add(labelName);
		mainPanel.add(Box.createVerticalStrut(5));
		JTextField bookmarkName = new JTextField(20);
		mainPanel.add(bookmarkName);
		int resp = JOptionPane.showConfirmDialog(this, 
				mainPanel, 
				"Bookmark name", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE);		
		// Cancel, No and closing the dialog all leave bookmarks untouched.
		if(resp != JOptionPane.YES_OPTION) {
			return;
		}
		// Clears any bookmark on the caret line first, so the line ends up with only the named
		// icon.
		removeBookmark();		
		
		Gutter gutter = scrollPane.getGutter();
		try {
			int caretPosition = textComponent.getCaretPosition ();            
			// An empty name is stored as well; getNamedBookmarks filters it out later.
			gutter.addOffsetTrackingIcon(caretPosition, bookmarkIcon, bookmarkName.getText());					
		} 
		catch(BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Return true if bookmarks can be removed
	 */
	public boolean canRemoveAllBookmarks() {		
		
        Gutter gutter = scrollPane.getGutter();
		
		// Null is treated the same as having no bookmarks.
		if(gutter.getBookmarks() != null && gutter.getBookmarks().length > 0)
			return true;
		
	    return false;				
	}

	/**
	 * Remove all bookmarks 
	 */
	public void removeAllBookmarks() {
		
		if(!canRemoveAllBookmarks())
			return;
		
		Gutter gutter = scrollPane.getGutter();
		// Removes every tracking icon, plain and named alike.
		gutter.removeAllTrackingIcons();
	}

	/**
	 * Return a list of the bookmark details 
	 */
	public ArrayList<BookmarkInformation> getBookmarks() {
		
		// A new list on each call, so callers may change it without touching the gutter;
		// getNamedBookmarks relies on this.
		ArrayList<BookmarkInformation> list = new ArrayList<BookmarkInformation>();		
		Gutter gutter = scrollPane.getGutter();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();		
        for(GutterIconInfo bookmark:bookmarks) {
        	// The bookmark name is carried in the icon's tooltip.
        	String name = bookmark.getToolTip();
        	int position = bookmark.getMarkedOffset();
        	BookmarkInformation bi = new BookmarkInformation(name, position);
        	list.add(bi); 
        }		
		return list;
	}
	
	/**
	 * Return true if bookmarks are available
	 */
	public boolean hasBookmarks() {
		return (getBookmarks ().size () > 0);
	}

	/**
	 * Return a list of bookmarks with name
	 */
	public ArrayList<BookmarkInformation> getNamedBookmarks() {			
		ArrayList<BookmarkInformation> list = getBookmarks();
		Iterator<BookmarkInformation> ie = list.iterator();		
		while(ie.hasNext()) {
			BookmarkInformation bi = ie.next();			
			// Keeps only entries whose name is neither null nor empty.
			if(bi.getName() != null && bi.getName().equals("") == false) {				
				continue;				
			}
			else {
				// Removing through the iterator avoids ConcurrentModificationException during the
				// walk.
				ie.remove();
			}
		}		
		return list;
	}	
	
	/**
	 * Return true if bookmarks with names are available
	 */
	public boolean hasNamedBookmarks() {
		return (getNamedBookmarks ().size () > 0);
	}	
	
	/**
	 * Set bookmarks
	 */
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {		
		// Null input leaves the current bookmarks unchanged.
		if(bookmarks == null)
			return;
		try {
			Gutter gutter = scrollPane.getGutter();			
			Iterator<BookmarkInformation> ie = bookmarks.iterator();
			while(ie.hasNext()) {
				BookmarkInformation bookmark = ie.next();				
				// Entries are added to existing bookmarks, not replacing them. The first position
				// the document rejects ends the loop; entries already added stay.
				gutter.addOffsetTrackingIcon(bookmark.getPosition(), bookmarkIcon, 
						bookmark.getName());				
			}			
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * return a reference of the TextEditor which is
	 * already set with initialization.
	 */
	public TextEditor getTextEditor() {
		return textEditor;
	}
	
	
	
}
