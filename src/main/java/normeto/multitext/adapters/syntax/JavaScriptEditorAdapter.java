/*
 * Hosts a JavaScript syntax component in a scroll pane whose gutter stores every bookmark, and
 * serves the bookmark interface on top of that gutter. The constructor wires one component into
 * both the file-handling TextEditor and the RTextScrollPane, so every bookmark method reads the
 * caret from the component and the bookmark list from the same gutter. Toggled bookmarks are
 * placed by caret line, and named ones at the exact caret offset. getBookmarks turns gutter icons
 * into name-and-offset pairs that the query methods build on, and setBookmarks feeds such pairs
 * back in as offset-tracking icons.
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
import normeto.text.components.syntax.JavaScriptComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Supplies multi-text text editor
 * with JavaScript support and bookmarks
 */
public class JavaScriptEditorAdapter extends TextEditorAdapter implements BookmarkSupport
{
	/**
	 * Shared by the editor and the scroll pane; its caret is the reference point for every
	 * bookmark action below.
	 */
	private JavaScriptComponent textComponent = null;
	private TextEditor textEditor = null;
	/**
	 * Its gutter holds all bookmark state; this class keeps no list of its own.
	 */
	private RTextScrollPane scrollPane;
	/**
	 * Kept so that named and restored bookmarks get the same icon as toggled ones.
	 */
	private ImageIcon bookmarkIcon = null;
	
	/**
	 * Creates new instance of the Text Editor Adapter
	 * with JavaScript text editing support.
	 */
	public JavaScriptEditorAdapter()
	{
		textComponent = new JavaScriptComponent();
		textComponent.setUndoable(true);

		// Wraps the same component instance the scroll pane shows, so both act on one document.
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		
		// The second argument turns line numbers on from the start.
		scrollPane = new RTextScrollPane(textComponent, true);

		// Setup bookmarks
		Gutter gutter = scrollPane.getGutter();
		// Turns on the gutter's bookmark support that toggleBookmark and getBookmarks rely on.
		gutter.setBookmarkingEnabled(true);

		ClassLoader classLoader = getClass().getClassLoader();
		// Resolved through the class loader, so the path is taken from the classpath root, not
		// from this package.
		URL url = classLoader.getResource("normeto/assets/bookmark.png");

		bookmarkIcon  = new ImageIcon(url);	
		gutter.setBookmarkIcon(bookmarkIcon);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);		
		// AFTER_LINE_ENDS puts the error strip on the trailing side, to the right of the text in a
		// left-to-right layout.
		add(new ErrorStrip(textComponent), BorderLayout.AFTER_LINE_ENDS);
			
