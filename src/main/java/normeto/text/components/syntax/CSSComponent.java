/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's CSS style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * CSS text component.
 */
public class CSSComponent extends SyntaxTextComponent {

	public CSSComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_CSS);
	}
}
