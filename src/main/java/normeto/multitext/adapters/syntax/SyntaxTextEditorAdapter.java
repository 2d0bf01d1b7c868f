/*
 * Wraps a syntax-highlighting text component in a scroll pane that has a line-number gutter, with
 * an error strip on the trailing edge, and implements BookmarkSupport on top of that gutter. No
 * bookmark state is kept here: each query reads the gutter's bookmark array again and compares
 * each marked offset with the caret position. A bookmark's name travels as its icon tooltip.
 * addNamedBookmark and setBookmarks write it, and getBookmarks reads it back. The can and has
 * methods are the checks behind removeBookmark, removeAllBookmarks and the previous and next
 * moves.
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
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import normeto.multitext.BookmarkInformation;
import normeto.multitext.BookmarkSupport;
import normeto.multitext.TextEditorAdapter;
import normeto.text.TextEditor;
import normeto.text.components.syntax.SyntaxTextComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The Class SyntaxTextEditorAdapter.
 */
public class SyntaxTextEditorAdapter extends TextEditorAdapter implements BookmarkSupport
{
	/**
	 * One component is shared by the TextEditor, the scroll pane and the error strip, so file
	 * operations, gutter bookmarks and error marks all act on the same document.
	 */
	private SyntaxTextComponent	textComponent	= null;
	private TextEditor			textEditor		= null;
	private RTextScrollPane		scrollPane;
	/**
	 * Loaded once in the constructor and reused for every bookmark added by name or restored, so
	 * those icons match the icon set on the gutter.
	 */
	private ImageIcon			bookmarkIcon	= null;

	/**
	 * Instantiates a new syntax text editor adapter.
	 */
	public SyntaxTextEditorAdapter()
	{
		this.textComponent = new SyntaxTextComponent();
		this.textComponent.setUndoable(true);
		this.textEditor = new TextEditor(textComponent);
		this.textEditor.setAcceptAllFileFilterUsed(true);

		// The gutter can only be fetched once the scroll pane wraps the component, so bookmarking
		// and the icon are set up after this line.
		this.scrollPane = new RTextScrollPane(textComponent, true);
		Gutter gutter = scrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// Class-loader resource paths are relative to the class path root, which is why the path
		// has no leading slash.
		URL url = getClass().getClassLoader()
				.getResource("normeto/assets/bookmark.png");
		bookmarkIcon = new ImageIcon(url);
		gutter.setBookmarkIcon(bookmarkIcon);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(new ErrorStrip(textComponent), BorderLayout.LINE_END);
	}

	/**
	 * Sets the line numbers enabled.
	 * 
	 * @param isEnabled
	 *            the new line numbers enabled
	 */
	@Override
	public void setLineNumbersEnabled(boolean isEnabled)
	{
		scrollPane.setLineNumbersEnabled(isEnabled);
	}

	/**
	 * Checks if is line numbers enabled.
	 * 
	 * @return true, if is line numbers enabled
	 */
	@Override
	public boolean isLineNumbersEnabled()
	{
		return scrollPane.getLineNumbersEnabled();
	}

	/**
	 * Sets the bookmarks enabled.
	 * 
	 * @param isEnabled
	 *            the new bookmarks enabled
	 */
	@Override
	public void setBookmarksEnabled(boolean isEnabled)
	{
		// Bookmark icons are drawn in the gutter's icon row header, so this switch shows or hides
		// them.
		scrollPane.setIconRowHeaderEnabled(isEnabled);
	}

	/**
	 * Checks if is bookmarks enabled.
	 * 
	 * @return true, if is bookmarks enabled
	 */
	@Override
	public boolean isBookmarksEnabled()
	{
		return scrollPane.isIconRowHeaderEnabled();
	}

	/**
	 * Toggle bookmark.
	 */
	@Override
	public void toggleBookmark()
	{
		Gutter gutter = scrollPane.getGutter();
		// The root element's children are the document's lines, and getElementIndex maps the caret
		// offset to a zero-based line index. For example, in "ab\ncd\n" a caret at offset 4 lies
		// in the line spanning 3 to 6 and gives index 1.
		Element root = textComponent.getDocument().getDefaultRootElement();
		int currentLine = root.getElementIndex(textComponent.getCaretPosition());
		try
		{
			gutter.toggleBookmark(currentLine);
		}
		catch (BadLocationException e)
		{
			// A failure is only printed, so the caller is not told that the toggle failed.
			e.printStackTrace();
		}
	}

	/**
	 * Checks for previous bookmark.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean hasPreviousBookmark()
	{
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (GutterIconInfo icon : bookmarks)
		{
			// The test is strictly less-than, so a bookmark exactly at the caret does not count.
			// With the caret at 40 and bookmarks at 10 and 40, this returns true only because of
			// 10.
			if (icon.getMarkedOffset() < currentPosition)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Previous bookmark.
	 */
	@Override
	public void previousBookmark()
	{
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		// Scanning backward from the last element lands on the nearest earlier bookmark only if
		// the array is ordered by offset. With bookmarks at 10, 25 and 40 and the caret at 40, the
		// bookmark at 40 is skipped and the caret moves to 25.
		for (int index = bookmarks.length - 1; index >= 0; index--)
		{
			GutterIconInfo icon = bookmarks[index];
			if (icon.getMarkedOffset() < currentPosition)
			{
				textComponent.setCaretPosition(icon.getMarkedOffset());
				break;
			}
		}
	}

