/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Fortran style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Fortran text component.
 */
public class FortranComponent extends SyntaxTextComponent {

	public FortranComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_FORTRAN);
	}
}
