/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Clojure style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Clojure text component.
 */
public class ClojureComponent extends SyntaxTextComponent {

	public ClojureComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_CLOJURE);
	}
}
