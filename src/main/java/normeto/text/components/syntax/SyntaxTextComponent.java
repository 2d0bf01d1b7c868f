/*
 * Extends RSyntaxTextArea with the ITextComponent contract. It adds a change counter, an unbounded
 * UndoManager, a stack of compound edits for grouped changes, a read-only mode with listeners, and
 * clipboard actions that check their guards first. The document listener sends each undoable edit
 * either into the open group or straight to the manager. undo, redo, endEdit and revert keep
 * numberOfCurrentEdit in step with the manager, so isTextChanged reports whether the net count of
 * steps since the last reset is nonzero. setDocument moves the listener to the new document and
 * wipes the history. The popup menu asks the can* methods for each item's state every time it
 * opens.
 */
package normeto.text.components.syntax;

import io.github.geniot.jortho.SpellChecker;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import normeto.dialogs.SpellingOptionsChooser;
import normeto.text.ITextComponent;
import normeto.text.ReadModeEvent;
import normeto.text.ReadModeListener;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Syntax highlighting text area. Undo, redo, grouped edits, revert and read-only mode work as in
 * TextComponent: the text counts as changed while edits made since the last reset are not undone.
 */
public class SyntaxTextComponent extends RSyntaxTextArea implements ITextComponent {

	/**
	 * Holds ungrouped edits and closed outermost groups, one undo step each.
	 */
	private UndoManager undoManager = null;
	/**
	 * Holds the open groups, innermost on top; the stack is nonempty while beginEdit calls
	 * outnumber endEdit calls.
	 */
	private Stack<CompoundEdit> edits = null;
	/**
	 * Net steps since the last reset: plus one per ungrouped edit, significant outermost group or
	 * redo, minus one per undo. Example: two typed edits give 2, one undo gives 1, reset(false)
	 * gives 0, and another undo gives -1; revert then redoes once, back to 0.
	 */
	private int numberOfCurrentEdit = 0;
	/**
	 * When false, edits are still counted but not recorded, so isTextChanged turns true while undo
	 * and revert stay unavailable.
	 */
	private boolean undoable = true;
	private ArrayList<ReadModeListener> readModeListeners = new ArrayList<ReadModeListener>();

