/*
 * Builds an undoable RTF text component that starts with black-on-white character colors, places
 * it in a scroll pane that fills the panel, and gives file handling to the TextEditor created
 * around it, with an .rtf file filter.
 */
package normeto.multitext.adapters.styled;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import normeto.multitext.TextEditorAdapter;
import normeto.text.TextEditor;
import normeto.text.components.styled.RTFComponent;

public class RTFEditorAdapter extends TextEditorAdapter {
	private RTFComponent textComponent = null;
	private TextEditor textEditor = null;
	private JScrollPane component = null;

	public RTFEditorAdapter() {
		textComponent = new RTFComponent();
		textComponent.setUndoable(true);

		// Only foreground and background are set here, so new text gets black-on-white colors and
		// no other character attribute is touched by this step.
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setForeground(attrs, Color.BLACK);
		StyleConstants.setBackground(attrs, Color.WHITE);
		textComponent.setCharacterAttributes(attrs, false);

		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(false);
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Rich Text Format (RTF)", "rtf"));

		this.component = new JScrollPane();
		// The text component is the viewport view, so it scrolls inside the pane, which is added
		// at CENTER to fill the adapter.
		this.component.setViewportView(textComponent);

		setLayout(new BorderLayout());
		add(this.component, BorderLayout.CENTER);
	}

	@Override
	public TextEditor getTextEditor() {
		return this.textEditor;
	}
}
