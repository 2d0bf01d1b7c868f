/*
 * Value handed to EditorChangeListener.editorChanged, naming the MultiTextComponent that fired it,
 * the editor involved and which EditorChangeEventType occurred. Only the constructor sets the
 * three fields, and no setters exist.
 */
package normeto.multitext;

import normeto.text.TextEditor;

/**
 * Carries the component, its current editor and the kind of change.
 */
public class EditorChangeEvent {

	private MultiTextComponent source = null;
	private TextEditor textEditor = null;
	private EditorChangeEventType type = null;

	public EditorChangeEvent(MultiTextComponent source, TextEditor textEditor, EditorChangeEventType type) {
		this.source = source;
		this.textEditor = textEditor;
		this.type = type;
	}

	public MultiTextComponent getSource() {
		return source;
	}

	public TextEditor getTextEditor() {
		return textEditor;
	}

	public EditorChangeEventType getType() {
		return type;
	}
}
