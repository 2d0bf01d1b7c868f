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
import normeto.text.components.syntax.BasicComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Text editor adapter with Basic syntax highlighter
 *
 */
public class BasicEditorAdapter extends TextEditorAdapter implements BookmarkSupport {

    /**
     * The text component
     */
    private BasicComponent textComponent = null;

    /**
     * The text editor wrapper
     */
    private TextEditor textEditor = null;

    /**
     * Scrolling pane
     */
    private RTextScrollPane scrollPane;

    /**
     * Icon for bookmarks
     */
    private ImageIcon bookmarkIcon = null;

    /**
     * Creates an adapter with basic syntax highlighter text component
     */
    public BasicEditorAdapter() {

        // Create text component
        textComponent = new BasicComponent();
        // Undo is switched on before the component is wrapped by the editor and placed in the
        // scroll pane.
        textComponent.setUndoable(true);

        // Create text editor
        textEditor = new TextEditor(textComponent);
        textEditor.setAcceptAllFileFilterUsed(true);

        // Add scrolling to text component
        scrollPane = new RTextScrollPane(textComponent, true);

        // Set up bookmarking
        Gutter gutter = scrollPane.getGutter();
        // Bookmark toggling in the gutter only takes effect while bookmarking is on and an icon is
        // set, as done just below.
        gutter.setBookmarkingEnabled(true);

        // Set up bookmark icon
        ClassLoader loader = this.getClass().getClassLoader();
        // The image must be on the class path. When it is missing, getResource returns null and
        // the ImageIcon constructor throws, so the adapter cannot be built.
        URL bookmark = loader.getResource("normeto/assets/bookmark.png");
        // Kept in a field so named and restored bookmarks use the same image as toggled ones.
        bookmarkIcon = new ImageIcon(bookmark);
        gutter.setBookmarkIcon(bookmarkIcon);

        // Adding components
        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);
        // In a left-to-right layout the error strip sits on the right, beside the scroll pane.
        this.add(new ErrorStrip(textComponent), BorderLayout.AFTER_LINE_ENDS);

