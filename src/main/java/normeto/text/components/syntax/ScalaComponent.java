/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Scala style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Scala text component.
 */
public class ScalaComponent extends SyntaxTextComponent {

	public ScalaComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_SCALA);
	}
}
