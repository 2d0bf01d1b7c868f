/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Ruby style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Ruby text component.
 */
public class RubyComponent extends SyntaxTextComponent {

	public RubyComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_RUBY);
	}
}
