/*
 * Assembles a Swing panel for editing UNIX shell scripts around a shell syntax component. The
 * scroll pane's gutter shows line numbers and bookmarks, an error strip sits on the trailing edge,
 * and the TextEditor built on the same component is given a filter for four script extensions. The
 * gutter is the single store of bookmarks. Navigation, toggling and removal compare its bookmark
 * offsets with the caret offset or with the bounds of the caret's line. Names live in icon
 * tooltips, so bookmarks can be exported with getBookmarks and restored with setBookmarks as name
 * and offset pairs.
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
import normeto.text.components.syntax.ShellComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An adapter for UNIX shell scripts.
 */
public class ShellEditorAdapter extends TextEditorAdapter implements BookmarkSupport {
    /**
     * The text component.
     */
    private ShellComponent textComponent = null;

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
    public ShellEditorAdapter() {
        textComponent = new ShellComponent();
        textComponent.setUndoable(true);

        textEditor = new TextEditor(textComponent);
        textEditor.setAcceptAllFileFilterUsed(true);

        // True here means the line number column is visible from the start.
        scrollPane = new RTextScrollPane(textComponent, true);

        Gutter gutter = scrollPane.getGutter();

        // Turns on bookmarking in the gutter that all bookmark methods below use.
        gutter.setBookmarkingEnabled(true);

        // Resolved on the classpath by the class loader, so the path has no leading slash; the
        // icon needs this resource to be found.
        URL url = getClass().getClassLoader().getResource("normeto/assets/bookmark.png");

        bookmarkIcon = new ImageIcon(url);

        // The same icon is reused for named bookmarks, so the two kinds cannot be told apart by
        // look.
        gutter.setBookmarkIcon(bookmarkIcon);

        this.setLayout(new BorderLayout());

        this.add(scrollPane, BorderLayout.CENTER);
        this.add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

        // One filter accepts any of the four extensions, ignoring case, so both run.sh and run.KSH
        // pass.
        textEditor.setFileFilter(new FileNameExtensionFilter("UNIX Shell Script (*.sh, *.bsh, *.csh, *.ksh)", "sh", "bsh", "csh", "ksh"));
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
        // Changes only the visibility of the icon row header; bookmarks remain stored in the
        // gutter.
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
            // Toggles the bookmark on that line; a BadLocationException is printed and not
            // rethrown.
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
            // Strict comparison: a bookmark at the caret itself is not previous, and an empty
            // array returns false.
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

        // Walking backwards finds the last bookmark below the caret, the nearest one if bookmarks
        // come back in ascending offset order; without one, the caret is left unchanged.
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
            // A strict greater-than, the same test nextBookmark uses to pick its target.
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

        // Stops at the first bookmark beyond the caret, so the caret jumps at most once.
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
        // Looks up the line element holding the caret, the same line toggleBookmark works on.
        Element defaultElement = rootElement.getElement(rootElement.getElementIndex(textComponent.getCaretPosition()));

        int start = defaultElement.getStartOffset();
        int end = defaultElement.getEndOffset();

        Gutter gutter = scrollPane.getGutter();
        GutterIconInfo[] bookmarks = gutter.getBookmarks();

        for(int i = 0; i < bookmarks.length; i++) {
            // Half-open bounds: a line from offset 3 to 6 includes a bookmark at 3, while one at 6
            // belongs to the following line.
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
        // Without this check, toggling a line with no bookmark would add one.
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

        // Anything but Yes, including closing the window, returns without changing bookmarks.
        if (JOptionPane.showConfirmDialog(this, panel, "Bookmark name", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        // Removes a bookmark already on the caret line, so the named bookmark replaces it rather
        // than joining it.
        removeBookmark();

        Gutter gutter = scrollPane.getGutter();

        try {
            // Placed at the caret offset with the typed name as tooltip; leaving the field empty
            // makes a bookmark that getNamedBookmarks filters out.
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

        // Both null and empty bookmark arrays lead to false.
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
        // Drops every tracking icon in the gutter, which covers toggled and named bookmarks.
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
            // Built anew each time, with the tooltip as the name and the marked offset as the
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
        // Creates the full bookmark list only to check whether it is empty.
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
                // Iterator removal prevents a ConcurrentModificationException and affects only
                // this copy; a name counts as missing when it is null or empty.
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
        // Ignores null; existing gutter bookmarks are kept, so each call adds the given entries to
        // them.
        if (bookmarks == null) {
            return;
        }

        try {
            Gutter gutter = scrollPane.getGutter();

            for(BookmarkInformation info : bookmarks) {
                // The surrounding try means an offset the gutter rejects aborts the loop, and
                // later entries are not added.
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
