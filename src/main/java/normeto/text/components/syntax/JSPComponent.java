/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's JSP style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * JSP text component.
 */
public class JSPComponent extends SyntaxTextComponent {

	public JSPComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_JSP);
	}
}
