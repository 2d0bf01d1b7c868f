/*
 * Carries the editor that raised a file change and the kind of change to
 * FileChangeListener.fileChanged.
 */
package normeto.text;

public class FileChangeEvent {

    private TextEditor source = null;
    private FileChangeEventType type = null;
    
    public FileChangeEvent(final TextEditor source, final FileChangeEventType type) {
        super();
        this.source = source;
        this.type = type;
    }
    
    public TextEditor getSource() {
        return this.source;
    }
    
    public FileChangeEventType getType() {
        return this.type;
    }
}
