/*
 * Kinds of file operation reported by FileChangeEvent to listeners.
 */
package normeto.text;

public enum FileChangeEventType {
    OPENING, SAVING, CLEARING, RESTORING, RELOADING, REMOVING, RENAMING, MOVING, COPING
}
