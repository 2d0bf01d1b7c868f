/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's makefile style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Make text component.
 */
public class MakeComponent extends SyntaxTextComponent {

	public MakeComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_MAKEFILE);
	}
}
