/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's x86 assembler style and adds nothing else.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Assembler text component.
 */
public class AssemblerComponent extends SyntaxTextComponent {

	public AssemblerComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_ASSEMBLER_X86);
	}
}
