/*
 * Callback notified with a ReadModeEvent when read-only mode changes.
 */
package normeto.text;

public interface ReadModeListener {
    public void readModeChanged(final ReadModeEvent event);
}
