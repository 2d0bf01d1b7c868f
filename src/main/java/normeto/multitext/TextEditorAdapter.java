package normeto.multitext;

import javax.swing.JPanel;

import normeto.text.TextEditor;

/**
 * A panel holding one text editor, as it is shown in a MultiTextComponent.
 */
public abstract class TextEditorAdapter extends JPanel {

	public abstract TextEditor getTextEditor();
}
