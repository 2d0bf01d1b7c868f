/*
 * Sets up a SyntaxTextComponent with RSyntaxTextArea's Lua style; nothing else added.
 */
package normeto.text.components.syntax;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Lua text component.
 */
public class LuaComponent extends SyntaxTextComponent {

	public LuaComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_LUA);
	}
}
