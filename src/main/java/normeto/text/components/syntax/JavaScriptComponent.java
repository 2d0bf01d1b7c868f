/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's JavaScript style and adds nothing else.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * JavaScript text component.
 */
public class JavaScriptComponent extends SyntaxTextComponent {

	public JavaScriptComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_JAVASCRIPT);
	}
}
