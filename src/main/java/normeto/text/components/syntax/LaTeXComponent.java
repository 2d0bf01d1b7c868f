/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's LaTeX style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * LaTeX text component.
 */
public class LaTeXComponent extends SyntaxTextComponent {

	public LaTeXComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_LATEX);
	}
}
