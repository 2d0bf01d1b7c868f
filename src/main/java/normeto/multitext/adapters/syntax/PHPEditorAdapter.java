/*
 * Builds a PHP source editing panel and serves bookmark requests against it. A PHPComponent is
 * wrapped in a TextEditor and shown in a scroll pane whose gutter draws line numbers and bookmark
 * icons. An error strip sits at the trailing edge, and a .php file filter is set. The gutter is
 * the only store of bookmarks; every method looks them up there as character offsets and compares
 * them with the caret or the caret's line. Lists of BookmarkInformation go out through
 * getBookmarks and come back through setBookmarks.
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
import normeto.text.components.syntax.PHPComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class PHPEditorAdapter extends TextEditorAdapter implements
		BookmarkSupport {

	private PHPComponent textComponent = null;
	private TextEditor textEditor = null;
	/**
	 * Owns the gutter that holds all bookmarks; the adapter keeps no bookmark list of its own.
	 */
	private RTextScrollPane scrollPane;
	private ImageIcon bookmarkIcon = null;
	
	
	public PHPEditorAdapter ()
	{
		super();
		
		textComponent = new PHPComponent ();
		textComponent.setUndoable(true);
		textEditor = new TextEditor (textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		
		scrollPane  = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();
		
		gutter.setBookmarkingEnabled(true);
		
		URL imageURL = getClass().getClassLoader().getResource("normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon (imageURL);
		
		gutter.setBookmarkIcon(bookmarkIcon);
		
		this.setLayout(new BorderLayout ());
		this.add(scrollPane,BorderLayout.CENTER);
		// The error strip follows the same text component and sits at the trailing edge, beside
		// the scroll pane.
		this.add(new ErrorStrip(textComponent), BorderLayout.LINE_END);
		
		textEditor.setFileFilter(new FileNameExtensionFilter("PHP Source Files (*.php)", "php"));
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
		scrollPane.setIconRowHeaderEnabled(value);
	}

	@Override
	public boolean isBookmarksEnabled() {
		return scrollPane.isIconRowHeaderEnabled();
	}

	@Override
	public void toggleBookmark() {
		// Get the Gutter
		Gutter gutter = scrollPane.getGutter();
		
		// Find the line
		Element root = textComponent.getDocument().getDefaultRootElement();
		int caretPosition = textComponent.getCaretPosition();
		int line = root.getElementIndex( caretPosition );
		
		try 
		{
			gutter.toggleBookmark(line);
		}
		catch (BadLocationException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasPreviousBookmark() {
		// Get the Gutter
		Gutter gutter = scrollPane.getGutter();
		
		// Get the caret position and the bookmarks
		int caretPosition = textComponent.getCaretPosition();
		GutterIconInfo icons[] = gutter.getBookmarks();
		
		for (GutterIconInfo gutterIcon : icons) 
		{
			// A bookmark exactly at the caret is not "previous", so repeated previousBookmark
			// calls keep moving instead of landing on the same spot.
			if (gutterIcon.getMarkedOffset() < caretPosition)
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void previousBookmark() {
		// Get the Gutter
		Gutter gutter = scrollPane.getGutter();
		
		// Get the caret position and the bookmarks
		int caretPosition = textComponent.getCaretPosition();
		GutterIconInfo icons[] = gutter.getBookmarks();
		
		// From the end backwards, the first offset below the caret wins, which is the closest one
		// when offsets ascend; with none below, nothing moves.
		for (int i = icons.length - 1 ; i >= 0; i--) 
		{
			if (icons[i].getMarkedOffset() < caretPosition)
			{
				textComponent.setCaretPosition(icons[i].getMarkedOffset());
				break;
			}
		}
	}

	@Override
	public boolean hasNextBookmark() {
		// Get the Gutter
		Gutter gutter = scrollPane.getGutter();
		
		// Get the caret position and the bookmarks
		int caretPosition = textComponent.getCaretPosition();
		GutterIconInfo icons[] = gutter.getBookmarks();
		
		for (GutterIconInfo gutterIcon : icons) 
		{
			if (gutterIcon.getMarkedOffset() > caretPosition)
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void nextBookmark() {
		// Get the Gutter
		Gutter gutter = scrollPane.getGutter();
		
		// Get the caret position and the bookmarks
		int caretPosition = textComponent.getCaretPosition();
		GutterIconInfo icons[] = gutter.getBookmarks();
		
		// With bookmarks at 5, 12 and 30 and the caret at 12, this skips 5 and 12 and moves to 30.
		for (int i = 0; i < icons.length; i++) 
		{
			if (icons[i].getMarkedOffset() > caretPosition)
			{
				textComponent.setCaretPosition(icons[i].getMarkedOffset());
				break;
			}
		}
	}

	@Override
	public boolean canRemoveBookmark() {
		// Find the bounds of the current line
		Element root = textComponent.getDocument().getDefaultRootElement();
		
		int line = root.getElementIndex(textComponent.getCaretPosition());
		Element currentLineElement = root.getElement(line);
		int startCurrentLine = currentLineElement.getStartOffset();
		// The end offset is the next line's start, so a bookmark there belongs to the following
		// line, not this one.
		int endCurrentLine = currentLineElement.getEndOffset();
		
		GutterIconInfo icons[] = scrollPane.getGutter().getBookmarks();
		
		for (int i = 0; i < icons.length; i++) 
		{
			// Bookmark lies on the current line
			if ((icons[i].getMarkedOffset() >= startCurrentLine) && (icons[i].getMarkedOffset() < endCurrentLine))
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void removeBookmark() {
		// Toggle the bookmark only if the current line has one.
		if (canRemoveBookmark())
		{
			// Here the toggle can only remove, because canRemoveBookmark just found a bookmark on
			// the caret's line.
			toggleBookmark();
		}
	}

	@Override
	public void addNamedBookmark() {

		JPanel dialogPanel = new JPanel ();
		dialogPanel.setLayout(new BoxLayout (dialogPanel, BoxLayout.Y_AXIS));
		
		dialogPanel.add(new JLabel ("Enter the name of bookmark"));
		dialogPanel.add(Box.createVerticalStrut(5));
		
		JTextField bookmarkName = new JTextField (20);
		dialogPanel.add(bookmarkName);
		
		// Only the Yes button goes on. An empty name still creates a bookmark, but
		// getNamedBookmarks leaves it out.
		if (JOptionPane.showConfirmDialog(this, dialogPanel, "Bookmark name",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
		{
			return;
		}
		
		// Remove an existing bookmark on the current line.
		if (canRemoveBookmark())
		{
			// Without this the line could hold both an old bookmark and the new named one.
			removeBookmark();
		}
		
		Gutter gutter = scrollPane.getGutter();
		
		try {
			// The offset is the caret itself, not the line start, and still falls inside the line
			// range canRemoveBookmark checks.
			gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(), bookmarkIcon, bookmarkName.getText());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canRemoveAllBookmarks() {
		Gutter gutter = scrollPane.getGutter();

		if ((gutter.getBookmarks() != null) && (gutter.getBookmarks().length > 0))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public void removeAllBookmarks() {
		if (!canRemoveAllBookmarks())
		{
			return;
		}
		
		// Clears all tracking icons in one call; the check above only skips it when the gutter is
		// empty.
		scrollPane.getGutter().removeAllTrackingIcons();
	}

	@Override
	public ArrayList<BookmarkInformation> getBookmarks() {
		ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation> ();
		
		GutterIconInfo info[] = scrollPane.getGutter().getBookmarks();
		
		for (GutterIconInfo gutterInfo : info)
		{
			// Each icon becomes a name and offset pair, its tool tip serving as the name.
			bookmarks.add(new BookmarkInformation(gutterInfo.getToolTip(), gutterInfo.getMarkedOffset()));
		}
		
		return bookmarks;
	}

	@Override
	public boolean hasBookmarks() {
		// Builds the whole list just to test its size, so any bookmark, named or not, makes this
		// true.
		if (getBookmarks().size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks() {
		ArrayList<BookmarkInformation> namedBookmarks = getBookmarks();
		
		for (Iterator<BookmarkInformation> iterator = namedBookmarks.iterator(); iterator.hasNext();) 
		{
			BookmarkInformation bookmarkInformation = iterator.next();

			if ((bookmarkInformation.getName() == null) || (bookmarkInformation.getName().equals("")))
			{
				iterator.remove();
			}
		}
		
		return namedBookmarks;
	}

	@Override
	public boolean hasNamedBookmarks() {
		// True only if at least one bookmark has a non-null, non-empty name.
		if (getNamedBookmarks().size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
		// Nothing to restore from a null list; the gutter is left as it is.
		if (bookmarks == null)
		{
			return;
		}
		
		try {
			Gutter gutter = scrollPane.getGutter();
			
			for (BookmarkInformation bookmarkInformation : bookmarks)
			{				
				// Each saved offset and name go back in as a tracking icon with the shared
				// bookmark image; existing bookmarks are not cleared first.
				gutter.addOffsetTrackingIcon(bookmarkInformation.getPosition(), bookmarkIcon, bookmarkInformation.getName());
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
