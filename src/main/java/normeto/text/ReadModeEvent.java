/*
 * Tells a ReadModeListener which text component changed its read-only mode.
 */
package normeto.text;

public class ReadModeEvent {

    private ITextComponent textComponent = null;

    public ReadModeEvent(final ITextComponent textComponent) {
        super();
        this.textComponent = textComponent;
    }

    public ITextComponent getSource() {
        return this.textComponent;
    }
}
