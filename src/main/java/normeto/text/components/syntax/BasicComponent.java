/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Visual Basic style; nothing else.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Basic text component.
 */
public class BasicComponent extends SyntaxTextComponent {

	public BasicComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_VISUAL_BASIC);
	}
}
