/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's SQL style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * SQL text component.
 */
public class SQLComponent extends SyntaxTextComponent {

	public SQLComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_SQL);
	}
}
