/*
 * Holds the syntax-view settings of a MultiTextComponent as a Serializable snapshot. These are
 * seven display toggles, a theme file path and the bookmark table. buildProperties copies the
 * toggles and theme from the component's MultiTextOptions and takes the bookmark table from the
 * component itself. establishProperties writes them back through the same two objects. A snapshot
 * built from defaults restores every toggle as on, the bundled theme path and an empty bookmark
 * table.
 */
package normeto.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import normeto.multitext.BookmarkInformation;
import normeto.multitext.MultiTextComponent;
import normeto.multitext.MultiTextOptions;

public class SyntaxOptions implements Serializable {
    
    private boolean m_isLineNumbersShowed = true;
    private boolean m_isBookmarksEnabled = true;
    private boolean m_isCodeFoldingEnabled = true;
    private boolean m_isCurrentLineHighlighted = true;
    private boolean m_isBracketMatchingAnimated = true;
    private boolean m_isOccurrencesMarked = true;
    private boolean m_isTabLinesPainted = true;
    /**
     * Default theme given as a resource-style path; it is passed as-is to
     * MultiTextOptions.setTheme on restore.
     */
    private String m_themeFileName = "normeto/assets/black.xml";
    /**
     * Maps a string key to that key's list of bookmarks; starts empty so a fresh snapshot restores
     * no bookmarks.
     */
    private Hashtable<String, ArrayList<BookmarkInformation>> m_bookmarks =
        new Hashtable<String, ArrayList<BookmarkInformation>>();

    public SyntaxOptions() {
        super();
    }

    public void buildProperties(final MultiTextComponent multiText) {
        final MultiTextOptions options = multiText.getMultiTextOptions();
        this.m_isLineNumbersShowed = options.isLineNumbersShowed();
        this.m_isBookmarksEnabled = options.isBookmarksEnabled();
        this.m_isCodeFoldingEnabled = options.isCodeFoldingEnabled();
        this.m_isCurrentLineHighlighted = options.isCurrentLineHighlighted();
        this.m_isBracketMatchingAnimated = options.isBracketMatchingAnimated();
        this.m_isOccurrencesMarked = options.isOccurrencesMarked();
        this.m_isTabLinesPainted = options.isTabLinesPainted();
        this.m_themeFileName = options.getThemeFileName();
        // Stores whatever table the component returns, replacing the default empty one.
        this.m_bookmarks = multiText.getBookmarks();
    }
    
    /**
     * The theme is applied before the individual toggles; bookmarks are handed back to the
     * component last.
     */
    public void establishProperties(final MultiTextComponent multiText) {
        final MultiTextOptions options = multiText.getMultiTextOptions();
        options.setTheme(m_themeFileName);
        options.setLineNumbersShowed(m_isLineNumbersShowed);
        options.setBookmarksEnabled(m_isBookmarksEnabled);
        options.setCodeFoldingEnabled(m_isCodeFoldingEnabled);
        options.setCurrentLineHighlighted(m_isCurrentLineHighlighted);
        options.setBracketMatchingAnimated(m_isBracketMatchingAnimated);
        options.setOccurrencesMarked(m_isOccurrencesMarked);
        options.setTabLinesPainted(m_isTabLinesPainted);
        multiText.setBookmarks(m_bookmarks);
    }
}