	/**
	 * Checks for next bookmark.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean hasNextBookmark()
	{
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		for (GutterIconInfo icon : bookmarks)
		{
			// This mirrors hasPreviousBookmark: a bookmark at the caret offset is not counted as a
			// next one.
			if (icon.getMarkedOffset() > currentPosition)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Next bookmark.
	 */
	@Override
	public void nextBookmark()
	{
		Gutter gutter = scrollPane.getGutter();
		int currentPosition = textComponent.getCaretPosition();
		GutterIconInfo[] bookmarks = gutter.getBookmarks();
		// The forward scan takes the first offset past the caret. With bookmarks at 10, 25 and 40
		// and the caret at 25, the caret moves to 40.
		for (int index = 0; index < bookmarks.length; index++)
		{
			GutterIconInfo icon = bookmarks[index];
			if (icon.getMarkedOffset() > currentPosition)
			{
				textComponent.setCaretPosition(icon.getMarkedOffset());
				break;
			}
		}
	}

	/**
	 * Can remove bookmark.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean canRemoveBookmark()
	{
		Element root = textComponent.getDocument().getDefaultRootElement();
		// A line's end offset is exclusive and equals the next line's start, so the range test
		// counts only bookmarks on this line. For a line spanning 3 to 6, offset 6 belongs to the
		// following line.
		Element currentLine = root.getElement(root.getElementIndex(textComponent.getCaretPosition()));
		int startPosition = currentLine.getStartOffset();
		int endPosition = currentLine.getEndOffset();
		GutterIconInfo[] icons = scrollPane.getGutter().getBookmarks();
		for (int index = 0; index < icons.length; index++)
		{
			if (icons[index].getMarkedOffset() >= startPosition
					&& icons[index].getMarkedOffset() < endPosition)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the bookmark.
	 */
	@Override
	public void removeBookmark()
	{
		// Toggling a line that has no bookmark would add one, so this check keeps removeBookmark
		// from ever creating a bookmark.
		if (!canRemoveBookmark())
		{
			return;
		}
		toggleBookmark();
	}

	/**
	 * Adds the named bookmark.
	 */
	@Override
	public void addNamedBookmark()
	{
		// Builds a small vertical form: a prompt label, a 5-pixel gap, then a 20-column text field
		// whose text becomes the bookmark name.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Enter the name of bookmark"));
		panel.add(Box.createVerticalStrut(5));
		JTextField textField = new JTextField(20);
		panel.add(textField);
		int result = JOptionPane.showConfirmDialog(this, panel,
				"Bookmark name", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Choosing No or closing the dialog returns before anything is changed.
		if (result != JOptionPane.YES_OPTION)
		{
			return;
		}
		// Clears any bookmark already on the caret's line first, so the named one replaces it
		// rather than sitting beside it.
		removeBookmark();
		Gutter gutter = scrollPane.getGutter();
		try
		{
			// The name is stored as the icon's tooltip. An empty field still adds a bookmark,
			// which getNamedBookmarks then leaves out.
			gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(), bookmarkIcon, textField.getText());
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Can remove all bookmarks.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean canRemoveAllBookmarks()
	{
		Gutter gutter = scrollPane.getGutter();
		// getBookmarks is called twice, and the null test guards the length read.
		if (gutter.getBookmarks() != null && gutter.getBookmarks().length > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Removes the all bookmarks.
	 */
	@Override
	public void removeAllBookmarks()
	{
		if (!canRemoveAllBookmarks())
		{
			return;
		}
		scrollPane.getGutter().removeAllTrackingIcons();
	}

	/**
	 * Gets the bookmarks.
	 * 
	 * @return the bookmarks
	 */
	@Override
	public ArrayList<BookmarkInformation> getBookmarks()
	{
		ArrayList<BookmarkInformation> list = new ArrayList<>();
		GutterIconInfo[] icons = scrollPane.getGutter().getBookmarks();
		for (GutterIconInfo icon : icons)
		{
			// The tooltip becomes the name and the marked offset becomes the position, the same
			// pair setBookmarks passes back to addOffsetTrackingIcon.
			list.add(new BookmarkInformation(icon.getToolTip(), icon.getMarkedOffset()));
		}
		return list;
	}

	/**
	 * Checks for bookmarks.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean hasBookmarks()
	{
		// Builds the whole list only to test whether it is empty.
		return getBookmarks().size() > 0;
	}

	/**
	 * Gets the named bookmarks.
	 * 
	 * @return the named bookmarks
	 */
	@Override
	public ArrayList<BookmarkInformation> getNamedBookmarks()
	{
		ArrayList<BookmarkInformation> list = getBookmarks();
		for (Iterator<BookmarkInformation> iter = list.iterator(); iter.hasNext();)
		{
			BookmarkInformation bi = iter.next();
			// Entries with a null or empty name are removed through the iterator, which avoids the
			// ConcurrentModificationException that list.remove inside a for-each loop would raise.
			if (bi.getName() == null || bi.getName().equals(""))
			{
				iter.remove();
			}
		}
		return list;
	}

	/**
	 * Checks for named bookmarks.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean hasNamedBookmarks()
	{
		return getNamedBookmarks().size() > 0;
	}

	/**
	 * Sets the bookmarks.
	 * 
	 * @param list
	 *            the new bookmarks
	 */
	@Override
	public void setBookmarks(ArrayList<BookmarkInformation> list)
	{
		// A null list is ignored. Existing bookmarks are not cleared first, so the entries are
		// added to whatever the gutter already holds.
		if (list == null)
		{
			return;
		}
		// The try wraps the whole loop, so one out-of-range position ends it and the entries after
		// it are not added.
		try
		{
			Gutter gutter = scrollPane.getGutter();
			for (BookmarkInformation bi : list)
			{
				gutter.addOffsetTrackingIcon(bi.getPosition(), bookmarkIcon, bi.getName());
			}
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Gets the text editor.
	 * 
	 * @return the text editor
	 */
	@Override
	public TextEditor getTextEditor()
	{
		return textEditor;
	}

}
