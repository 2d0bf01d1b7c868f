/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Groovy style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Groovy text component.
 */
public class GroovyComponent extends SyntaxTextComponent {

	public GroovyComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_GROOVY);
	}
}
