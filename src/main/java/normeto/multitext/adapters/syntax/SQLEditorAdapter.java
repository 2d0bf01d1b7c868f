/*
 * Builds a Swing panel around a SQL syntax component. The constructor puts the component in a
 * scroll pane whose gutter shows line numbers and bookmark icons, adds an error strip on the
 * trailing edge, and registers a .sql file filter on the wrapping TextEditor. Every bookmark
 * method reads or writes the scroll pane's gutter, which holds all the bookmarks, and most of them
 * measure against the current caret offset. Toggled and named bookmarks share one icon. Names are
 * stored as the icon tooltip, so getBookmarks and setBookmarks exchange bookmarks as name and
 * offset pairs.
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
import normeto.text.components.syntax.SQLComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An adapter for SQL source files.
 */
public class SQLEditorAdapter extends TextEditorAdapter implements BookmarkSupport {
    /**
     * The text component.
     */
    private SQLComponent textComponent = null;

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
    public SQLEditorAdapter() {
        textComponent = new SQLComponent();
        textComponent.setUndoable(true);

        textEditor = new TextEditor(textComponent);
        textEditor.setAcceptAllFileFilterUsed(true);

        // The second argument turns line numbers on from the start; setLineNumbersEnabled can
        // switch them later.
        scrollPane = new RTextScrollPane(textComponent, true);

        Gutter gutter = scrollPane.getGutter();

        // Switches on bookmark support in the gutter that every bookmark method below works
        // through.
        gutter.setBookmarkingEnabled(true);

        // The path is resolved against the classpath by the class loader, so it has no leading
        // slash; the icon depends on this resource being found.
        URL url = getClass().getClassLoader().getResource("normeto/assets/bookmark.png");

        bookmarkIcon = new ImageIcon(url);

        // The same image is later passed for named bookmarks, so toggled and named bookmarks look
        // alike in the gutter.
        gutter.setBookmarkIcon(bookmarkIcon);

        this.setLayout(new BorderLayout());

        this.add(scrollPane, BorderLayout.CENTER);
        this.add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

        // FileNameExtensionFilter ignores case when it matches, so a file ending in .SQL also
        // passes.
        textEditor.setFileFilter(new FileNameExtensionFilter("SQL Source Files (*.sql)", "sql"));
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
        // Only shows or hides the icon row where bookmarks are drawn; the bookmarks themselves
        // stay in the gutter.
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
        // The default root element has one child per line, so the element index of the caret is
        // the zero-based line number; with text "ab\ncd" and the caret at offset 4, the line index
        // is 1.
        int lineIndex = textComponent.getDocument().getDefaultRootElement().getElementIndex(caretPosition);

        try {
            gutter.toggleBookmark(lineIndex);
        }
        catch(BadLocationException exception) {
            // A failure is only printed, so the caller sees no exception and no change.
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
            // The test is strict: a bookmark exactly at the caret does not count as previous, and
            // an empty bookmark array gives false.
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

        // Scanning from the end stops at the last bookmark below the caret, which is the nearest
        // one when the gutter returns bookmarks in ascending offset order; if none qualifies, the
        // caret stays where it is.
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
            // This mirrors hasPreviousBookmark with a strict greater-than, so when this returns
            // true, nextBookmark finds a target.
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
        // Finds the line element that contains the caret, the same line that toggleBookmark acts
        // on.
        Element defaultElement = rootElement.getElement(rootElement.getElementIndex(textComponent.getCaretPosition()));

        int start = defaultElement.getStartOffset();
        int end = defaultElement.getEndOffset();

        Gutter gutter = scrollPane.getGutter();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();

        for(int i = 0; i < bookmarks.length; i++) {
            // Line ranges are half-open: for a line spanning offsets 3 to 6, a bookmark at 3
            // belongs to it, while one at 6 belongs to the next line.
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
        // The guard stops this from adding a bookmark, since toggling a line that has none would
        // create one.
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

        // Any answer other than Yes, including closing the dialog, leaves the bookmarks unchanged.
        if (JOptionPane.showConfirmDialog(this, panel, "Bookmark name", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        // Clears any bookmark already on the caret line, so the named one takes its place instead
        // of sitting beside it.
        removeBookmark();

        Gutter gutter = scrollPane.getGutter();

        try {
            // The typed name becomes the icon's tooltip, which getBookmarks reads back as the
            // name; an empty name gives a bookmark that getNamedBookmarks leaves out.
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

        // A null array and an empty array both report false.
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
        // Removes every tracking icon in the gutter, named and toggled bookmarks alike.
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
            // Each call builds a new list, so callers may change it without touching the gutter;
            // the tooltip maps to the name and the marked offset to the position.
            bookmarks.add(new BookmarkInformation(info.getToolTip(), info.getMarkedOffset()));
        }

        return bookmarks;
    }

    /**
     * @see normeto.multitext.BookmarkSupport#hasBookmarks()
     */
    @Override
    public boolean hasBookmarks() {
        // Builds the full list only to test its size.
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

            // Removing through the iterator avoids a ConcurrentModificationException; null and
            // empty names both count as unnamed.
            if ((info.getName() == null) || (info.getName().equals(""))) {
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
        // A null list is ignored, and existing bookmarks are never cleared here, so restoring into
        // a gutter that already has bookmarks adds to them.
        if (bookmarks == null) {
            return;
        }

        try {
            Gutter gutter = scrollPane.getGutter();

            // The try wraps the whole loop, so the first offset the gutter rejects stops all later
            // entries from being added.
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
