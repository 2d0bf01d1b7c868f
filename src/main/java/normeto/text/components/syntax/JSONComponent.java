/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's JSON style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * JSON text component.
 */
public class JSONComponent extends SyntaxTextComponent {

	public JSONComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_JSON);
	}
}
