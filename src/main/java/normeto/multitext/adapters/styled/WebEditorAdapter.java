/*
 * Builds a panel around an undoable WebComponent. A TextEditor bound to it offers only the
 * .htm/.html filter, and a scroll pane showing the component fills the panel. getTextEditor
 * returns that single editor, created once in the constructor.
 */
package normeto.multitext.adapters.styled;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import normeto.multitext.TextEditorAdapter;
import normeto.text.TextEditor;
import normeto.text.components.styled.WebComponent;

/**
 * Adapter for web page editors.
 */
public class WebEditorAdapter extends TextEditorAdapter {
	private WebComponent textComponent = null;
	private TextEditor textEditor = null;
	private JScrollPane component = null;

	public WebEditorAdapter() {
		textComponent = new WebComponent();
		textComponent.setUndoable(true);

		textEditor = new TextEditor(textComponent);
		// With the accept-all filter off, the web page filter is the only one offered.
		textEditor.setAcceptAllFileFilterUsed(false);
		textEditor.setFileFilter(new FileNameExtensionFilter(
				"Web Pages (*.htm, *.html)", "htm", "html"));

		this.component = new JScrollPane();
		this.component.setViewportView(textComponent);

		setLayout(new BorderLayout());
		add(this.component, BorderLayout.CENTER);
	}

	@Override
	public TextEditor getTextEditor() {
		return this.textEditor;
	}
}
