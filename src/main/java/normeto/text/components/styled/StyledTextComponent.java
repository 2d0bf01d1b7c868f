/*
 * Extends a Swing text pane with grouped undo and redo, a change counter, a read-only mode with
 * listeners, and a right-click menu of edit commands. Document changes reach undoableEditListener,
 * which either adds them to the innermost group opened by beginEdit or records them in the undo
 * manager and raises the counter. endEdit closes groups, undo and redo move the counter, revert
 * drives it back to zero and reset clears it. The popup's items are enabled from the matching can
 * checks each time it opens, and undo, redo, cut, copy, paste and clear repeat their check before
 * acting. Read-only mode is the pane's editable flag inverted, and each change made through
 * setReadOnlyMode or toggleReadOnlyMode notifies the registered listeners.
 */
package normeto.text.components.styled;

import io.github.geniot.jortho.SpellChecker;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import normeto.dialogs.SpellingOptionsChooser;
import normeto.text.ITextComponent;
import normeto.text.ReadModeEvent;
import normeto.text.ReadModeListener;

public class StyledTextComponent extends JTextPane implements ITextComponent {
    /**
     * Holds the undo history with no size limit, since the constructor sets the limit to -1;
     * grouped changes enter it only as whole groups from endEdit.
     */
    private UndoManager undoManager = null;
    /**
     * Open edit groups from beginEdit, innermost on top; while any is open, changes go into the
     * top group instead of the undo manager.
     */
    private Stack<CompoundEdit> edits = null;
    /**
     * Net number of undo steps since the last reset: changes and redos add one, undos subtract
     * one. Zero means unchanged, and it goes negative when undo runs past a reset(false).
     */
    private int numberOfCurrentEdit = 0;
    /**
     * Shown on a right-button release; setting it to null turns the menu off.
     */
    private JPopupMenu popupMenu = null;
    /**
     * When false, changes are still counted but not recorded, and beginEdit opens no group.
     */
    private boolean undoable = true;
    private ArrayList<ReadModeListener> readModeListeners = new ArrayList<>();

    /**
     * Routes each document change either into the innermost open group, which endEdit counts later
     * as one step, or straight into the undo manager with the counter raised by one.
     */
    private final UndoableEditListener undoableEditListener = new UndoableEditListener() {
        @Override
        public void undoableEditHappened(final UndoableEditEvent ue) {
            if (isEditBegun()) {
                if (undoable)
                    edits.peek().addEdit(ue.getEdit());
            } else {
                if (undoable)
                    undoManager.addEdit(ue.getEdit());

                // Counted even with undo disabled, so isTextChanged still reports edits that
                // cannot be undone.
                numberOfCurrentEdit++;
            }
        }
    };

