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
import normeto.text.components.syntax.JSPComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Adapter for JSP text editors. It wraps basic text editor operations in multi text editor interface.
 */
public class JSPEditorAdapter extends TextEditorAdapter implements BookmarkSupport {
    /**
     * Stores actual text component
     */
    private JSPComponent textComponent = null;

    /**
     * Stores actual text editor
     */
    private TextEditor textEditor = null;

    /**
     * Stores actual editor scroll pane
     */
    private RTextScrollPane scrollPane;

    /**
     * Stores gutter icon
     */
    private ImageIcon bookmarkIcon = null;

    /**
     * Constructor of &lt;JSPEditorAdapter&gt;. It initializes scroll pane, text component and editor. Also it
     * initializes gutter and error strip. And in every case it sets source file filter.
     */
    public JSPEditorAdapter() {
        textComponent = new JSPComponent();
        textComponent.setUndoable(true);

        textEditor = new TextEditor(textComponent);
        textEditor.setAcceptAllFileFilterUsed(true);

        // The second argument shows line numbers from the start, and setLineNumbersEnabled can
        // hide them later.
        scrollPane = new RTextScrollPane(textComponent, true);
        Gutter gutter = scrollPane.getGutter();
        // Bookmarking must be on and the icon set below before toggleBookmark changes anything.
        // Once it is on, clicks in the icon row also toggle bookmarks.
        gutter.setBookmarkingEnabled(true);

        // Select image used as bookmark icon
        URL bookmarkURL = getClass().getClassLoader().getResource("normeto/assets/bookmark.png");
        // getResource returns null when the image is missing from the classpath, and ImageIcon
        // then throws, so construction depends on that asset.
        bookmarkIcon = new ImageIcon(bookmarkURL);
        gutter.setBookmarkIcon(bookmarkIcon);

        // Set layout
        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);
        this.add(new ErrorStrip(textComponent), BorderLayout.LINE_END);

