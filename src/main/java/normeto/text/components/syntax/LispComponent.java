/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Lisp style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Lisp text component.
 */
public class LispComponent extends SyntaxTextComponent {

	public LispComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_LISP);
	}
}
