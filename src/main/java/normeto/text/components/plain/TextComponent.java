package normeto.text.components.plain;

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

import javax.swing.JEditorPane;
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

public class TextComponent extends JEditorPane implements ITextComponent {

	// undo stuff
	private UndoManager undoManager = null; // undo support
	private Stack<CompoundEdit> edits = null; // for compound edits
	private int numberOfCurrentEdit = 0; // The number of current edit. In roder to make changed and revert working,
	// we in crement this variable as soon as a new edit is added. We decrement
	// it when an edit is undone, and increment it when that edit is redone.
	// There is one case when this variable is not correct: if the limit is not
	// -1, and a discard occurs (because we reached the limit), then there's the
	// risk that this variable has value 0, event if a change occured (the limit
	// was reached and an old edit was discardet). But this is not our case, since
	// we want unlimited edits

	private JPopupMenu popupMenu = null;

	private boolean undoable = true;

	private ArrayList<ReadModeListener> readModeListeners = new ArrayList<ReadModeListener>();

	// construction

	public TextComponent() {
		super();

		// create undo manager
		undoManager = new UndoManager();
		undoManager.setLimit(-1); // undlimited

		// create undoable edits stack
		edits = new Stack<CompoundEdit>();

		// listen for the DocumentEvents
		getDocument().addUndoableEditListener(undoableEditListener);

		// listen for the popup trigger event
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// The menu opens only on a right-button release. After setPopupMenu(null), no menu
				// is shown.
				if (popupMenu != null && e.getButton() == MouseEvent.BUTTON3) {
					// show popup
					popupMenu.show(TextComponent.this, e.getX(), e.getY());
				}
			}
		});

		// enable checking spelling
		SpellChecker.register(this, false, false, false, SpellingOptionsChooser.isAutoSpellingMode());

		// create default popup menu
		createDefaultPopupMenu();
	}

	protected void createDefaultPopupMenu() {
		final JMenuItem pmiUndo = new JMenuItem("Undo");
		final JMenuItem pmiRedo = new JMenuItem("Redo");
		final JMenuItem pmiCut = new JMenuItem("Cut");
		final JMenuItem pmiCopy = new JMenuItem("Copy");
		final JMenuItem pmiPaste = new JMenuItem("Paste");
		final JMenuItem pmiClear = new JMenuItem("Clear");
		final JMenu menu = SpellChecker.createCheckerMenu();
		final JMenu languagesMenu = SpellChecker.createLanguagesMenu();
		final JMenuItem pmiSelectAll = new JMenuItem("Select all");
		final JMenuItem pmiDeselect = new JMenuItem("Deselect");

		// create pamu
		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// disable/enable menu itms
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

		// add menu items
		popupMenu.add(pmiUndo);
		popupMenu.add(pmiRedo);
		popupMenu.addSeparator();
		popupMenu.add(pmiCut);
		popupMenu.add(pmiCopy);
		popupMenu.add(pmiPaste);
		popupMenu.add(pmiClear);
		popupMenu.addSeparator();
		popupMenu.add(menu);
		popupMenu.add(languagesMenu);
		popupMenu.addSeparator();
		popupMenu.add(pmiSelectAll);
		popupMenu.add(pmiDeselect);

		// set items mnemonics
		pmiUndo.setMnemonic(KeyEvent.VK_U);
		pmiRedo.setMnemonic(KeyEvent.VK_R);
		pmiCut.setMnemonic(KeyEvent.VK_C);
		pmiCopy.setMnemonic(KeyEvent.VK_O);
		pmiPaste.setMnemonic(KeyEvent.VK_P);
		pmiClear.setMnemonic(KeyEvent.VK_L);
		menu.setMnemonic(KeyEvent.VK_H);
		languagesMenu.setMnemonic(KeyEvent.VK_N);
		pmiSelectAll.setMnemonic(KeyEvent.VK_S);
		pmiDeselect.setMnemonic(KeyEvent.VK_D);

		// set items accelerators
		pmiUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		pmiRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		pmiCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
		pmiCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		pmiPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
		pmiClear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		pmiSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
		pmiDeselect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

		// set actions
		final ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A single listener serves all items and dispatches on the identity of the event
				// source, so any new item must be added both here and in the registrations below.
				if (event.getSource() == pmiUndo) {
					undo();
				}
				else if (event.getSource() == pmiRedo) {
					redo();
				}
				else if (event.getSource() == pmiCut) {
					cut();
				}
				else if (event.getSource() == pmiCopy) {
					copy();
				}
				else if (event.getSource() == pmiPaste) {
					paste();
				}
				else if (event.getSource() == pmiClear) {
					clear();
				}
				else if (event.getSource() == pmiSelectAll) {
					selectAll();
				}
				else if (event.getSource() == pmiDeselect) {
					deselect();
				}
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

	// property

	@Override
	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	/** Sets the content of this text view. It discards all old edits, and listen to the
	content to record possible edits. */
	@Override
	public void setDocument(Document document) {
		// The super call must come first so that the new document is the one that gets the
		// listener. Edits recorded against the previous document are then discarded by reset.
		super.setDocument(document);

		// listen for the DocumentEvents
		document.addUndoableEditListener(undoableEditListener);

		// remove old edits
		reset(true);

		// enable editing modality
		setReadOnlyMode(false);

		// save memory
		System.gc();
	}

	@Override
	public boolean canSelectAll() {
		// Select all is offered only when there is text, it is not already fully selected, and the
		// editor is editable.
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
		if (!isTextSelected()) {
			return false;
		}
		else {
			// A selection covers all the text only when it starts at 0 and spans the full document
			// length. For example, in a 10-character document, start 0 and length 10 qualifies,
			// while start 1 and length 9 does not.
			return getSelectionStart() == 0 && getSelectionLength() == getDocument().getLength();
		}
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

	/** Sets if the undo mechanism is enabled or not. */
	@Override
	public void setUndoable(boolean undoable) {
		this.undoable = undoable;
	}

	/** Returns true if the undo mechanism is enabled. */
	@Override
	public boolean isUndoable() {
		return undoable;
	}

	/** Returns true if the text has changed (an not reverted). */
	@Override
	public boolean isTextChanged() {
		return numberOfCurrentEdit != 0;
	}

	/** Returns true if the undo mechanism is enabled and changes has been done. */
	@Override
	public boolean canRevert() {
		return undoable && isTextChanged() && !isReadOnlyMode();
	}

	/** Returns true if the text system is undoable, if there is something to be
	undone, and if we are not in read-only mode. */
	@Override
	public boolean canUndo() {
		return undoable && undoManager.canUndo() && !isReadOnlyMode();
	}

	/** Returns true if the text system is undoable, if there is something to be redone,
	and if we are not in read-only mode. */
	@Override
	public boolean canRedo() {
		return undoable && undoManager.canRedo() && !isReadOnlyMode();
	}

	/** Undoes last edit. */
	@Override
	public void undo() {
		if (canUndo()) {
			undoManager.undo();
			// The counter only moves when an undo actually happened, which keeps it in step with
			// the undo manager.
			numberOfCurrentEdit--;
		}
	}

	/** Redoes next edit. */
	@Override
	public void redo() {
		if (canRedo()) {
			undoManager.redo();
			numberOfCurrentEdit++;
		}
	}

	/** Returns true if the undo state is working temporarily on compound edit. */
	@Override
	public boolean isEditBegun() {
		return !edits.isEmpty();
	}

	/** Start merging all text changes into a single undo/redo event unit.
	Must be ended with a call to {@link #endEdit()}. They can be nested. */
	@Override
	public void beginEdit() {
		// With undo disabled nothing is pushed, so isEditBegun stays false and the listener counts
		// each change on its own.
		if (!undoable) {
			return;
		}

		// start compound edit
		CompoundEdit edit = new CompoundEdit();

		// add edit to stack
		edits.push(edit);
	}

	/** Stops merging all text changes into a single undo/redo event unit. Must be
	called after calling {@link #beginEdit()}. They can be nested. */
	@Override
	public void endEdit() {
		if (undoable) {
			// An endEdit with no matching beginEdit returns without touching the counter.
			if (!isEditBegun()) {
				return;
			}

			// remove edit from stack
			CompoundEdit edit = edits.pop();
			// A nested group is folded into its enclosing group, and only the outermost one
			// reaches the undo manager, so the whole group is undone or redone as a single step.
			if (isEditBegun()) {
				edits.peek().addEdit(edit);
			}
			else {
				// if this is the last edit, add it to the undo
				undoManager.addEdit(edit);
				// The outermost group is one undo step, counted when it holds a change. With undo
				// disabled, the listener has counted each change already.
				if (edit.isSignificant()) {
					numberOfCurrentEdit++;
				}
			}

			// end
			edit.end();
		}
	}

	/** Undoes all changes. */
	@Override
	public void revert() {
		if (!canRevert()) {
			return;
		}

		try {
			// This relies on the counter matching the number of recorded steps. If an undo throws,
			// the loop stops and the text is left partly reverted, with the counter still
			// non-zero. Steps undone past the last reset are redone.
			while (numberOfCurrentEdit > 0) {
				undoManager.undo();
				numberOfCurrentEdit--;
			}
			while (numberOfCurrentEdit < 0 && undoManager.canRedo()) {
				undoManager.redo();
				numberOfCurrentEdit++;
			}
		}
		catch (CannotUndoException exc) {
			exc.printStackTrace();
		}

	}

	/** Resets the edit counter and, if requested, discards all recorded edits. */
	@Override
	public void reset(boolean discardEdits) {
		// discard all edits registered by the undo manager (it is thus no more
		// possible to undo them afterwards)
		if (discardEdits) {
			// Both fields are assigned only in the constructor body, so reset must tolerate being
			// reached while they are still null.
			if (undoManager != null) {
				undoManager.discardAllEdits();
			}
			if (edits != null) {
				edits.clear();
			}
		}
		// reset number of edit
		numberOfCurrentEdit = 0;
	}

	/**
	 * Listener used to record the undoable events.
	 */
	private UndoableEditListener undoableEditListener = new UndoableEditListener() {
		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			// While a group is open, the change is not counted here. endEdit counts the group when
			// it closes.
			if (isEditBegun()) {
				if (undoable) { // add only if allowed by user
					(edits.peek()).addEdit(e.getEdit());
				}
			}
			else {
				if (undoable) { // add only if allowed by user
					undoManager.addEdit(e.getEdit());
				}
				// increment edits counter
				numberOfCurrentEdit++;
			}
		}
	};

	// cut/copy/paste

	/** Return true if Clipboard contains text. In some systems, this can raise an
	IllegalStateException. */
	@Override
	public boolean isClipboardContainText() throws IllegalStateException {
		// look in all available flavors
		DataFlavor[] flavors = getToolkit().getSystemClipboard().getAvailableDataFlavors();
		for (int k = 0, kLen = flavors.length; k < kLen; k++) {
			if (flavors[k].isFlavorTextType()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void cut() {
		// call super implementation
		if (canCut()) {
			super.cut();
		}
	}

	@Override
	public void copy() {
		// call super implementation
		if (canCopy()) {
			super.copy();
		}
	}

	@Override
	public void paste() {
		// call super implementation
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
			// If the clipboard cannot be queried, Paste is left enabled, and paste() will then
			// attempt the operation. This branch also skips the read-only check.
			return true;
		}
	}

	/** Returns true if something is selected. */
	@Override
	public boolean canClear() {
		return isTextSelected() && !isReadOnlyMode();
	}

	/** Removes the selected text. */
	@Override
	public void clear() {
		if (!canClear()) {
			return;
		}

		int start = getSelectionStart();
		int end = getSelectionEnd();

		try {
			// The removal goes through the document, so the undo listener records it like any
			// typed change.
			getDocument().remove(start, end - start);
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/** Returns true the text has selected. */
	@Override
	public boolean canDeselect() {
		return isTextSelected();
	}

	/** Deselect any selection. */
	@Override
	public void deselect() {
		// The caret collapses at the end of the former selection rather than at its start.
		int end = getSelectionEnd();
		select(end, end);
	}

	/** Returns true if this editor has been set read-only. */
	@Override
	public boolean isReadOnlyMode() {
		return !isEditable();
	}

	/** Sets this editor as read-only. The user can't edit any text belonging to the
	text area. */
	@Override
	public void setReadOnlyMode(boolean value) {
		// An empty text cannot be made read-only, but it can always leave read-only mode, so
		// setting an empty document forces edit mode.
		if (value && !canToggleReadOnlyMode()) {
			return;
		}
		setEditable(!value);
		// fire event
		fireReadModeChanged();
	}

	/** Toggles editor modality. */
	@Override
	public void toggleReadOnlyMode() {
		if (canToggleReadOnlyMode()) {
			setEditable(!isEditable());
			// fire event
			fireReadModeChanged();
		}
	}

	/** Returns true if the text is not empty. */
	@Override
	public boolean canToggleReadOnlyMode() {
		return !isTextEmpty();
	}

	/** Dispatch the read-mode changed event. */
	protected void fireReadModeChanged() {
		// notify listeners
		if (readModeListeners == null || readModeListeners.size() == 0) {
			return;
		}

		// create event
		ReadModeEvent event = new ReadModeEvent(this);
		for (ReadModeListener listener : readModeListeners) {
			listener.readModeChanged(event);
		}
	}

	// listeners

	/** Adds a listener that will be notified when the read-only mode changes. */
	@Override
	public void addReadModeListener(ReadModeListener listener) {
		readModeListeners.add(listener);
	}

	/** Removes a previously attached listener. */
	@Override
	public void removeReadModeListener(ReadModeListener listener) {
		readModeListeners.remove(listener);
	}
}
