/*
 * Wraps a PerlComponent editor in an RTextScrollPane that has line numbers, a bookmark gutter and
 * an error strip. It exposes line-number and bookmark operations through the TextEditorAdapter and
 * BookmarkSupport contracts. The constructor creates every part once and keeps it in fields; later
 * methods reach the bookmarks through the scroll pane's gutter. Caret offsets drive navigation,
 * while toggling and removal act on the caret's whole line. Bookmarks are exported as
 * BookmarkInformation name-and-offset records and restored through setBookmarks, and the
 * TextEditor offers .pl, .perl and .pm files.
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
import normeto.text.components.syntax.PerlComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * An adapter class for PerlComponent class.
 * 
 * @see TextEditorAdapter
 * @see PerlComponent 
 */
public class PerlEditorAdapter extends TextEditorAdapter implements BookmarkSupport {
    /**
     * The single text area shared by the scroll pane, the error strip, the TextEditor and every
     * caret or bookmark lookup below.
     */
    private PerlComponent textComponent = null;
    private TextEditor textEditor = null;
    /**
     * Its gutter is the only store of bookmarks; each method fetches the gutter from it again
     * rather than holding a copy.
     */
    private RTextScrollPane sp;
    /**
     * Used both as the gutter's toggle icon and for named bookmarks, so the two kinds share one
     * look.
     */
    private ImageIcon bookmarkIcon = null;

    public PerlEditorAdapter() {
        textComponent = new PerlComponent();
        textComponent.setUndoable(true);
        
        textEditor = new TextEditor(textComponent);
        // Accept-all is kept, so files outside the three Perl extensions set below can still be
        // opened.
        textEditor.setAcceptAllFileFilterUsed(true);

        // Passing true shows line numbers from the start.
        sp = new RTextScrollPane(textComponent, true);
        Gutter gutter = sp.getGutter();
        gutter.setBookmarkingEnabled(true);

        // Looked up on the classpath by path, so the image has to be packaged under this exact
        // name.
        URL url = getClass().getClassLoader().getResource("normeto/assets/bookmark.png");
        bookmarkIcon = new ImageIcon(url);
        gutter.setBookmarkIcon(bookmarkIcon);

        setLayout(new BorderLayout());
        add(sp,BorderLayout.CENTER);
        // The error strip, bound to the same component, is placed on the trailing side of the
        // scroll pane.
        add(new ErrorStrip(textComponent), BorderLayout.LINE_END);
        
        textEditor.setFileFilter(new FileNameExtensionFilter("Perl Source Files (*.pl, *.perl, *.pm)", "pl", "perl", "pm"));
    }

    @Override
    public void setLineNumbersEnabled(boolean value) {
        sp.setLineNumbersEnabled(value);
    }

    @Override
    public boolean isLineNumbersEnabled() {
        return sp.getLineNumbersEnabled();
    }

    @Override
    public void setBookmarksEnabled(boolean value) {
        // Turns the icon column that displays bookmarks on or off.
        sp.setIconRowHeaderEnabled(value);
    }

    @Override
    public boolean isBookmarksEnabled() {
        return sp.isIconRowHeaderEnabled();
    }

    @Override
    public void toggleBookmark() {
        Gutter gutter = sp.getGutter();
        Element element = textComponent.getDocument().getDefaultRootElement();
        int line = element.getElementIndex(textComponent.getCaretPosition());

        try {
            gutter.toggleBookmark(line);
        } catch (BadLocationException e1) {
            // A bad location is only printed, so the gutter stays unchanged.
            e1.printStackTrace();
        }
    }

