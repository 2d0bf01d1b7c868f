/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Windows batch style; nothing else.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Batch text component.
 */
public class BatchComponent extends SyntaxTextComponent {

	public BatchComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_WINDOWS_BATCH);
	}
}