    public StyledTextComponent() {
        super();

        undoManager = new UndoManager();
        // A negative limit lets the undo manager keep every edit.
        undoManager.setLimit(-1);
        edits = new Stack<>();

        // setDocument already ran during the superclass constructor, while this listener field was
        // still null, so the listener is attached to the current document here.
        getDocument().addUndoableEditListener(undoableEditListener);

        // Opens the popup at the pointer when the right button is released; other buttons, and a
        // null menu, do nothing.
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (popupMenu != null) {
                    if (e.getButton() == MouseEvent.BUTTON3)
                        popupMenu.show(StyledTextComponent.this, e.getX(), e.getY());
                }
            }
        });

        // Hooks the spell checker into this pane; its last flag is read from
        // SpellingOptionsChooser when the component is built.
        SpellChecker.register(this, false, false, false, SpellingOptionsChooser.isAutoSpellingMode());

        createDefaultPopupMenu();
    }

    /**
     * Builds the default right-click menu and stores it in popupMenu, replacing any menu set
     * before; setPopupMenu can swap in another later.
     */
    protected void createDefaultPopupMenu() {
        final JMenuItem pmiUndo = new JMenuItem("Undo");
        final JMenuItem pmiRedo = new JMenuItem("Redo");

        final JMenuItem pmiCut = new JMenuItem("Cut");
        final JMenuItem pmiCopy = new JMenuItem("Copy");
        final JMenuItem pmiPaste = new JMenuItem("Paste");
        final JMenuItem pmiClear = new JMenuItem("Clear");

        // The spell checker's submenus bring their own entries; the action listener below serves
        // only the plain items.
        final JMenu checkerMenu = SpellChecker.createCheckerMenu();
        final JMenu languagesMenu = SpellChecker.createLanguagesMenu();

        final JMenuItem pmiSelectAll = new JMenuItem("Select all");
        final JMenuItem pmiDeselect = new JMenuItem("Deselect");

        popupMenu = new JPopupMenu();
        // Enabled states are computed just before each showing, so they match the selection,
        // clipboard and undo state of that moment.
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                pmiUndo.setEnabled(canUndo());
                pmiRedo.setEnabled(canRedo());

                pmiCut.setEnabled(canCut());
                pmiCopy.setEnabled(canCopy());
                pmiPaste.setEnabled(canPaste());
                pmiClear.setEnabled(canClear());

                pmiSelectAll.setEnabled(canSelectAll());
                pmiDeselect.setEnabled(canDeselect());
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

            }

            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
        popupMenu.add(pmiUndo);
        popupMenu.add(pmiRedo);
        popupMenu.addSeparator();
        popupMenu.add(pmiCut);
        popupMenu.add(pmiCopy);
        popupMenu.add(pmiPaste);
        popupMenu.add(pmiClear);
        popupMenu.addSeparator();
        popupMenu.add(checkerMenu);
        popupMenu.add(languagesMenu);
        popupMenu.addSeparator();
        popupMenu.add(pmiSelectAll);
        popupMenu.add(pmiDeselect);

        // Mnemonics pick items by letter while the menu is open; Copy takes O because C already
        // belongs to Cut.
        pmiUndo.setMnemonic(KeyEvent.VK_U);
        pmiRedo.setMnemonic(KeyEvent.VK_R);
        pmiCut.setMnemonic(KeyEvent.VK_C);
        pmiCopy.setMnemonic(KeyEvent.VK_O);
        pmiPaste.setMnemonic(KeyEvent.VK_P);
        pmiClear.setMnemonic(KeyEvent.VK_L);
        checkerMenu.setMnemonic(KeyEvent.VK_H);
        languagesMenu.setMnemonic(KeyEvent.VK_N);
        pmiSelectAll.setMnemonic(KeyEvent.VK_S);
        pmiDeselect.setMnemonic(KeyEvent.VK_D);

        pmiUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        pmiRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
        pmiCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        pmiCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        pmiPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        pmiClear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        pmiSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        pmiDeselect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

        // One listener serves all eight plain items, telling them apart by event source; every
        // branch goes through this class's checked methods except selectAll, which comes from the
        // text component.
        final ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == pmiUndo)
                    undo();
                else if (e.getSource() == pmiRedo)
                    redo();
                else if (e.getSource() == pmiCut)
                    cut();
                else if (e.getSource() == pmiCopy)
                    copy();
                else if (e.getSource() == pmiPaste)
                    paste();
                else if (e.getSource() == pmiClear)
                    clear();
                else if (e.getSource() == pmiSelectAll)
                    selectAll();
                else if (e.getSource() == pmiDeselect)
                    deselect();
            }
        };
        pmiUndo.addActionListener(actionListener);
        pmiRedo.addActionListener(actionListener);
        pmiCut.addActionListener(actionListener);
        pmiCopy.addActionListener(actionListener);
        pmiPaste.addActionListener(actionListener);
        pmiClear.addActionListener(actionListener);
        pmiSelectAll.addActionListener(actionListener);
        pmiDeselect.addActionListener(actionListener);
    }

    /**
     * Without a selection the input attributes are returned, those the pane applies to newly typed
     * text; with a selection the pane's own answer is used.
     */
    public AttributeSet getCharacterAttributes() {
        if (isTextSelected())
            return super.getCharacterAttributes();
        else {
            return getInputAttributes();
        }
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    /**
     * Installing a document starts a fresh history: the listener goes onto it, the undo manager
     * and open groups are cleared and the counter is zeroed. setEditorKit installs a new document,
     * so the subclasses' kit changes pass through here too.
     */
    public void setDocument(Document document) {
        super.setDocument(document);

        document.addUndoableEditListener(undoableEditListener);

        reset(true);
        // This leaves read-only mode, also for an empty document.
        setReadOnlyMode(false);

        System.gc();
    }

    /**
     * Select all is offered only for a non-empty, editable text that is not already fully
     * selected.
     */
    public boolean canSelectAll() {
        return !isTextEmpty() && !isAllTextSelected() && !isReadOnlyMode();
    }

    public boolean canPrint() {
        return !isTextEmpty();
    }

    public boolean isTextEmpty() {
        return getDocument().getLength() == 0;
    }

    /**
     * For a 10-character document, a selection from 0 to 10 counts as all; 0 to 9 or 1 to 10 does
     * not.
     */
    public boolean isAllTextSelected() {
        if (!isTextSelected())
            return false;

        return (getSelectionStart() == 0 && getSelectionLength() == getDocument().getLength());
    }

    public boolean isTextSelected() {
        return getSelectionStart() != getSelectionEnd();
    }

    public int getSelectionLength() {
        return getSelectionEnd() - getSelectionStart();
    }

    public void setUndoable(boolean undoable) {
        this.undoable = undoable;
    }

    public boolean isUndoable() {
        return undoable;
    }

    /**
     * True after any net change since the last reset, including a negative count from undoing past
     * it.
     */
    public boolean isTextChanged() {
        return numberOfCurrentEdit != 0;
    }

    /**
     * Revert needs recorded history, so it is refused while undo is disabled even if changes were
     * counted.
     */
    public boolean canRevert() {
        return undoable && isTextChanged() && !isReadOnlyMode();
    }

    public boolean canUndo() {
        return undoable && undoManager.canUndo() && !isReadOnlyMode();
    }

    public boolean canRedo() {
        return undoable && undoManager.canRedo() && !isReadOnlyMode();
    }

    /**
     * Each successful undo lowers the counter: after two changes the count is 2, and one undo
     * leaves 1, so the text still reads as changed.
     */
    public void undo() {
        if (canUndo()) {
            undoManager.undo();
            numberOfCurrentEdit--;
        }
    }

    /**
     * Raises the counter to mirror undo, keeping isTextChanged in step with the history.
     */
    public void redo() {
        if (canRedo()) {
            undoManager.redo();
            numberOfCurrentEdit++;
        }
    }

    public boolean isEditBegun() {
        return !edits.isEmpty();
    }

    /**
     * Opens a nested group; each beginEdit needs a matching endEdit, or later changes keep piling
     * into the open group and never reach the undo manager.
     */
    public void beginEdit() {
        if (!undoable)
            return;

        edits.push(new CompoundEdit());
    }

    /**
     * A closed group is added to the enclosing group if one is open, otherwise to the undo
     * manager. The outermost group is one undo step, counted when it holds a change. With undo
     * disabled, the listener has counted each change already.
     */
    public void endEdit() {
        if (undoable) {
            if (!isEditBegun())
                return;

            final CompoundEdit edit = edits.pop();

            if (isEditBegun())
                edits.peek().addEdit(edit);
            else {
                undoManager.addEdit(edit);
                // A group holding no significant change, such as one closed with nothing typed,
                // adds no step. Example: begin, begin, three keystrokes, end, end gives one undo
                // step and a count of 1.
                if (edit.isSignificant())
                    numberOfCurrentEdit++;
            }

            // A CompoundEdit can be undone or redone only after end, and then acts as one unit.
            edit.end();
        }
    }

    /**
     * Undoes, or redoes steps undone past the last reset, until the counter is back at zero. If an
     * undo fails, the loop stops with the text still marked as changed.
     */
    public void revert() {
        if (!canRevert()) {
            return;
        }

        try {
            // Example: a count of 3 gives three undos; a count of -2, left by two undos after
            // reset(false), gives two redos.
            while (numberOfCurrentEdit > 0) {
                undoManager.undo();
                numberOfCurrentEdit--;
            }
            // Stops early if nothing is left to redo, leaving the count negative.
            while (numberOfCurrentEdit < 0 && undoManager.canRedo()) {
                undoManager.redo();
                numberOfCurrentEdit++;
            }
        } catch (CannotUndoException cue) {
            cue.printStackTrace();
        }
    }

    /**
     * With full set, the history and any open groups are dropped; otherwise only the counter goes
     * to zero, making the current text the unchanged baseline while undo and redo stay available.
     * The null checks cover the call from setDocument during the superclass constructor, before
     * the fields are assigned.
     */
    public void reset(boolean full) {
        if (full) {
            if (undoManager != null)
                undoManager.discardAllEdits();
            if (edits != null)
                edits.clear();
        }

        numberOfCurrentEdit = 0;
    }

    /**
     * True as soon as any flavor on the system clipboard is a text type. getAvailableDataFlavors
     * throws IllegalStateException while the clipboard is unavailable, and that reaches the
     * caller.
     */
    public boolean isClipboardContainText() throws IllegalStateException {
        final DataFlavor[] availableDataFlavors = getToolkit().getSystemClipboard().getAvailableDataFlavors();

        for (final DataFlavor flavor : availableDataFlavors) {
            if (flavor.isFlavorTextType())
                return true;
        }

        return false;
    }

    public void cut() {
        if (canCut())
            super.cut();
    }

    public void copy() {
        if (canCopy())
            super.copy();
    }

    public void paste() {
        if (canPaste())
            super.paste();
    }

    public boolean canCut() {
        return isTextSelected() && !isReadOnlyMode();
    }

    public boolean canCopy() {
        return isTextSelected() && !isReadOnlyMode();
    }

    /**
     * A clipboard that is unavailable at this moment does not disable paste; the paste itself is
     * left to try.
     */
    public boolean canPaste() {
        try {
            return isClipboardContainText() && !isReadOnlyMode();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    public boolean canClear() {
        return isTextSelected() && !isReadOnlyMode();
    }

    /**
     * Removes the selection straight from the document, so the removal reaches the undo listener
     * just as typing does. Example: a selection from 4 to 9 removes 5 characters starting at 4.
     */
    public void clear() {
        if (!canClear())
            return;

        final int start = getSelectionStart();
        final int end = getSelectionEnd();

        try {
            getDocument().remove(start, end - start);
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
    }

    public boolean canDeselect() {
        return isTextSelected();
    }

    /**
     * Collapses the selection onto its end, so the caret stays where the selection finished.
     */
    public void deselect() {
        final int pos = getSelectionEnd();
        select(pos, pos);
    }

    public boolean isReadOnlyMode() {
        return !isEditable();
    }

    public void setReadOnlyMode(boolean readOnly) {
        // An empty text cannot be made read-only, but it can always leave read-only mode.
        if (readOnly && !canToggleReadOnlyMode())
            return;

        // Listeners are notified even when the mode did not change, such as leaving read-only mode
        // while already editable.
        setEditable(!readOnly);
        fireReadModeChanged();
    }

    /**
     * Unlike setReadOnlyMode(false), toggling is refused on an empty text in either direction, so
     * an empty read-only text can only be freed through setReadOnlyMode.
     */
    public void toggleReadOnlyMode() {
        if (!canToggleReadOnlyMode())
            return;

        setEditable(!isEditable());
        fireReadModeChanged();
    }

    public boolean canToggleReadOnlyMode() {
        return !isTextEmpty();
    }

    /**
     * The null check covers the call through setDocument during the superclass constructor, before
     * the list exists; listeners are called in the order they were added.
     */
    protected void fireReadModeChanged() {
        if (readModeListeners == null || readModeListeners.size() == 0)
            return;

        final ReadModeEvent e = new ReadModeEvent(this);

        for (ReadModeListener rml : readModeListeners) {
            rml.readModeChanged(e);
        }
    }

    /**
     * A listener added twice is notified twice, and one remove takes out only one occurrence.
     */
    public void addReadModeListener(ReadModeListener listener) {
        readModeListeners.add(listener);
    }

    public void removeReadModeListener(ReadModeListener listener) {
        readModeListeners.remove(listener);
    }
}