        // Set up text editor
        textEditor.setFileFilter(
                new FileNameExtensionFilter("Visula Basic Source Files (*.vb)",
                        "vb"));
    }

    /**
     * Switches the line numbers visibility
     * @param flag new visibility state
     */
    @Override
    public void setLineNumbersEnabled(boolean flag) {
        scrollPane.setLineNumbersEnabled(flag);
    }

    /**
     * Checks whether if line numbers are visible
     * @return visibility state
     */
    @Override
    public boolean isLineNumbersEnabled() {
        return scrollPane.getLineNumbersEnabled();
    }

    /**
     * Switches the bookmarks visibility
     * @param flag new visibility state
     */
    @Override
    public void setBookmarksEnabled(boolean flag) {
        // Bookmark visibility is the visibility of the gutter's icon row.
        scrollPane.setIconRowHeaderEnabled(flag);
    }

    /**
     * Checks whether if bookmarks are visible
     * @return visibility state
     */
    @Override
    public boolean isBookmarksEnabled() {
        return scrollPane.isIconRowHeaderEnabled();
    }


    /**
     * Toggles bookmark on current line
     */
    @Override
    public void toggleBookmark() {
        Gutter gutter = scrollPane.getGutter();
        Element root = textComponent.getDocument().getDefaultRootElement();
        // The gutter toggles by zero-based line index, not by offset. A caret anywhere in the
        // third line gives index 2.
        int index = root.getElementIndex(textComponent.getCaretPosition());
        try {
            gutter.toggleBookmark(index);
        } catch (BadLocationException e) {
            // A rejected line index is only printed, and the caller sees no failure.
            e.printStackTrace();
        }
    }

    /**
     * Checks whether if there is previous bookmarks
     * @return the result of running the check
     */
    @Override
    public boolean hasPreviousBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();
        GutterIconInfo[] infoItems = gutter.getBookmarks();
        for (GutterIconInfo item : infoItems) {
            // The comparison is strict, so a bookmark exactly at the caret does not count as
            // previous.
            if (item.getMarkedOffset() < caretPos)
                return true;
        }
        return false;
    }

    /**
     * Moves caret to the previous bookmark
     */
    @Override
    public void previousBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();
        GutterIconInfo[] infoItems = gutter.getBookmarks();
        // Scanning from the end finds the nearest bookmark before the caret, provided the gutter
        // returns bookmarks in ascending offset order. With bookmarks at 10, 40 and 70 and the
        // caret at 40, the caret moves to 10. With none before it, the caret stays put.
        for (int index = infoItems.length - 1; index >= 0; --index) {
            if (infoItems[index].getMarkedOffset() < caretPos) {
                textComponent.setCaretPosition(infoItems[index].getMarkedOffset());
                break;
            }
        }
    }

    /**
     * Checks whether if there is next bookmarks
     * @return the result of running the check
     */
    @Override
    public boolean hasNextBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();
        GutterIconInfo[] infoItems = gutter.getBookmarks();
        for (GutterIconInfo item : infoItems) {
            // The comparison is strict, so a bookmark exactly at the caret does not count as next.
            if (item.getMarkedOffset() > caretPos)
                return true;
        }
        return false;
    }

    /**
     * Moves caret to the next bookmark
     */
    @Override
    public void nextBookmark() {
        Gutter gutter = scrollPane.getGutter();
        int caretPos = textComponent.getCaretPosition();
        GutterIconInfo[] infoItems = gutter.getBookmarks();
        // Under the same ordering, the first match is the nearest bookmark after the caret. With
        // bookmarks at 10, 40 and 70 and the caret at 40, the caret moves to 70.
        for (int index = 0; index < infoItems.length; ++index) {
            if (infoItems[index].getMarkedOffset() > caretPos) {
                textComponent.setCaretPosition(infoItems[index].getMarkedOffset());
                break;
            }
        }
    }

    /**
     * Checks whether if there is bookmark at current position
     * @return the result of running the check
     */
    @Override
    public boolean canRemoveBookmark() {
        Element root = textComponent.getDocument().getDefaultRootElement();
        // The line's end offset lies one past its line break, so the half-open range covers the
        // whole line. A line whose text runs from 20 to 33 with its break at 34 has start 20 and
        // end 35, and bookmarks at 20 through 34 match.
        Element curLine = root.getElement(
                root.getElementIndex(
                        textComponent.getCaretPosition()));
        int startLine = curLine.getStartOffset();
        int endLine = curLine.getEndOffset();
        GutterIconInfo[] infoItems = scrollPane.getGutter().getBookmarks();

        for (int index = 0; index < infoItems.length; ++index)
            if (infoItems[index].getMarkedOffset() >= startLine &&
                infoItems[index].getMarkedOffset() < endLine)
                    return true;

        return false;
    }

    /**
     * Tries to remove bookmark at current position
     */
    @Override
    public void removeBookmark() {
        // The check makes this remove-only, because toggling an unmarked line would add a
        // bookmark.
        if (canRemoveBookmark())
            toggleBookmark();
    }

    /**
     * Allows user to set name for added bookmark
     */
    @Override
    public void addNamedBookmark() {
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
        dialogPanel.add(new JLabel("Enter the name of bookmark"));
        dialogPanel.add(Box.createVerticalStrut(5));
        JTextField nameField = new JTextField(20);
        dialogPanel.add(nameField);

        int result = JOptionPane.showConfirmDialog(
                this,
                dialogPanel,
                "Bookmark name",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE
        );

        // Only the Yes answer changes bookmarks.
        if (result != JOptionPane.YES_OPTION)
            return;

        // Remove bookmark to remove previous marker
        removeBookmark();

        Gutter gutter = scrollPane.getGutter();
        try {
            // The named icon is placed at the caret offset, not at the line start. An empty name
            // field gives an empty tooltip, which getNamedBookmarks treats as unnamed.
            gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(),
                                         bookmarkIcon, nameField.getText());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether bookmarks exist in document
     * @return the result of running the check
     */
    @Override
    public boolean canRemoveAllBookmarks() {
        Gutter gutter = scrollPane.getGutter();
        // A null array and an empty one both mean there is nothing to remove.
        return gutter.getBookmarks() != null && gutter.getBookmarks().length > 0;
    }

    /**
     * Removes all bookmarks from document
     */
    @Override
    public void removeAllBookmarks() {
        if (!canRemoveAllBookmarks())
            return;
        Gutter gutter = scrollPane.getGutter();
        // Clears every tracking icon in the gutter, both toggled and named ones.
        gutter.removeAllTrackingIcons();
    }

    /**
     * Fetches all bookmarks
     * @return the list of bookmarks
     */
    @Override
    public ArrayList<BookmarkInformation> getBookmarks() {
        ArrayList<BookmarkInformation> infoItems = new ArrayList<>();
        // The tooltip becomes the name and the marked offset becomes the position. The list is new
        // on each call, so callers may change it without touching the gutter.
        GutterIconInfo[] bookmarks = scrollPane.getGutter().getBookmarks();
        for (GutterIconInfo bookmark : bookmarks) {
            infoItems.add(
                    new BookmarkInformation(
                            bookmark.getToolTip(),
                            bookmark.getMarkedOffset()
                    ));
        }
        return infoItems;
    }

    /**
     * Checks whether bookmarks exist in document
     * @return the result of running the check
     */
    @Override
    public boolean hasBookmarks() {
        return getBookmarks().size() > 0;
    }

    /**
     * Fetches all named bookmarks
     * @return the list of named bookmarks
     */
    @Override
    public ArrayList<BookmarkInformation> getNamedBookmarks() {
        // This works on the fresh list from getBookmarks, so removing entries here leaves the
        // gutter's bookmarks untouched.
        ArrayList<BookmarkInformation> infoItems = getBookmarks();
        Iterator<BookmarkInformation> itr = infoItems.iterator();
        while (itr.hasNext()) {
            BookmarkInformation item = itr.next();
            // A null tooltip and an empty one both count as unnamed, while a name made only of
            // spaces is kept.
            if (item.getName() == null || item.getName().equals(""))
                itr.remove();
        }
        return infoItems;
    }

    /**
     * Checks whether named bookmarks exist in document
     * @return the result of running the check
     */
    @Override
    public boolean hasNamedBookmarks() {
        return getNamedBookmarks().size() > 0;
    }

    /**
     * Sets bookmarks to document
     * @param infoItems list of information about bookmark items
     */
    @Override
    public void setBookmarks(ArrayList<BookmarkInformation> infoItems) {
        // A null list leaves the bookmarks unchanged. Existing bookmarks are not cleared before
        // adding.
        if (infoItems == null)
            return;

        try {
            Gutter gutter = scrollPane.getGutter();
            // Positions are document offsets and must lie within the current text. The first
            // rejected position ends the loop, and the items after it are not added.
            for (BookmarkInformation info : infoItems)
                gutter.addOffsetTrackingIcon(info.getPosition(), bookmarkIcon,
                        info.getName());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the adapted text editor
     * @return text editor instance
     */
    @Override
    public TextEditor getTextEditor() {
        return textEditor;
    }
}
