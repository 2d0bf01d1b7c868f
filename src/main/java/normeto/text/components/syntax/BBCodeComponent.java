/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's BBCode style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * BBCode text component.
 */
public class BBCodeComponent extends SyntaxTextComponent {

	public BBCodeComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_BBCODE);
	}
}
