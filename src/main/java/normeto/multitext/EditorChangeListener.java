package normeto.multitext;

/**
 * Notified when an editor of a MultiTextComponent is selected, closed, replaced or added.
 */
public interface EditorChangeListener {

	public void editorChanged(EditorChangeEvent event);
}
