/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's C style; nothing else.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * C text component.
 */
public class CComponent extends SyntaxTextComponent {

	public CComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_C);
	}
}
