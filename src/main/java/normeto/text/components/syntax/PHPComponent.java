/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's PHP style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * PHP text component.
 */
public class PHPComponent extends SyntaxTextComponent {

	public PHPComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_PHP);
	}
}
