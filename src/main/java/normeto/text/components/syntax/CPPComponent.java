/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's C++ style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * CPP text component.
 */
public class CPPComponent extends SyntaxTextComponent {

	public CPPComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS);
	}
}
