/*
 * Wraps a Scala syntax component in a Swing panel. It is placed in a scroll pane whose gutter
 * draws line numbers and bookmarks, beside an error strip, and the TextEditor built on the same
 * component gets a .scala file filter. All bookmark state lives in the scroll pane's gutter. Each
 * bookmark method fetches that gutter afresh and compares bookmark offsets with the caret offset
 * or the caret's line. A bookmark's name is carried as its icon tooltip, which is how
 * getBookmarks, getNamedBookmarks and setBookmarks tell named bookmarks apart and restore them.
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
import normeto.text.components.syntax.ScalaComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An adapter used to handle Scala Source Code fragments.
 */
public class ScalaEditorAdapter extends TextEditorAdapter implements BookmarkSupport {
    /**
     * The text component.
     */
    private ScalaComponent textComponent = null;

    /**
     * The text editor.
     */
    private TextEditor textEditor = null;

    /**
     * The scroll pane.
     */
    private RTextScrollPane scrollPane;

    /**
     * The bookmark icon.
     */
    private ImageIcon bookmarkIcon = null;

    /**
     * Default constructor.
     */
    public ScalaEditorAdapter() {
        textComponent = new ScalaComponent();
        textComponent.setUndoable(true);

        textEditor = new TextEditor(textComponent);
        textEditor.setAcceptAllFileFilterUsed(true);

        // Passing true shows line numbers as soon as the pane is built.
        scrollPane = new RTextScrollPane(textComponent, true);

        Gutter gutter = scrollPane.getGutter();

        // Turns on bookmarking in the gutter shared by all the bookmark methods of this adapter.
        gutter.setBookmarkingEnabled(true);

        // A classpath lookup through the class loader, hence no leading slash; building the icon
        // relies on the resource being present.
        URL url = getClass().getClassLoader().getResource("normeto/assets/bookmark.png");

        bookmarkIcon = new ImageIcon(url);

        // Kept in a field as well, because named bookmarks pass this same icon explicitly.
        gutter.setBookmarkIcon(bookmarkIcon);

        this.setLayout(new BorderLayout());

        this.add(scrollPane, BorderLayout.CENTER);
        this.add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

        // Matching ignores case, so both .scala and .SCALA files are accepted.
        textEditor.setFileFilter(new FileNameExtensionFilter("Scala Source Files (*.scala)", "scala"));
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
     * @see BookmarkSupport#setBookmarksEnabled(boolean)
     */
    @Override
    public void setBookmarksEnabled(boolean enabled) {
        // Hides or shows the icon row header only; no bookmark is removed.
        scrollPane.setIconRowHeaderEnabled(enabled);
    }

    /**
     * @see BookmarkSupport#isBookmarksEnabled()
     */
    @Override
    public boolean isBookmarksEnabled() {
        return scrollPane.isIconRowHeaderEnabled();
    }

    /**
     * @see normeto.multitext.BookmarkSupport#toggleBookmark()
     */
    @Override
    public void toggleBookmark() {
        Gutter gutter = scrollPane.getGutter();

        int caretPosition = textComponent.getCaretPosition();
        int lineIndex = textComponent.getDocument().getDefaultRootElement().getElementIndex(caretPosition);

        try {
            // Adds a bookmark if the line has none and removes it if it has one; a
            // BadLocationException is printed and swallowed.
            gutter.toggleBookmark(lineIndex);
        }
        catch(BadLocationException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * @see normeto.multitext.BookmarkSupport#hasPreviousBookmark()
     */
    @Override
    public boolean hasPreviousBookmark() {
        Gutter gutter = scrollPane.getGutter();

        int caretPosition = textComponent.getCaretPosition();

        GutterIconInfo[] bookmark = gutter.getBookmarks();

        for(GutterIconInfo info : bookmark) {
            // A strict less-than, so a bookmark sitting exactly at the caret is not counted, and
            // with no bookmarks the result is false.
            if (info.getMarkedOffset() < caretPosition) {
                return true;
            }
        }

        return false;
    }

    /**
     * @see normeto.multitext.BookmarkSupport#previousBookmark()
     */
    @Override
    public void previousBookmark() {
        Gutter gutter = scrollPane.getGutter();

        int caretPosition = textComponent.getCaretPosition();

        GutterIconInfo[] bookmarks = gutter.getBookmarks();

        // The backward scan takes the last bookmark before the caret, the closest one if the array
        // is ordered by offset; with no match the caret does not move.
        for(int i = bookmarks.length-1; i >= 0; i--) {
            if (bookmarks[i].getMarkedOffset() < caretPosition) {
                textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
                break;
            }
        }
    }

    /**
     * @see BookmarkSupport#hasNextBookmark()
     */
    @Override
    public boolean hasNextBookmark() {
        Gutter gutter = scrollPane.getGutter();

        int caretPosition = textComponent.getCaretPosition();

        GutterIconInfo[] bookmarks = gutter.getBookmarks();

        for(GutterIconInfo info : bookmarks) {
            // Uses a strict greater-than, matching the test nextBookmark applies before moving the
            // caret.
            if (info.getMarkedOffset() > caretPosition) {
                return true;
            }
        }

        return false;
    }

    /**
     * @see BookmarkSupport#nextBookmark()
     */
    @Override
    public void nextBookmark() {
        Gutter gutter = scrollPane.getGutter();

        int caretPosition = textComponent.getCaretPosition();

        GutterIconInfo[] bookmarks = gutter.getBookmarks();

        // The first bookmark past the caret wins, and the loop breaks so the caret moves at most
        // once.
        for(int i = 0; i < bookmarks.length; i++) {
            if (bookmarks[i].getMarkedOffset() > caretPosition) {
                textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
                break;
            }
        }
    }

    /**
     * @see normeto.multitext.BookmarkSupport#canRemoveBookmark()
     */
    @Override
    public boolean canRemoveBookmark() {
        //
        // We just need to check if the current line
        // has a bookmark or not.
        //

        Element rootElement = textComponent.getDocument().getDefaultRootElement();
        // Resolves the caret's line element, the line that toggleBookmark would act on.
        Element defaultElement = rootElement.getElement(rootElement.getElementIndex(textComponent.getCaretPosition()));

        int start = defaultElement.getStartOffset();
        int end = defaultElement.getEndOffset();

        Gutter gutter = scrollPane.getGutter();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();

        for(int i = 0; i < bookmarks.length; i++) {
            // Start is inclusive and end exclusive: a line covering 3 to 6 owns a bookmark at 3
            // but not one at 6, which sits on the next line.
            if ((bookmarks[i].getMarkedOffset() >= start) && (bookmarks[i].getMarkedOffset() < end)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @see normeto.multitext.BookmarkSupport#removeBookmark()
     */
    @Override
    public void removeBookmark() {
        // Guarded because toggling an unbookmarked line would add a bookmark instead of removing
        // one.
        if (!canRemoveBookmark()) {
            return;
        }

        toggleBookmark();
    }

    /**
     * @see normeto.multitext.BookmarkSupport#addNamedBookmark()
     */
    @Override
    public void addNamedBookmark() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(new JLabel("Enter the name of bookmark"));
        panel.add(Box.createVerticalStrut(5));

        JTextField bookmarkNameField = new JTextField(20);
        panel.add(bookmarkNameField);

        // Returns early on No or when the dialog is closed, with no bookmark changes.
        if (JOptionPane.showConfirmDialog(this, panel, "Bookmark name", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        // Any bookmark already on the caret line is removed first, so the new named one replaces
        // it.
        removeBookmark();

        Gutter gutter = scrollPane.getGutter();

        try {
            // The bookmark is anchored at the caret offset with the typed text as its tooltip; an
            // empty name yields a bookmark that counts as unnamed.
            gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(), bookmarkIcon, bookmarkNameField.getText());
        }
        catch(BadLocationException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * @see normeto.multitext.BookmarkSupport#canRemoveAllBookmarks()
     */
    @Override
    public boolean canRemoveAllBookmarks() {
        Gutter gutter = scrollPane.getGutter();

        // Checks for null before the length, so both a null array and an empty array give false.
        if (gutter.getBookmarks() != null) {
            if (gutter.getBookmarks().length > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * @see normeto.multitext.BookmarkSupport#removeAllBookmarks()
     */
    @Override
    public void removeAllBookmarks() {
        if (!canRemoveAllBookmarks()) {
            return;
        }

        Gutter gutter = scrollPane.getGutter();
        // Clears every tracking icon from the gutter, including both kinds of bookmark.
        gutter.removeAllTrackingIcons();
    }

    /**
     * @see normeto.multitext.BookmarkSupport#getBookmarks()
     */
    @Override
    public ArrayList<BookmarkInformation> getBookmarks() {
        ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation>();

        Gutter gutter = scrollPane.getGutter();
        GutterIconInfo[] arrayBookmarks = gutter.getBookmarks();

        for(GutterIconInfo info : arrayBookmarks) {
            // A fresh list per call; the tooltip becomes the name and the marked offset the
            // position.
            bookmarks.add(new BookmarkInformation(info.getToolTip(), info.getMarkedOffset()));
        }

        return bookmarks;
    }

    /**
     * @see normeto.multitext.BookmarkSupport#hasBookmarks()
     */
    @Override
    public boolean hasBookmarks() {
        // The whole list is built just to compare its size with zero.
        return getBookmarks().size() > 0;
    }

    /**
     * @see normeto.multitext.BookmarkSupport#getNamedBookmarks()
     */
    @Override
    public ArrayList<BookmarkInformation> getNamedBookmarks() {
        ArrayList<BookmarkInformation> bookmarks = getBookmarks();

        for(Iterator<BookmarkInformation> i = bookmarks.iterator(); i.hasNext();) {
            BookmarkInformation info = i.next();

            if ((info.getName() == null) || (info.getName().equals(""))) {
                // The list is a fresh copy, so removing through the iterator leaves the gutter
                // untouched; null and empty names are both dropped.
                i.remove();
            }
        }

        return bookmarks;
    }

    /**
     * @see normeto.multitext.BookmarkSupport#hasNamedBookmarks()
     */
    @Override
    public boolean hasNamedBookmarks() {
        return getNamedBookmarks().size() > 0;
    }

    /**
     * @see normeto.multitext.BookmarkSupport#setBookmarks(java.util.ArrayList)
     */
    @Override
    public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
        // A null list does nothing; the gutter is not cleared first, so entries add to whatever
        // bookmarks already exist.
        if (bookmarks == null) {
            return;
        }

        try {
            Gutter gutter = scrollPane.getGutter();

            // One try covers the loop, so a rejected offset ends the loop and skips the rest of
            // the list.
            for(BookmarkInformation info : bookmarks) {
                gutter.addOffsetTrackingIcon(info.getPosition(), bookmarkIcon, info.getName());
            }
        }
        catch(BadLocationException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public TextEditor getTextEditor() {
        return textEditor;
    }
}