    @Override
    public boolean hasPreviousBookmark() {
        Gutter gutter = sp.getGutter();
        int position = textComponent.getCaretPosition();
        GutterIconInfo[] icons = gutter.getBookmarks();

        // Any bookmark with a smaller offset than the caret counts; one at the caret offset is
        // neither before nor after it.
        for (GutterIconInfo icon : icons) {
            if (icon.getMarkedOffset() < position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void previousBookmark() {
        Gutter gutter = sp.getGutter();
        int position = textComponent.getCaretPosition();
        GutterIconInfo[] icons = gutter.getBookmarks();

        // Walking backwards returns the nearest earlier bookmark when the gutter lists them in
        // ascending offset order: bookmarks at 10, 40 and 70 with the caret at 50 send it to 40.
        // With nothing earlier, the caret stays put.
        for (int i = icons.length - 1; i >= 0; i--) {
            if (icons[i].getMarkedOffset() < position) {
                textComponent.setCaretPosition(icons[i].getMarkedOffset());
                return;
            }
        }
    }

    @Override
    public boolean hasNextBookmark() {
        Gutter gutter = sp.getGutter();
        int position = textComponent.getCaretPosition();
        GutterIconInfo[] icons = gutter.getBookmarks();

        // Same test as hasPreviousBookmark, with the comparison reversed to strictly greater
        // offsets.
        for (GutterIconInfo icon : icons) {
            if (icon.getMarkedOffset() > position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void nextBookmark() {
        Gutter gutter = sp.getGutter();
        int position = textComponent.getCaretPosition();
        GutterIconInfo[] icons = gutter.getBookmarks();

        // The first bookmark past the caret wins: bookmarks at 10, 40 and 70 with the caret at 40
        // send it to 70.
        for (int i = 0; i < icons.length; i++) {
            if (icons[i].getMarkedOffset() > position) {
                textComponent.setCaretPosition(icons[i].getMarkedOffset());
                return;
            }
        }
    }

    @Override
    public boolean canRemoveBookmark() {
        Element root = textComponent.getDocument().getDefaultRootElement();
        // The check covers the caret's whole line, and the end offset is exclusive: on a line
        // spanning 11 to 31, a bookmark at 11 counts while the caret is at 25.
        Element line = root.getElement(root.getElementIndex(textComponent.getCaretPosition()));
        int start = line.getStartOffset();
        int end = line.getEndOffset();
        
        GutterIconInfo[] icons = sp.getGutter().getBookmarks();
        for (int i = 0; i < icons.length; i++) {
            if (icons[i].getMarkedOffset()  >= start && icons[i].getMarkedOffset() < end) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void removeBookmark() {
        // The guard keeps removeBookmark from turning into an add on a line without a bookmark.
        if (canRemoveBookmark()) {
            toggleBookmark();
        }
    }

    @Override
    public void addNamedBookmark() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel("Enter the name of bookmark"));
        panel.add(Box.createVerticalStrut(5));
        JTextField field = new JTextField(20);
        panel.add(field);
        // Cancelling, choosing No or closing the dialog returns before anything changes.
        if (JOptionPane.showConfirmDialog(this, panel, "Bookmark name", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        // Removing first ensures the caret's line ends up with the named bookmark only, not two
        // icons.
        removeBookmark();
        Gutter gutter = sp.getGutter();

        try {
            // The name is stored as the icon's tooltip and read back by getBookmarks. It is
            // anchored at the caret offset, and an empty name is allowed here but hidden by
            // getNamedBookmarks.
            gutter.addOffsetTrackingIcon(textComponent.getCaretPosition(), bookmarkIcon, field.getText());
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean canRemoveAllBookmarks() {
        Gutter gutter = sp.getGutter();
        // A null array and a zero-length one both mean there is nothing to remove.
        if (gutter.getBookmarks() == null || gutter.getBookmarks().length <= 0) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void removeAllBookmarks() {
        if (!canRemoveAllBookmarks()) {
            return;
        }
        Gutter gutter = sp.getGutter();
        // Removes all tracking icons from the gutter, bookmarks among them.
        gutter.removeAllTrackingIcons();
    }

    @Override
    public ArrayList<BookmarkInformation> getBookmarks() {
        ArrayList<BookmarkInformation> bookmarks = new ArrayList<BookmarkInformation>();
        // Built anew each call from the gutter's icons, mapping tooltip to name and marked offset
        // to position, so edits to the returned list do not reach the gutter.
        for (GutterIconInfo bookmark: sp.getGutter().getBookmarks()) {
            bookmarks.add(new BookmarkInformation(bookmark.getToolTip(), bookmark.getMarkedOffset()));
        }
        return bookmarks;
    }

    @Override
    public boolean hasBookmarks() {
        return getBookmarks().size() > 0;
    }

    @Override
    public ArrayList<BookmarkInformation> getNamedBookmarks() {
        ArrayList<BookmarkInformation> bookmarks = getBookmarks();
        // Entries with a null or empty name are removed through the iterator, which is what keeps
        // the in-place removal valid.
        for (Iterator<BookmarkInformation> i = bookmarks.iterator(); i.hasNext();) {
            BookmarkInformation bookmark = i.next();
            if (bookmark.getName() == null || bookmark.getName().equals("")) {
                i.remove();
            }
        }
       return bookmarks;
    }

    @Override
    public boolean hasNamedBookmarks() {
        return getNamedBookmarks().size() > 0;
    }

    @Override
    public void setBookmarks(ArrayList<BookmarkInformation> bookmarks) {
        // A null list leaves the gutter as it is.
        if(bookmarks == null) {
            return;
        }

        try {
            Gutter gutter = sp.getGutter();
            // Adds on top of any bookmarks already present; positions must lie inside the current
            // text.
            for (BookmarkInformation bookmark : bookmarks) {
                gutter.addOffsetTrackingIcon(bookmark.getPosition(), bookmarkIcon, bookmark.getName());
            }
        } catch (BadLocationException e) {
            // The first bad position stops the loop: earlier bookmarks remain and the rest are not
            // added.
            e.printStackTrace();
        }
    }

    @Override
    public TextEditor getTextEditor() {
        
        // This TextEditor wraps the same component and carries the Perl file filter from the
        // constructor.
        return textEditor;
    }
}
