/*
 * Callback receiving a FileChangeEvent for an editor's file operation.
 */
package normeto.text;

public interface FileChangeListener {
    public void fileChanged(final FileChangeEvent event);
}
