/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's NSIS style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * NSIS text component.
 */
public class NSISComponent extends SyntaxTextComponent {

	public NSISComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_NSIS);
	}
}
