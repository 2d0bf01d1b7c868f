/*
 * Declares the editing contract shared by the editor's text components: selection queries, undo
 * and redo with grouped edits, revert and reset, clipboard actions, and a read-only mode. State
 * changes to read-only mode are announced to registered ReadModeListener objects. As in the
 * plain-text interface, canX queries let callers check an action before invoking it.
 */
package normeto.text;

import javax.swing.JPopupMenu;

public interface ITextComponent {

    public void setPopupMenu(final JPopupMenu menu);

    public boolean canSelectAll();

    public boolean canPrint();

    public boolean isTextEmpty();

    public boolean isAllTextSelected();

    public boolean isTextSelected();

    public int getSelectionLength();

    public void setUndoable(final boolean state);

    public boolean isUndoable();

    public boolean isTextChanged();

    public boolean canRevert();

    public boolean canUndo();

    public boolean canRedo();

    public void undo();

    public void redo();

    public boolean isEditBegun();

    /**
     * beginEdit and endEdit bracket a group of changes; isEditBegun reports whether a group is
     * open.
     */
    public void beginEdit();

    public void endEdit();

    public void revert();

    public void reset(final boolean useUndo);

    /**
     * Callers must handle IllegalStateException when the clipboard cannot be read.
     */
    public boolean isClipboardContainText() throws IllegalStateException;

    public boolean canCut();

    public boolean canCopy();

    public boolean canPaste();

    public boolean canClear();

    public void clear();

    public boolean canDeselect();

    public void deselect();

    public boolean isReadOnlyMode();

    public void setReadOnlyMode(final boolean state);

    public void toggleReadOnlyMode();

    public boolean canToggleReadOnlyMode();

    public void addReadModeListener(final ReadModeListener listener);

    public void removeReadModeListener(final ReadModeListener listener);
}
