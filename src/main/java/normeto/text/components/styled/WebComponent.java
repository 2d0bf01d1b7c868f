/*
 * Gives the shared styled text component an HTML editor kit, so its content is handled as HTML.
 */
package normeto.text.components.styled;

import javax.swing.text.html.HTMLEditorKit;

public class WebComponent extends StyledTextComponent {
    private HTMLEditorKit editorKit = null;

    public WebComponent() {
        super();

        editorKit = new HTMLEditorKit();
        setEditorKit(editorKit);
    }
}
