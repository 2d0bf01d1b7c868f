/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's DTD style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * DTD text component.
 */
public class DTDComponent extends SyntaxTextComponent {

	public DTDComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_DTD);
	}
}
