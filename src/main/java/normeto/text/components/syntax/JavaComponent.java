/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Java style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Java text component.
 */
public class JavaComponent extends SyntaxTextComponent {

	public JavaComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_JAVA);
	}
}
