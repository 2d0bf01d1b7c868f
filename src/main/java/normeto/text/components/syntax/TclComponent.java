/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Tcl style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Tcl text component.
 */
public class TclComponent extends SyntaxTextComponent {

	public TclComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_TCL);
	}
}
