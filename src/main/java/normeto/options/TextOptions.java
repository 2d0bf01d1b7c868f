/*
 * Captures text appearance and editing settings as a Serializable snapshot and reapplies them to
 * either a MultiTextComponent (through its MultiTextOptions) or a single PlainTextArea. Restoring
 * skips a null font or colour, a tab size of zero or less, and a negative margin, leaving the
 * target's current value in place. The margin is kept as one number: on capture from a text area
 * it comes from the left inset, and on restore it is used for all four sides. The per-tab
 * read-only array is carried only by the MultiTextComponent overloads.
 */
package normeto.options;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.Serializable;

import normeto.multitext.MultiTextComponent;
import normeto.multitext.MultiTextOptions;
import normeto.text.components.plain.PlainTextArea;

public class TextOptions implements Serializable {
    
    /**
     * Defaults: a 14-point plain monospace font with light grey (191,191,191) text on black.
     */
    private Font m_font = new Font("Courier 10 Pitch", Font.PLAIN, 14);
    private Color m_foreground = new Color(0xBF, 0xBF, 0xBF);
    private Color m_background = Color.BLACK;
    private int m_tabSize = 4;
    private int m_margin = 10;
    private boolean m_lineWrap = false;
    private boolean m_wrapStyleWord = true;
    private boolean m_isAutoIndentMode = true;
    private boolean m_isReadOnlyMode = false;
    /**
     * Null until captured from a MultiTextComponent; the PlainTextArea overloads never read or
     * write it.
     */
    private boolean[] m_readOnlyModes = null;

    public TextOptions() {
        super();
    }

    public void buildProperties(final MultiTextComponent multiText) {
        final MultiTextOptions options = multiText.getMultiTextOptions();
        this.m_font = options.getFont();
        this.m_foreground = options.getForeground();
        this.m_background = options.getBackground();
        this.m_tabSize = options.getTabSize();
        this.m_margin = options.getMargin();
        this.m_lineWrap = options.getLineWrap();
        this.m_wrapStyleWord = options.getWrapStyleWord();
        this.m_isAutoIndentMode = options.isAutoIndentMode();
        this.m_isReadOnlyMode = multiText.isReadOnlyMode();
        this.m_readOnlyModes = multiText.getReadOnlyModes();
    }

    public void buildProperties(final PlainTextArea textArea) {
        this.m_font = textArea.getFont();
        this.m_foreground = textArea.getForeground();
        this.m_background = textArea.getBackground();
        this.m_tabSize = textArea.getTabSize();
        // Only the left inset is kept; for example, insets (5, 10, 5, 10) are saved as 10 and
        // later restored as (10, 10, 10, 10).
        this.m_margin = textArea.getMargin().left;
        this.m_lineWrap = textArea.getLineWrap();
        this.m_wrapStyleWord = textArea.getWrapStyleWord();
        this.m_isAutoIndentMode = textArea.isAutoIndentMode();
        this.m_isReadOnlyMode = textArea.isReadOnlyMode();
    }
    
    public void establishProperties(final MultiTextComponent multiText) {
        final MultiTextOptions options = multiText.getMultiTextOptions();
        if (m_foreground != null) options.setForeground(m_foreground);
        if (m_background != null) options.setBackground(m_background);
        if (m_font != null) options.setFont(m_font);
        // A tab size of 0 or a negative value is ignored so the target keeps its current tab size.
        if (m_tabSize > 0) options.setTabSize(m_tabSize);
        if (m_margin >= 0) options.setMargin(m_margin);
        options.setLineWrap(m_lineWrap);
        options.setWrapStyleWord(m_wrapStyleWord);
        options.setAutoIndentMode(m_isAutoIndentMode);
        // Sets the global read-only flag, then the per-tab array, which may be null when the
        // snapshot came from a PlainTextArea.
        multiText.setReadOnlyMode(m_isReadOnlyMode);
        multiText.setReadOnlyModes(m_readOnlyModes);
    }

    public void establishProperties(final PlainTextArea textArea) {
        if (m_foreground != null) textArea.setForeground(m_foreground);
        if (m_background != null) textArea.setBackground(m_background);
        if (m_font != null) textArea.setFont(m_font);
        if (m_tabSize > 0) textArea.setTabSize(m_tabSize);
        // One margin value becomes equal insets on every side.
        if (m_margin >= 0) textArea.setMargin(new Insets(m_margin, m_margin, m_margin, m_margin));
        textArea.setLineWrap(m_lineWrap);
        textArea.setWrapStyleWord(m_wrapStyleWord);
        textArea.setAutoIndentMode(m_isAutoIndentMode);
        textArea.setReadOnlyMode(m_isReadOnlyMode);
    }
}
