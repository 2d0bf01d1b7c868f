/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's SAS style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * SAS text component.
 */
public class SASComponent extends SyntaxTextComponent {

	public SASComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_SAS);
	}
}
