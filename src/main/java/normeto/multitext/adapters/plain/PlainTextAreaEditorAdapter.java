/*
 * Builds a panel around an undoable PlainTextArea. A TextEditor bound to that area offers a .txt
 * filter next to the accept-all filter, and a scroll pane showing the area fills the panel.
 * getTextEditor returns that single editor, created once in the constructor.
 */
package normeto.multitext.adapters.plain;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import normeto.multitext.TextEditorAdapter;
import normeto.text.TextEditor;
import normeto.text.components.plain.PlainTextArea;

/**
 * Adapter for plain text area editors.
 */
public class PlainTextAreaEditorAdapter extends TextEditorAdapter {
	private PlainTextArea textComponent = null;
	private TextEditor textEditor = null;
	private JScrollPane component = null;

	public PlainTextAreaEditorAdapter() {
		textComponent = new PlainTextArea();
		textComponent.setUndoable(true);

		// The editor gets the same area that the scroll pane shows below.
		textEditor = new TextEditor(textComponent);
		textEditor.setAcceptAllFileFilterUsed(true);
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Text Files (*.txt)", "txt"));

		this.component = new JScrollPane();
		this.component.setViewportView(textComponent);

		// BorderLayout CENTER makes the scroll pane take the whole panel.
		setLayout(new BorderLayout());
		add(this.component, BorderLayout.CENTER);
	}

	@Override
	public TextEditor getTextEditor() {
		return this.textEditor;
	}
}