		// Set file filter of the dialog
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
		"JavaScript Source Files (*.js)", "js");
		// Together with the accept-all filter enabled above, the dialog offers both *.js files and
		// all files.
		textEditor.setFileFilter(filter);		
	}			
	
	@Override
	public void setLineNumbersEnabled(boolean value) 
	{
		scrollPane.setLineNumbersEnabled(value);
	}

	@Override
	public boolean isLineNumbersEnabled() 
	{
		return scrollPane.getLineNumbersEnabled();
	}
	
	@Override
	public void setBookmarksEnabled(boolean value) 
	{
		// Shows or hides the gutter's icon column, where bookmark icons are drawn.
		scrollPane.setIconRowHeaderEnabled(value);
	}
	
	@Override
	public boolean isBookmarksEnabled() 
	{
		return scrollPane.isIconRowHeaderEnabled();
	}	
	
	@Override
	public void toggleBookmark()
	{
		Gutter gutter = scrollPane.getGutter();		
	
		Document doc = textComponent.getDocument();		
		int caretPosition = textComponent.getCaretPosition();
		Element root = doc.getDefaultRootElement();
		int line = root.getElementIndex(caretPosition);
		
		try 
		{
			// Adds a bookmark to that line if it has none, otherwise removes the one there.
			gutter.toggleBookmark(line);
		} 
		catch (BadLocationException e) 
		{
			// The failure is only printed; callers get no signal.
			e.printStackTrace();
		}		
	}	
	
	@Override
	public boolean hasPreviousBookmark()
	{
		Gutter gutter = scrollPane.getGutter();		
		int caretPosition = textComponent.getCaretPosition();		
		
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        
        for (GutterIconInfo gutterInfo : bookmarks)
        {
        	// Strictly below the caret, so a bookmark sitting exactly at the caret is not counted
        	// as previous.
        	if (gutterInfo.getMarkedOffset() < caretPosition)
        	{
        		return true;
        	}
        }

        return false;
	}

	@Override
	public void previousBookmark()
	{
		Gutter gutter = scrollPane.getGutter();		
		int caretPosition = textComponent.getCaretPosition();		
		
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
        
        // Walking from the end yields the highest offset below the caret when the gutter lists
        // bookmarks by ascending offset; e.g. bookmarks at 10, 40, 90 with caret 60 move the caret
        // to 40.
        for (int i = bookmarks.length - 1; i >= 0; --i)
        {
        	if (bookmarks[i].getMarkedOffset() < caretPosition)
        	{
        		textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
        		break;
        	}
        }
	}	
	
	@Override
	public boolean hasNextBookmark()
	{
		Gutter gutter = scrollPane.getGutter();
		int caretPosition = textComponent.getCaretPosition();
	
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		
        for (GutterIconInfo gutterInfo : bookmarks)
        {
        	if (gutterInfo.getMarkedOffset() > caretPosition)
        	{
        		return true;
        	}
        }

		return false;
	}

	@Override
	public void nextBookmark()
	{
		Gutter gutter = scrollPane.getGutter();	
		int caretPosition = textComponent.getCaretPosition();
		
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
        
        // The forward scan stops at the first offset above the caret: with bookmarks at 10, 40, 90
        // and caret 40, the caret moves to 90.
        for (int i = 0; i < bookmarks.length; ++i)
        {
        	if (bookmarks[i].getMarkedOffset() > caretPosition)
        	{
        		textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
        		break;
        	}
        }
	}

	@Override
	public boolean canRemoveBookmark() 
	{
		Document doc = textComponent.getDocument();
		Element root = doc.getDefaultRootElement();
		// Finds the line element that contains the caret.
		Element el = root.getElement(root.getElementIndex(textComponent.getCaretPosition()));
		int startOffset, endOffset;	
		
		startOffset = el.getStartOffset();
		endOffset = el.getEndOffset();
		
		GutterIconInfo[] bookmarks = scrollPane.getGutter().getBookmarks();
		
		for (int i = 0; i < bookmarks.length; ++i)
		{
			// Start is inclusive and end exclusive: if the caret line spans 15 to 30, bookmarks at
			// 15 or 29 match, while one at 30 belongs to the next line.
			if (bookmarks[i].getMarkedOffset() >= startOffset 
				&& bookmarks[i].getMarkedOffset() < endOffset)
			{
				return true;
			}
		}		
		
		return false;		
	}
	
	@Override
	public void removeBookmark()
	{
		// The check matters because toggleBookmark on a line without a bookmark would add one
		// instead.
		if (canRemoveBookmark())
			toggleBookmark();
	}	
	
	@Override
	public void addNamedBookmark()
	{
		JPanel nameDialog = new JPanel();
		nameDialog.setLayout(new BoxLayout(nameDialog, BoxLayout.Y_AXIS));

		JLabel label = new JLabel("Enter the name of bookmark");
		nameDialog.add(label);
		
		nameDialog.add(Box.createVerticalStrut(5));

		JTextField bookmarkName = new JTextField(20);
		nameDialog.add(bookmarkName);

		int result = JOptionPane.showConfirmDialog(this, nameDialog,
				"Bookmark name", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Any answer but Yes, including closing the dialog, leaves the bookmarks untouched.
		if (result != JOptionPane.YES_OPTION)
			return;

		// Clears a bookmark already on the caret line, so the named one takes its place instead of
		// adding a second icon there.
		removeBookmark();	

		Gutter gutter = scrollPane.getGutter();
		
		try 
		{
			// The name is stored as the icon's tooltip; an empty name is still added, but
			// getNamedBookmarks leaves it out later.
			gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(),
					bookmarkIcon, bookmarkName.getText());
		} 
		catch (BadLocationException e) 
		{
			e.printStackTrace();
		}		
	}	
	
	@Override
	public boolean canRemoveAllBookmarks()
	{
		Gutter gutter = scrollPane.getGutter();
		if (gutter.getBookmarks() != null && gutter.getBookmarks().length > 0)
			return true;
		
		return false;
	}
	
	@Override
	public void removeAllBookmarks()
	{
		if (canRemoveAllBookmarks() == false) return;
		
		Gutter gutter = scrollPane.getGutter();
		// Removes toggled and named bookmarks alike, since both live in the gutter as tracking
		// icons.
		gutter.removeAllTrackingIcons();		
	}
	
	@Override
	public ArrayList<BookmarkInformation> getBookmarks()
	{
		ArrayList<BookmarkInformation> bookmarks =
			new ArrayList<BookmarkInformation>();		
		
		Gutter gutter = scrollPane.getGutter();		
		
        GutterIconInfo[] gutterBookmarks = gutter.getBookmarks();
        
        for (GutterIconInfo gutterInfo : gutterBookmarks)
        {
        	// The tooltip is read back as the name, so named bookmarks round-trip through
        	// setBookmarks.
        	BookmarkInformation bookmark = 
        		new BookmarkInformation(gutterInfo.getToolTip(),
        		gutterInfo.getMarkedOffset());
        	bookmarks.add(bookmark);
        }
		
		return bookmarks;
	}
	
	@Override
	public boolean hasBookmarks()
	{
		ArrayList<BookmarkInformation> bookmarks = getBookmarks();
		if (bookmarks.size() > 0) return true;
		
		return false;
	}
	
	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks()
	{		
		ArrayList<BookmarkInformation> bookmarks = getBookmarks();		
		Iterator<BookmarkInformation>	iterator = bookmarks.iterator();
		
		while (iterator.hasNext())
		{
			BookmarkInformation bookmark = iterator.next();
			
			// Only null or the empty string count as unnamed; a name of a single space is kept.
			if (bookmark.getName() == null || bookmark.getName().equals(""))
				iterator.remove();
		}
		
		return bookmarks;
	}
	
	@Override
	public boolean hasNamedBookmarks()
	{
		ArrayList<BookmarkInformation> bookmarks = getNamedBookmarks();
		if (bookmarks.size() > 0) return true;
		
		return false;
	}
	
	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> namedBookmarks)
	{
		if (namedBookmarks == null) return;
		
		Gutter gutter = null;
		
		try
		{
			gutter = scrollPane.getGutter();
			
			// Adds to the existing bookmarks without clearing them; because the try wraps the
			// loop, the first invalid position, such as an offset past the document end, skips all
			// remaining entries.
			for (BookmarkInformation bookmark : namedBookmarks)
			{
				gutter.addOffsetTrackingIcon(bookmark.getPosition(),
					bookmarkIcon, bookmark.getName());
			}			
		}
		catch (BadLocationException e)
		{			
			e.printStackTrace();
		}
	}	
	
	@Override
	public TextEditor getTextEditor()
	{
		return textEditor;
	}	
}
