/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's MXML style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * MXML text component.
 */
public class MXMLComponent extends SyntaxTextComponent {

	public MXMLComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_MXML);
	}
}
