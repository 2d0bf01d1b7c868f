/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Delphi style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Pascal text component.
 */
public class PascalComponent extends SyntaxTextComponent {

	public PascalComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_DELPHI);
	}
}
