/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Unix shell style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Shell text component.
 */
public class ShellComponent extends SyntaxTextComponent {

	public ShellComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_UNIX_SHELL);
	}
}
