/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's C# style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * CSharp text component.
 */
public class CSharpComponent extends SyntaxTextComponent {

	public CSharpComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_CSHARP);
	}
}
