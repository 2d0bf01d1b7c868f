/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's properties-file style and adds nothing
 * else.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Properties text component.
 */
public class PropertiesComponent extends SyntaxTextComponent {

	public PropertiesComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_PROPERTIES_FILE);
	}
}
