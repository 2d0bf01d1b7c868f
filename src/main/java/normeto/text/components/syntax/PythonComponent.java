/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Python style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Python text component.
 */
public class PythonComponent extends SyntaxTextComponent {

	public PythonComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_PYTHON);
	}
}
