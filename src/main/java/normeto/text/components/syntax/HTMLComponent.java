/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's HTML style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * HTML text component.
 */
public class HTMLComponent extends SyntaxTextComponent {

	public HTMLComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_HTML);
	}
}
