/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Perl style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Perl text component.
 */
public class PerlComponent extends SyntaxTextComponent {

	public PerlComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_PERL);
	}
}