	/**
	 * Records the undoable edits; a change made inside a group is counted when the group ends.
	 */
	private UndoableEditListener undoableEditListener = new UndoableEditListener() {
		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			// Inside a group the edit joins the innermost group and is not counted here; endEdit
			// counts the whole group once.
			if (isEditBegun()) {
				if (undoable) {
					edits.peek().addEdit(e.getEdit());
				}
			}
			else {
				if (undoable) {
					undoManager.addEdit(e.getEdit());
				}
				// Counted even when not undoable, so the changed flag still works.
				numberOfCurrentEdit++;
			}
		}
	};

	public SyntaxTextComponent() {
		this(SyntaxConstants.SYNTAX_STYLE_NONE);
	}

	public SyntaxTextComponent(String syntaxStyle) {
		super();
		undoManager = new UndoManager();
		// A negative limit tells UndoManager to keep every edit.
		undoManager.setLimit(-1);
		edits = new Stack<CompoundEdit>();
		// Attached here because the setDocument override skipped it while the superclass
		// constructor ran, before this field was set.
		getDocument().addUndoableEditListener(undoableEditListener);
		setSyntaxEditingStyle(syntaxStyle);

		// enable checking spelling
		SpellChecker.register(this, false, false, false, SpellingOptionsChooser.isAutoSpellingMode());
	}

	/**
	 * The default popup menu, shown by RTextArea on the popup trigger.
	 */
	@Override
	protected JPopupMenu createPopupMenu() {
		final JMenuItem pmiUndo = new JMenuItem("Undo");
		final JMenuItem pmiRedo = new JMenuItem("Redo");
		final JMenuItem pmiCut = new JMenuItem("Cut");
		final JMenuItem pmiCopy = new JMenuItem("Copy");
		final JMenuItem pmiPaste = new JMenuItem("Paste");
		final JMenuItem pmiClear = new JMenuItem("Clear");
		final JMenu checkerMenu = SpellChecker.createCheckerMenu();
		final JMenu languagesMenu = SpellChecker.createLanguagesMenu();
		final JMenuItem pmiSelectAll = new JMenuItem("Select all");
		final JMenuItem pmiDeselect = new JMenuItem("Deselect");

		JPopupMenu menu = new JPopupMenu();
		// Each item's enabled state is recomputed from the can* checks every time the menu opens,
		// so it matches the current selection, clipboard and mode.
		menu.addPopupMenuListener(new PopupMenuListener() {
			@Override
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

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		menu.add(pmiUndo);
		menu.add(pmiRedo);
		menu.addSeparator();
		menu.add(pmiCut);
		menu.add(pmiCopy);
		menu.add(pmiPaste);
		menu.add(pmiClear);
		menu.addSeparator();
		menu.add(checkerMenu);
		menu.add(languagesMenu);
		menu.addSeparator();
		menu.add(pmiSelectAll);
		menu.add(pmiDeselect);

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

		pmiUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
		pmiRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
		pmiCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
		pmiCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
		pmiPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
		pmiClear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		pmiSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
		pmiDeselect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

		// One listener dispatches by source identity; undo, redo, cut, copy, paste and clear each
		// re-check their own guard before acting.
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == pmiUndo) undo();
				else if (e.getSource() == pmiRedo) redo();
				else if (e.getSource() == pmiCut) cut();
				else if (e.getSource() == pmiCopy) copy();
				else if (e.getSource() == pmiPaste) paste();
				else if (e.getSource() == pmiClear) clear();
				else if (e.getSource() == pmiSelectAll) selectAll();
				else if (e.getSource() == pmiDeselect) deselect();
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
		return menu;
	}

	/**
	 * The popup's items set their own enabled state when it opens.
	 */
	@Override
	protected void configurePopupMenu(JPopupMenu popupMenu) {
	}

	/**
	 * Sets the content and discards the old edits. Setting the same document again, as TextEditor
	 * does to repaint, keeps a single listener on it.
	 */
	@Override
	public void setDocument(Document document) {
		// The RTextArea constructor sets the first document before the fields exist.
		if (undoableEditListener != null) {
			// Detaching from the outgoing document stops its edits from reaching this history.
			getDocument().removeUndoableEditListener(undoableEditListener);
		}
		super.setDocument(document);
		if (undoableEditListener != null) {
			document.addUndoableEditListener(undoableEditListener);
			// History of the old text cannot apply to the new one, so all edits and open groups
			// are dropped and the counter is zeroed; the new text also starts out editable.
			reset(true);
			setReadOnlyMode(false);
		}
	}

	@Override
	public boolean canSelectAll() {
		return !isTextEmpty() && !isAllTextSelected() && !isReadOnlyMode();
	}

	@Override
	public boolean canPrint() {
		return !isTextEmpty();
	}

	@Override
	public boolean isTextEmpty() {
		return getDocument().getLength() == 0;
	}

	@Override
	public boolean isAllTextSelected() {
		// With an empty document nothing is selected, so this is false even though start and
		// length would both be 0.
		return isTextSelected() && getSelectionStart() == 0 && getSelectionLength() == getDocument().getLength();
	}

	@Override
	public boolean isTextSelected() {
		return getSelectionStart() != getSelectionEnd();
	}

	@Override
	public int getSelectionLength() {
		return getSelectionEnd() - getSelectionStart();
	}

	// undo/redo

	@Override
	public void setUndoable(boolean undoable) {
		this.undoable = undoable;
	}

	@Override
	public boolean isUndoable() {
		return undoable;
	}

	@Override
	public boolean isTextChanged() {
		// A negative count, from undoing past the reset point, also counts as changed.
		return numberOfCurrentEdit != 0;
	}

	@Override
	public boolean canRevert() {
		return undoable && isTextChanged() && !isReadOnlyMode();
	}

	@Override
	public boolean canUndo() {
		return undoable && undoManager != null && undoManager.canUndo() && !isReadOnlyMode();
	}

	@Override
	public boolean canRedo() {
		return undoable && undoManager != null && undoManager.canRedo() && !isReadOnlyMode();
	}

	@Override
	public void undo() {
		if (canUndo()) {
			undoManager.undo();
			// An outermost group sits in the manager as one edit, so undoing it lowers the count
			// by exactly one.
			numberOfCurrentEdit--;
		}
	}

	@Override
	public void redo() {
		if (canRedo()) {
			undoManager.redo();
			numberOfCurrentEdit++;
		}
	}

	/** The editor's own undo and redo keys go through this component's history. */
	@Override
	public void undoLastAction() {
		undo();
	}

	@Override
	public void redoLastAction() {
		redo();
	}

	@Override
	public boolean isEditBegun() {
		return !edits.isEmpty();
	}

	@Override
	public void beginEdit() {
		// No group is opened, so edits reach the listener one by one and are each counted there.
		if (!undoable) {
			return;
		}
		edits.push(new CompoundEdit());
	}

	/**
	 * A nested group folds into its enclosing one; the outermost group is one undo step and one
	 * change.
	 */
	@Override
	public void endEdit() {
		if (!isEditBegun()) {
			return;
		}
		CompoundEdit edit = edits.pop();
		if (isEditBegun()) {
			// Example: begin, begin, type, end, end. The inner group folds into the outer one
			// without counting; the outer group then reaches the manager as a single step and adds
			// one.
			edits.peek().addEdit(edit);
		}
		else {
			undoManager.addEdit(edit);
			// an empty group is no undo step
			if (edit.isSignificant()) {
				numberOfCurrentEdit++;
			}
		}
		// end() closes the group: a CompoundEdit still in progress cannot be undone and would
		// absorb the next edit added after it in the manager.
		edit.end();
	}

	@Override
	public void revert() {
		if (!canRevert()) {
			return;
		}
		try {
			// steps undone past the last reset are redone
			while (numberOfCurrentEdit > 0) {
				undoManager.undo();
				numberOfCurrentEdit--;
			}
			// Stops when the manager has nothing left to redo, leaving the count where it reached.
			while (numberOfCurrentEdit < 0 && undoManager.canRedo()) {
				undoManager.redo();
				numberOfCurrentEdit++;
			}
		}
		catch (CannotUndoException exc) {
			// The count keeps the value reached before the failure.
			exc.printStackTrace();
		}
	}

	@Override
	public void reset(boolean discardEdits) {
		if (discardEdits) {
			if (undoManager != null) {
				undoManager.discardAllEdits();
			}
			if (edits != null) {
				edits.clear();
			}
		}
		// With discardEdits false only the reference point moves, and the history stays undoable
		// beyond it.
		numberOfCurrentEdit = 0;
	}

	// cut/copy/paste

	@Override
	public boolean isClipboardContainText() throws IllegalStateException {
		// True as soon as any available flavor is a text type; an unavailable clipboard throws
		// IllegalStateException to the caller.
		for (DataFlavor flavor : getToolkit().getSystemClipboard().getAvailableDataFlavors()) {
			if (flavor.isFlavorTextType()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void cut() {
		if (canCut()) {
			super.cut();
		}
	}

	@Override
	public void copy() {
		if (canCopy()) {
			super.copy();
		}
	}

	@Override
	public void paste() {
		if (canPaste()) {
			super.paste();
		}
	}

	@Override
	public boolean canCut() {
		return isTextSelected() && !isReadOnlyMode();
	}

	@Override
	public boolean canCopy() {
		return isTextSelected() && !isReadOnlyMode();
	}

	@Override
	public boolean canPaste() {
		try {
			return isClipboardContainText() && !isReadOnlyMode();
		}
		catch (IllegalStateException e) {
			// An unreadable clipboard leaves paste enabled, whatever the mode.
			return true;
		}
	}

	@Override
	public boolean canClear() {
		return isTextSelected() && !isReadOnlyMode();
	}

	@Override
	public void clear() {
		if (!canClear()) {
			return;
		}
		try {
			// Removing through the document fires an undoable edit, so a clear is recorded and
			// counted like typing.
			getDocument().remove(getSelectionStart(), getSelectionLength());
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canDeselect() {
		return isTextSelected();
	}

	@Override
	public void deselect() {
		int end = getSelectionEnd();
		// Collapses the selection to a caret at its end.
		select(end, end);
	}

	// read-only mode

	@Override
	public boolean isReadOnlyMode() {
		return !isEditable();
	}

	@Override
	public void setReadOnlyMode(boolean value) {
		// An empty text cannot be made read-only, but it can always leave read-only mode.
		if (value && !canToggleReadOnlyMode()) {
			return;
		}
		setEditable(!value);
		// Listeners are told on every accepted call, even when the mode does not change, as on
		// each setDocument.
		fireReadModeChanged();
	}

	@Override
	public void toggleReadOnlyMode() {
		// Passing isEditable means an editable text becomes read-only, and the reverse.
		setReadOnlyMode(isEditable());
	}

	@Override
	public boolean canToggleReadOnlyMode() {
		return !isTextEmpty();
	}

	protected void fireReadModeChanged() {
		ReadModeEvent event = new ReadModeEvent(this);
		for (ReadModeListener listener : readModeListeners) {
			// Listeners run in the order they were added; one added twice is called twice.
			listener.readModeChanged(event);
		}
	}

	@Override
	public void addReadModeListener(ReadModeListener listener) {
		readModeListeners.add(listener);
	}

	@Override
	public void removeReadModeListener(ReadModeListener listener) {
		readModeListeners.remove(listener);
	}
}