        // Set source file filter
        textEditor.setFileFilter(new FileNameExtensionFilter(
            "JSP Source Files (*.jsp)",
            "jsp"));
    }

    /**
     * Show or hide line numbers in gutter depending on parameter.
     *
     * @param enabled <code>true</code> shows line numbers, <code>false</code> hides them
     */
    @Override
    public void setLineNumbersEnabled(boolean enabled) {
        // Show or hide line numbers
        scrollPane.setLineNumbersEnabled(enabled);
    }

    /**
     * Check if line numbers are shown.
     *
     * @return <code>true</code> if they are shown, <code>false</code> otherwise
     */
    @Override
    public boolean isLineNumbersEnabled() {
        // Check if line numbers are shown
        return scrollPane.getLineNumbersEnabled();
    }

    /**
     * Show or hide icon area in gutter depending on parameter.
     *
     * @param enabled <code>true</code> shows icon area, <code>false</code> hides it
     */
    @Override
    public void setBookmarksEnabled(boolean enabled) {
        // Show or hide bookmarks section
        scrollPane.setIconRowHeaderEnabled(enabled);
    }

    /**
     * Check if icon row is shown.
     *
     * @return <code>true</code> if it is, <code>false</code> otherwise
     */
    @Override
    public boolean isBookmarksEnabled() {
        // Check if icon row is shown
        return scrollPane.isIconRowHeaderEnabled();
    }

    /**
     * Add or remove bookmark depending on current caret line. If the line is bookmarked already, remove bookmark,
     * otherwise add bookmark.
     */
    @Override
    public void toggleBookmark() {
        Gutter gutter = scrollPane.getGutter();
        Document document = textComponent.getDocument();
        // The caret offset becomes a zero-based line index. In "ab\ncd" with the caret at 4, the
        // index is 1.
        int line = document.getDefaultRootElement().getElementIndex(textComponent.getCaretPosition());

        try {
            // A failure is only printed, so callers get no sign that the toggle did not happen.
            gutter.toggleBookmark(line);
        }
        catch (BadLocationException badLocation) {
            badLocation.printStackTrace();
        }
    }

    /**
     * Check if there is bookmark which is set before current caret line. If there is any, method returns
     * <code>true</code>. Otherwise it returns <code>false</code>.
     *
     * @return <code>true</code> if there is bookmark set before current caret line, <code>false</code> otherwise
     */
    @Override
    public boolean hasPreviousBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();

        // Find all bookmarks
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        for (GutterIconInfo bookmark : bookmarks) {
            // Offsets are compared strictly, not lines. A bookmark exactly at the caret is neither
            // previous nor next. One at the start of the caret's own line counts as previous once
            // the caret is past it.
            if (bookmark.getMarkedOffset() < caretPos)
                return true;
        }

        return false;
    }

    /**
     * Move caret to previous bookmarked line. This line must be bookmarked and must exist before current
     * caret line.
     */
    @Override
    public void previousBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();

        // Find all bookmark
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        // Walking from the end stops at the nearest earlier bookmark when the array is in
        // ascending offset order. With no match the caret stays where it is.
        for (int i = bookmarks.length - 1; i >= 0; i--) {
            // Find first bookmark before caret pos
            if (bookmarks[i].getMarkedOffset() < caretPos) {
                textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
                break;
            }
        }
    }

    /**
     * Check if there is bookmark which is set after current caret line. If there is any, method returns
     * <code>true</code>. Otherwise it returns <code>false</code>.
     *
     * @return <code>true</code> if there is bookmark set after current caret line, <code>false</code> otherwise
     */
    @Override
    public boolean hasNextBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();

        // Find all bookmarks
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        for (GutterIconInfo bookmark : bookmarks) {
            // The comparison is strict, so a bookmark at the caret offset itself is not reported
            // as next.
            if (bookmark.getMarkedOffset() > caretPos)
                return true;
        }

        return false;
    }

    /**
     * Move caret to next bookmarked line. This line must be bookmarked and must exist after current
     * caret line.
     */
    @Override
    public void nextBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();

        // Find all bookmark
        GutterIconInfo[] bookmarks = gutter.getBookmarks();
        // The first match from the front is the nearest later bookmark when the array is in
        // ascending offset order. With no match the caret stays where it is.
        for (int i = 0; i < bookmarks.length; i++) {
            // Find first bookmark after caret pos
            if (bookmarks[i].getMarkedOffset() > caretPos) {
                textComponent.setCaretPosition(bookmarks[i].getMarkedOffset());
                break;
            }
        }
    }

    /**
     * Checks if there is bookmark at current line. If is, it returns <code>true</code>, otherwise it
     * returns <code>false</code>.
     *
     * @return <code>true</code> if current line is bookmarked, <code>false</code> otherwise
     */
    @Override
    public boolean canRemoveBookmark() {
        Document document = textComponent.getDocument();
        Element rootElement = document.getDefaultRootElement();
        int line = rootElement.getElementIndex(textComponent.getCaretPosition());
        Element lineElement = rootElement.getElement(line);
        int lineBegin = lineElement.getStartOffset();
        // The end offset is exclusive and includes the newline. In "ab\ncd" line 0 spans 0 to 3,
        // so offset 3 already belongs to line 1.
        int lineEnd = lineElement.getEndOffset();

        // Find all bookmarks
        GutterIconInfo[] bookmarks = scrollPane.getGutter().getBookmarks();
        // Any bookmark inside the line counts, not only one at its start, so named bookmarks
        // placed mid-line are found too.
        for (int i = 0; i < bookmarks.length; i++) {
            // If boomark in current line, method can remove bookmark
            if ((bookmarks[i].getMarkedOffset() >= lineBegin) && (bookmarks[i].getMarkedOffset() < lineEnd))
                return true;
        }

        return false;
    }

    /**
     * Remove bookmark from the current line. Line must be bookmarked.
     */
    @Override
    public void removeBookmark() {
        // The check keeps this from adding a bookmark when the line has none.
        if (canRemoveBookmark())
            toggleBookmark();
    }

    /**
     * Add named bookmark to current line. Bookmark name is retrieved from user using dialog box. And
     * new bookmark is added to gutter.
     */
    @Override
    public void addNamedBookmark() {
        // Ask for bookmark name
        JTextField bookmarkField = new JTextField(20);
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
        dialogPanel.add(new JLabel("Enter the name of bookmark"));
        dialogPanel.add(Box.createVerticalStrut(5));
        dialogPanel.add(bookmarkField);
        // Only the Yes button adds the bookmark. No and closing the dialog cancel.
        if (JOptionPane.showConfirmDialog(this, dialogPanel, "Bookmark name", JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
            return;

        // Check if current line is bookmarked
        if (canRemoveBookmark())
            removeBookmark();

        // Add bookmark
        Gutter gutter = scrollPane.getGutter();
        // Any earlier bookmark on this line was removed above, so the line keeps a single one. The
        // new icon sits at the caret offset, not the line start. An empty name gives a bookmark
        // that getNamedBookmarks leaves out.
        int caret = textComponent.getCaretPosition();
        try {
            // A tracking icon moves with its text as the document is edited, so its offset can
            // later differ from the caret value used here.
            gutter.addOffsetTrackingIcon(caret, bookmarkIcon, bookmarkField.getText());
        }
        catch (BadLocationException badLocation) {
            badLocation.printStackTrace();
        }
    }

    /**
     * Check if there is at least one bookmark.
     *
     * @return <code>true</code> if there is at least one bookmark, <code>false</code> otherwise
     */
    @Override
    public boolean canRemoveAllBookmarks() {
        Gutter gutter = scrollPane.getGutter();
        return !(gutter.getBookmarks() == null || gutter.getBookmarks().length <= 0);
    }

    /**
     * Remove all bookmarks. There must be at least one bookmark.
     */
    @Override
    public void removeAllBookmarks() {
        if (!canRemoveAllBookmarks())
            return;

        Gutter gutter = scrollPane.getGutter();
        // This clears every tracking icon in the gutter, not only bookmarks added through this
        // adapter.
        gutter.removeAllTrackingIcons();
    }

    /**
     * Get all bookmarks together with their names and offsets. These information are saved in
     * <&lt;BookmarkInformation&gt;> class.
     *
     * @return list of all bookmarks and their information
     */
    @Override
    public ArrayList<BookmarkInformation> getBookmarks() {
        // Create list of all bookmarks
        ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation>();

        // Add each bookmark to list
        for (GutterIconInfo icon : scrollPane.getGutter().getBookmarks())
            bookmarks.add(new BookmarkInformation(icon.getToolTip(), icon.getMarkedOffset()));

        // Each call builds a new list, so getNamedBookmarks can remove entries without touching
        // the gutter. The tooltip holds the bookmark name.
        return bookmarks;
    }

    /**
     * Check if there is set at least one bookmark. If there is at least one bookmark its information
     * can be returned using <code>getBookmarks</code> method.
     *
     * @return <code>true</code> if there is set at least one bookmark, <code>false</code> otherwise
     */
    @Override
    public boolean hasBookmarks() {
        return (getBookmarks().size() > 0);
    }

    /**
     * Get all named bookmarks together with their names and offsets. These information are saved
     * in <&lt;BookmarkInformation&gt;> class. Only named bookmarks are returned.
     *
     * @return list of all named bookmarks and their information
     */
    @Override
    public ArrayList<BookmarkInformation> getNamedBookmarks() {
        // Get all bookmarks
        ArrayList bookmarks = getBookmarks();
        // Removing through the iterator avoids ConcurrentModificationException while filtering out
        // null and empty names.
        for (Iterator<BookmarkInformation> iterator = bookmarks.iterator(); iterator.hasNext();) {
            BookmarkInformation bookmarkInformation = iterator.next();

            // Check if bookmark is named
            if (bookmarkInformation.getName() == null || bookmarkInformation.getName().equals(""))
                iterator.remove();
        }

        return bookmarks;
    }

    /**
     * Check if there is set at least one named bookmark. If there is at least one named bookmark its
     * information can be returned using <code>getNamedBookmarks</code> method.
     *
     * @return <code>true</code> if there is set at least one named bookmark, <code>false</code> otherwise
     */
    @Override
    public boolean hasNamedBookmarks() {
        return (getNamedBookmarks().size() > 0);
    }

    /**
     * Set bookmarks from given bookmark list. Each bookmark information contains bookmark name and
     * offset. If the list is null, nothing is set.
     *
     * @param bookmarks list of all bookmarks and their information
     */
    @Override
    public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
        // Check for null list
        if (bookmarks == null)
            return;

        // The try wraps the whole loop, so the first bad position stops the remaining entries from
        // being added.
        try {
            Gutter gutter = scrollPane.getGutter();

            // Add each bookmark from list
            for (BookmarkInformation bookmarkInformation : bookmarks) {
                // Positions must lie within the current document, so restore after the text is
                // loaded. Existing bookmarks are kept, not replaced.
                gutter.addOffsetTrackingIcon(bookmarkInformation.getPosition(), bookmarkIcon,
                    bookmarkInformation.getName());
            }
        }
        catch (BadLocationException badLocation) {
            badLocation.printStackTrace();
        }
    }

    @Override
    public TextEditor getTextEditor() {
        return textEditor;
    }
}
