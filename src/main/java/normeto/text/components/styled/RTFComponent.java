/*
 * Gives the shared styled text component an RTF editor kit, so its content is read and written as
 * RTF.
 */
package normeto.text.components.styled;

import javax.swing.text.rtf.RTFEditorKit;

public class RTFComponent extends StyledTextComponent {
    private RTFEditorKit editorKit = null;

    public RTFComponent() {
        super();

        editorKit = new RTFEditorKit();
        setEditorKit(editorKit);
    }
}
