package normeto.multitext;

/**
 * What happened to the editors of a MultiTextComponent.
 */
public enum EditorChangeEventType {
	SELECTED, CLOSED, REPLACED, ADDED
}
