/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's ActionScript style and adds nothing else.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * ActionScript text component.
 */
public class ActionScriptComponent extends SyntaxTextComponent {

	public ActionScriptComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_ACTIONSCRIPT);
	}
}
