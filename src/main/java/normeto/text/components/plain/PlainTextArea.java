/*
 * Extends a Swing text area into a plain-text editor with grouped undo, a read-only mode, a
 * right-click menu, auto-indent on Enter and a large set of text transformations. Most actions
 * first check a matching can-method. They then read a range from the document, build the
 * replacement text and swap it in between beginEdit and endEdit, so the change undoes in one step.
 * Document edits reach undoableEditListener, which files them into the innermost open CompoundEdit
 * or straight into the UndoManager. It also keeps numberOfCurrentEdit, the counter behind
 * isTextChanged and revert. Line-range actions widen the selection to whole lines through the
 * document's root element.
 */
package normeto.text.components.plain;

import io.github.geniot.jortho.SpellChecker;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import normeto.dialogs.SpellingOptionsChooser;
import normeto.text.IPlainTextComponent;
import normeto.text.ITextComponent;
import normeto.text.ReadModeEvent;
import normeto.text.ReadModeListener;

public class PlainTextArea extends JTextArea implements ITextComponent, IPlainTextComponent 
{
	/**
	 * Order matters here: the undo manager and the group stack are created before the listener is
	 * registered, because the listener reads both on the first edit. After that come the key and
	 * mouse listeners, spell checking and the default popup menu, which setPopupMenu can later
	 * replace.
	 */
	public PlainTextArea()
	{
		super.setTabSize(4);

		undoManager = new UndoManager();
		// A negative limit leaves the UndoManager unbounded, so revert can walk back through the
		// whole history since the last reset.
		undoManager.setLimit(-1);
		edits = new Stack<CompoundEdit>();

		// The JTextArea constructor already passed its default document through the overridden
		// setDocument. That ran before this class's field initializers, when undoableEditListener
		// was still null, so the listener is attached here.
		getDocument().addUndoableEditListener(undoableEditListener);

		addKeyListener(startLineKeyListener);
		// Shows the current popup at the click point when the right button is released; with no
		// popup set, the click does nothing.
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) 
			{
				if ((popupMenu != null) && (evt.getButton() == MouseEvent.BUTTON3)) popupMenu.show(PlainTextArea.this, evt.getX(), evt.getY());
			}
		});

		// The last argument takes the auto-spelling setting as it stands when the component is
		// built.
		SpellChecker.register(this, false, false, false, SpellingOptionsChooser.isAutoSpellingMode());

		createDefaultPopupMenu();
	}

	/**
	 * Builds the default context menu: eight edit items plus the spell checker's checker and
	 * language submenus, in four groups split by separators. A PopupMenuListener recomputes each
	 * item's enabled state from the matching can-method just before the menu appears. One
	 * ActionListener serves all eight items and dispatches on the event source. Because this
	 * method is protected and called from the constructor, an override runs before the subclass's
	 * own fields are initialized.
	 */
	protected void createDefaultPopupMenu()
	{
		final JMenuItem pmiUndo = new JMenuItem("Undo");
		final JMenuItem pmiRedo = new JMenuItem("Redo");
		final JMenuItem pmiCut = new JMenuItem("Cut");
		final JMenuItem pmiCopy = new JMenuItem("Copy");
		final JMenuItem pmiPaste = new JMenuItem("Paste");
		final JMenuItem pmiClear = new JMenuItem("Clear");
		JMenu checkerMenu = SpellChecker.createCheckerMenu();
		JMenu languagesMenu = SpellChecker.createLanguagesMenu();
		final JMenuItem pmiSelectAll = new JMenuItem("Select all");
		final JMenuItem pmiDeselect = new JMenuItem("Deselect");

		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			// Runs each time the menu is shown, so the enabled states reflect the selection,
			// clipboard and undo history at that moment without other code keeping them in step.
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				pmiUndo.setEnabled(canUndo());
				pmiRedo.setEnabled(canRedo());
				pmiCut.setEnabled(canCut());
				pmiCopy.setEnabled(canCopy());
				pmiPaste.setEnabled(canPaste());
				pmiClear.setEnabled(canClear());
				pmiSelectAll.setEnabled(canSelectAll());
				pmiDeselect.setEnabled(canDeselect());
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuCanceled(PopupMenuEvent e) {}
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

		// Accelerators are set on the items, so each label shows its shortcut; Clear uses Delete
		// and Deselect uses Escape, both without a modifier.
		pmiUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
		pmiRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
		pmiCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
		pmiCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
		pmiPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
		pmiClear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		pmiSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
		pmiDeselect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

		// Items are matched by identity against the final locals captured above; a source not
		// listed here does nothing.
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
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
	}

	/**
	 * Replaces the menu the mouse handler shows, and the default menu built by the constructor is
	 * no longer referenced. Passing null turns off the right-click menu, since the handler checks
	 * for null.
	 */
	public void setPopupMenu(JPopupMenu popupMenu)
	{
		this.popupMenu = popupMenu;
	}

	/**
	 * Reads the tab size before the font change and writes it back afterwards, so setting a font
	 * leaves the tab width in characters as it was.
	 */
	public void setFont(Font font)
	{
		int currentTabSize = super.getTabSize();

		super.setFont(font);

		super.setTabSize(currentTabSize);
	}

	/**
	 * The foreground also colours the caret and the selection highlight. Because setBackground
	 * sets the selected text colour, a selection shows the two colours swapped: black text on
	 * white selects as white text on a black band.
	 */
	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		super.setCaretColor(fg);
		super.setSelectionColor(fg);
	}

	public void setBackground(Color bg)
	{
		super.setBackground(bg);
		super.setSelectedTextColor(bg);
	}

	/**
	 * JTextArea stores the tab size as a property of its document, so it is read from the outgoing
	 * document and written onto the new one.
	 */
	public void setDocument(Document document)
	{
		int currentTabSize = super.getTabSize();

		super.setDocument(document);

		super.setTabSize(currentTabSize);

		// Each document handed in gets the same listener, so its edits flow into the shared undo
		// state.
		document.addUndoableEditListener(undoableEditListener);

		// History is discarded because its edits refer to the previous document. The counter
		// starts again at zero, so the new text counts as unchanged.
		reset(true);

		// This leaves read-only mode, also for an empty document.
		setReadOnlyMode(false);

		System.gc();
	}

	/**
	 * False when there is nothing to select, when everything is already selected, or in read-only
	 * mode.
	 */
	public boolean canSelectAll()
	{
		return !isTextEmpty() && !isAllTextSelected() && !isReadOnlyMode();
	}

	public boolean canPrint()
	{
		return !isTextEmpty();
	}

	public boolean isTextEmpty()
	{
		return getDocument().getLength() == 0;
	}

	/**
	 * True only when the selection runs from offset 0 to the document length: for a 10-character
	 * text, 0..10 qualifies and 0..9 does not.
	 */
	public boolean isAllTextSelected()
	{
		if (!isTextSelected()) return false;
		return getSelectionStart() == 0 && getSelectionLength() == getDocument().getLength();
	}

	/**
	 * Read by the Enter key listener on each typed line break; when this is off, Enter inserts
	 * only the break.
	 */
	public void setAutoIndentMode(boolean autoIndent)
	{
		this.autoIndentMode = autoIndent;
	}

	public boolean isAutoIndentMode()
	{
		return autoIndentMode;
	}

	public boolean isTextSelected()
	{
		return getSelectionStart() != getSelectionEnd();
	}

	public int getSelectionLength()
	{
		return getSelectionEnd() - getSelectionStart();
	}

	/**
	 * Read-only is just the component not being editable. A direct setEditable call therefore
	 * changes it too, without notifying the read-mode listeners.
	 */
	public boolean isReadOnlyMode()
	{
		return !isEditable();
	}

	/**
	 * Listeners are told on every call that gets past the guard, even when the editable state was
	 * already the one requested.
	 */
	public void setReadOnlyMode(boolean readOnly)
	{
		// An empty text cannot be made read-only, but it can always leave read-only mode.
		if (readOnly && !canToggleReadOnlyMode()) return;
		setEditable(!readOnly);
		fireReadModeChanged();
	}

	/**
	 * Both directions need non-empty text; setReadOnlyMode(false) is the way out that also works
	 * on empty text.
	 */
	public void toggleReadOnlyMode()
	{
		if (!canToggleReadOnlyMode()) return;
		setEditable(!isEditable());
		fireReadModeChanged();
	}

	public boolean canToggleReadOnlyMode()
	{
		return !isTextEmpty();
	}

	/**
	 * The null test matters during construction: the JTextArea constructor reaches setDocument,
	 * and through it this method, before readModeListeners is initialized. All listeners receive
	 * the same event object.
	 */
	protected void fireReadModeChanged()
	{
		if ((readModeListeners == null) || (readModeListeners.size() == 0)) return;
		ReadModeEvent readModeEvent = new ReadModeEvent(this);
		for (ReadModeListener listener : readModeListeners)
			listener.readModeChanged(readModeEvent);
	}

	/**
	 * The list keeps duplicates, so a listener added twice is notified twice and needs two
	 * removals.
	 */
	public void addReadModeListener(ReadModeListener listener)
	{
		readModeListeners.add(listener);
	}

	public void removeReadModeListener(ReadModeListener listener)
	{
		readModeListeners.remove(listener);
	}

	/**
	 * Looks first for any lowercase letter in the selection; if there is none, or nothing is
	 * selected, the answer rests on the character just before the caret. With the caret at offset
	 * 0 that read throws BadLocationException, which is caught and returned as false.
	 */
	public boolean canMakeUpperCase()
	{
		if (isReadOnlyMode()) return false;
		try
		{
			if (isTextSelected())
			{
				String currentSelectedText = getSelectedText();
				for (int i = 0; i < currentSelectedText.length(); i++)
					if (Character.isLowerCase(currentSelectedText.charAt(i))) return true;
			}
			return Character.isLowerCase(getDocument().getText(getCaretPosition()-1, 1).charAt(0));
		}
		catch (BadLocationException ble) { return false; }
		catch (IndexOutOfBoundsException ioobe) { return false; }
		catch (NullPointerException npe) { return false; }
	}

	/**
	 * Replaces the selection with its uppercase form as one undo group and reselects from the old
	 * start over the old length. Without a selection, only the character before the caret changes,
	 * also as one group.
	 */
	public void makeUpperCase()
	{
		if (!canMakeUpperCase()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int lengthOffset = getSelectionLength();
			String selectedText = getSelectedText().toUpperCase();
			try
			{
				beginEdit();
				getDocument().remove(startOffset, lengthOffset);
				getDocument().insertString(startOffset, selectedText, null);
				endEdit();
				select(startOffset, startOffset+lengthOffset);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else try
		{
			// Offset of the character left of the caret; the caret position itself lies between
			// characters.
			int currentCharIndex = getCaretPosition()-1;
			char upperCaseChar = Character.toUpperCase(getDocument().getText(currentCharIndex, 1).charAt(0));
			beginEdit();
			getDocument().remove(currentCharIndex, 1);
			getDocument().insertString(currentCharIndex, new String(new char[]{upperCaseChar}), null);
			endEdit();
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
		catch (IndexOutOfBoundsException ioobe) { ioobe.printStackTrace(); }
		catch (NullPointerException npe) { npe.printStackTrace(); }
	}

	/**
	 * Same tests as canMakeUpperCase, looking for uppercase letters instead.
	 */
	public boolean canMakeLowerCase()
	{
		if (isReadOnlyMode()) return false;
		try
		{
			if (isTextSelected())
			{
				String currentSelectedText = getSelectedText();
				for (int i = 0; i < currentSelectedText.length(); i++)
					if (Character.isUpperCase(currentSelectedText.charAt(i))) return true;
			}
			return Character.isUpperCase(getDocument().getText(getCaretPosition()-1, 1).charAt(0));
		}
		catch (BadLocationException ble) { return false; }
		catch (IndexOutOfBoundsException ioobe) { return false; }
		catch (NullPointerException npe) { return false; }
	}

	/**
	 * Same steps as makeUpperCase, using toLowerCase.
	 */
	public void makeLowerCase()
	{
		if (!canMakeLowerCase()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int lengthOffset = getSelectionLength();
			String selectedText = getSelectedText().toLowerCase();
			try
			{
				beginEdit();
				getDocument().remove(startOffset, lengthOffset);
				getDocument().insertString(startOffset, selectedText, null);
				endEdit();
				select(startOffset, startOffset+lengthOffset);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else try
		{
			int currentCharIndex = getCaretPosition()-1;
			char lowerCaseChar = Character.toLowerCase(getDocument().getText(currentCharIndex, 1).charAt(0));
			beginEdit();
			getDocument().remove(currentCharIndex, 1);
			getDocument().insertString(currentCharIndex, new String(new char[]{lowerCaseChar}), null);
			endEdit();
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
		catch (IndexOutOfBoundsException ioobe) { ioobe.printStackTrace(); }
		catch (NullPointerException npe) { npe.printStackTrace(); }
	}

	/**
	 * Any selection qualifies. Otherwise the character before the caret must be neither a space
	 * separator nor a titlecase letter. Character.isTitleCase is false for ordinary letters such
	 * as 'a' and 'A', so both pass; only a few digraph letters are titlecase.
	 */
	public boolean canMakeTitleCase()
	{
		if (isReadOnlyMode()) return false;
		try
		{
			if (isTextSelected()) return true;
			char currentCharInTitleCase = getDocument().getText(getCaretPosition()-1, 1).charAt(0);
			if (Character.isSpaceChar(currentCharInTitleCase)) return false;
			else return !Character.isTitleCase(currentCharInTitleCase);
		}
		catch (BadLocationException ble) { return false; }
		catch (IndexOutOfBoundsException ioobe) { return false; }
		catch (NullPointerException npe) { return false; }
	}

	/**
	 * Converts every character of the selection, not only the word starts. For ordinary letters
	 * toTitleCase equals toUpperCase, so a selected "ab cd" becomes "AB CD".
	 */
	public void makeTitleCase()
	{
		if (!canMakeTitleCase()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int lengthOffset = getSelectionLength();
			char[] charsInTitleCase = getSelectedText().toCharArray();
			for (int i = 0; i < charsInTitleCase.length; i++)
				if (!Character.isTitleCase(charsInTitleCase[i])) charsInTitleCase[i] = Character.toTitleCase(charsInTitleCase[i]);
			String sWithCharsInTitleCase = new String(charsInTitleCase);
			try
			{
				beginEdit();
				getDocument().remove(startOffset, lengthOffset);
				getDocument().insertString(startOffset, sWithCharsInTitleCase, null);
				endEdit();
				select(startOffset, startOffset+lengthOffset);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else try
		{
			int currentCharIndex = getCaretPosition()-1;
			char charInTitleCase = Character.toTitleCase(getDocument().getText(currentCharIndex, 1).charAt(0));
			beginEdit();
			getDocument().remove(currentCharIndex, 1);
			getDocument().insertString(currentCharIndex, new String(new char[]{charInTitleCase}), null);
			endEdit();
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
		catch (IndexOutOfBoundsException ioobe) { ioobe.printStackTrace(); }
		catch (NullPointerException npe) { npe.printStackTrace(); }
	}

	/**
	 * Returns the caret's line without its line break, or "" if the lookup fails. The length is
	 * end minus start minus one: in "ab\ncd" with the caret at 4, the second line spans 3..6 in
	 * the root element, so the 2 characters "cd" are read. The last line's element ends one past
	 * the text, so the minus one drops no real character there.
	 */
	public String getCurrentLine()
	{
		String currentLine = "";
		try
		{
			int lineIndex =  getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element line = getDocument().getDefaultRootElement().getElement(lineIndex);
			currentLine = getDocument().getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset()-1);
		}
		catch(Exception e){}
		return currentLine;
	}

	/**
	 * Finds the whitespace-delimited word around the character before the caret, reading the line
	 * with its break so the rightward scan stops there. In "ab cd", the caret at 2 gives "ab", and
	 * the caret at 1 also gives "ab" because the right scan runs past the caret. The caret at 3,
	 * just after the space, gives null, since both scans stop on the space and leave rightPos
	 * below leftPos. Null also comes back at offset 0 or on any failure.
	 */
	public String getCurrentWord()
	{
		String currentWord = null;
		try
		{
			if (getCaretPosition() == 0) return currentWord;
			int lineIndex =  getDocument().getDefaultRootElement().getElementIndex(getCaretPosition() - 1);
			Element line = getDocument().getDefaultRootElement().getElement(lineIndex);
			String currentLine = getDocument().getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset());
			int currentCaretPos = getCaretPosition() - 1 - line.getStartOffset();
			int leftPos = currentCaretPos;
			// Scans left until whitespace, then steps forward past it. Index 0 is tested after the
			// loop.
			while (leftPos > 0)
			{
				if (Character.isWhitespace(currentLine.charAt(leftPos)))
				{
					leftPos++;
					break;
				}
				else leftPos--;
			}
			if (leftPos == 0 && Character.isWhitespace(currentLine.charAt(0))) leftPos++;
			int rightPos = currentCaretPos;
			while (rightPos < currentLine.length())
			{
				if (Character.isWhitespace(currentLine.charAt(rightPos))) break;
				else rightPos++;
			}
			if (rightPos > leftPos) currentWord = currentLine.substring(leftPos, rightPos);
		}
		catch(Exception e) {}
		return currentWord;
	}

	/**
	 * With a selection, true when some lowercase letter starts a word, meaning it follows
	 * whitespace inside the selection, or it is the first selected character and either follows
	 * whitespace in the document or sits at offset 0. Without a selection, true when the first
	 * letter of getCurrentWord is lowercase.
	 */
	public boolean canCapitalize()
	{
		if (isReadOnlyMode()) return false;
		if (isTextSelected())
		{
			String selectedText = getSelectedText();
			for (int i = 0; i < selectedText.length(); i++)
			{
				if (i == 0)
				{
					try
					{
						if (getSelectionStart() == 0)
						{
							if (Character.isLowerCase(selectedText.charAt(i))) return true;
							continue;
						}
						char nearbyLeftChar = getDocument().getText(getSelectionStart()-1, 1).charAt(0);
						if (Character.isLowerCase(selectedText.charAt(i)) && Character.isWhitespace(nearbyLeftChar)) return true;
					}
					catch (BadLocationException ble) {}
					catch (IndexOutOfBoundsException ioobe) {}
				}
				else
				{
					if (Character.isWhitespace(selectedText.charAt(i-1)) && Character.isLowerCase(selectedText.charAt(i))) return true;
				}
			}
			return false;
		}
		else
		{
			String currentWord = getCurrentWord();
			if (currentWord == null) return false;
			return Character.isLowerCase(currentWord.charAt(0));
		}
	}

	/**
	 * Each replacement swaps one character for one, so the document offsets in the loop stay valid
	 * and the original selection can be restored. Without a selection, the scan runs left from the
	 * character before the caret to its line start and uppercases only the first word start it
	 * meets: in "hello world" with the caret after "wor", that is the w, giving "hello World".
	 */
	public void capitalize()
	{
		if (!canCapitalize()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int endOffset = getSelectionEnd();
			// The whole pass is one undo step, and the group is closed even if a read fails.
			beginEdit();
			try
			{
				for (int i = startOffset; i < endOffset; i++)
				{
					// Offset 0 counts as preceded by a space, so the document's first word is
					// capitalized too.
					char nearbyLeftChar = i == 0 ? ' ' : getDocument().getText(i-1, 1).charAt(0);
					char currentChar = getDocument().getText(i, 1).charAt(0);
					if (Character.isWhitespace(nearbyLeftChar) && Character.isLowerCase(currentChar))
					{
						char upperCaseChar = Character.toUpperCase(currentChar);
						getDocument().remove(i, 1);
						getDocument().insertString(i, new String(new char[]{upperCaseChar}), null);
					}
				}
			}
			catch (Exception e) { e.printStackTrace(); }
			endEdit();
			select(startOffset, endOffset);
		}
		else try
		{
			int currentCaretPos = getCaretPosition()-1;
			int lineIndex =  getDocument().getDefaultRootElement().getElementIndex(currentCaretPos);
			Element line = getDocument().getDefaultRootElement().getElement(lineIndex);
			int leftPos = line.getStartOffset();
			// Stops after the first change, which forms its own undo group.
			for (int i = currentCaretPos; i >= leftPos; i--)
			{
				char nearbyLeftChar = i == 0 ? ' ' : getDocument().getText(i-1, 1).charAt(0);
				char currentChar = getDocument().getText(i, 1).charAt(0);
				if (Character.isWhitespace(nearbyLeftChar) && Character.isLowerCase(currentChar))
				{
					char upperCaseChar = Character.toUpperCase(currentChar);
					beginEdit();
					getDocument().remove(i, 1);
					getDocument().insertString(i, new String(new char[]{upperCaseChar}), null);
					endEdit();
					return;
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Same word-start test as canCapitalize, with any letter accepted. When the selection begins
	 * at offset 0, the answer rests on its first character alone and the rest is not examined.
	 */
	public boolean canInvertCapitalization()
	{
		if (isReadOnlyMode()) return false;
		if (isTextSelected())
		{
			String selectedText = getSelectedText();
			for (int i = 0; i < selectedText.length(); i++)
			{
				if (i == 0)
				{
					try
					{
						if (getSelectionStart() == 0) return Character.isLetter(selectedText.charAt(i));
						char nearbyLeftChar = getDocument().getText(getSelectionStart()-1, 1).charAt(0);
						if (Character.isLetter(selectedText.charAt(i)) && Character.isWhitespace(nearbyLeftChar)) return true;
					}
					catch (BadLocationException ble) {}
					catch (IndexOutOfBoundsException ioobe) {}
				}
				else
				{
					if (Character.isWhitespace(selectedText.charAt(i-1)) && Character.isLetter(selectedText.charAt(i))) return true;
				}
			}
			return false;
		}
		else
		{
			String currentWord = getCurrentWord();
			if (currentWord == null) return false;
			return Character.isLetter(currentWord.charAt(0));
		}
	}

	/**
	 * Flips the case of the first letter of each word in the selection, so "Hello world" becomes
	 * "hello World". Without a selection, it flips the word start nearest to the left of the caret
	 * on its line.
	 */
	public void invertCapitalization()
	{
		if (!canInvertCapitalization()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int endOffset = getSelectionEnd();
			beginEdit();
			try
			{
				for (int i = startOffset; i < endOffset; i++)
				{
					char nearbyLeftChar = i == 0 ? ' ' : getDocument().getText(i-1, 1).charAt(0);
					char currentChar = getDocument().getText(i, 1).charAt(0);
					if (Character.isWhitespace(nearbyLeftChar) && Character.isLetter(currentChar))
					{
						char invertedChar = Character.isLowerCase(currentChar) ? Character.toUpperCase(currentChar) : Character.toLowerCase(currentChar);
						getDocument().remove(i, 1);
						getDocument().insertString(i, new String(new char[]{invertedChar}), null);
					}
				}
			}
			catch (Exception e) { e.printStackTrace(); }
			endEdit();
			select(startOffset, endOffset);
		}
		else try
		{
			int currentCaretPos = getCaretPosition()-1;
			int lineIndex =  getDocument().getDefaultRootElement().getElementIndex(currentCaretPos);
			Element line = getDocument().getDefaultRootElement().getElement(lineIndex);
			int leftPos = line.getStartOffset();
			for (int i = currentCaretPos; i >= leftPos; i--)
			{
				char nearbyLeftChar = i == 0 ? ' ' : getDocument().getText(i-1, 1).charAt(0);
				char currentChar = getDocument().getText(i, 1).charAt(0);
				if (Character.isWhitespace(nearbyLeftChar) && Character.isLetter(currentChar))
				{
					char invertedChar = Character.isLowerCase(currentChar) ? Character.toUpperCase(currentChar) : Character.toLowerCase(currentChar);
					beginEdit();
					getDocument().remove(i, 1);
					getDocument().insertString(i, new String(new char[]{invertedChar}), null);
					endEdit();
					return;
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Without a selection, the character before the caret must be a letter, and offset 0 is
	 * answered before any read. With a selection, any letter in it is enough.
	 */
	public boolean canInvertCase()
	{
		if (isReadOnlyMode()) return false;
		if (!isTextSelected())
		{
			int currentCaretPos = getCaretPosition()-1;
			if (currentCaretPos < 0) return false;
			try
			{
				char invertedChar = getDocument().getText(currentCaretPos, 1).charAt(0);
				if (!Character.isLetter(invertedChar)) return false;
				else return true;
			}
			catch (BadLocationException ble) { ble.printStackTrace(); return false; }
			catch (IndexOutOfBoundsException ioobe) { ioobe.printStackTrace(); return false; }
		}
		else
		{
			String selectedText = getSelectedText();
			for (int i = 0; i < selectedText.length(); i++)
				if (Character.isLetter(selectedText.charAt(i))) return true;
			return false;
		}
	}

	/**
	 * Swaps upper and lower case letter by letter, so "aB1" becomes "Ab1". A letter that is
	 * neither upper nor lower case, such as one from a script without case, is written back
	 * unchanged.
	 */
	public void invertCase()
	{
		if (!canInvertCase()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int endOffset = getSelectionEnd();
			beginEdit();
			try
			{
				for (int i = startOffset; i < endOffset; i++)
				{
					char currentChar = getDocument().getText(i, 1).charAt(0);
					if (Character.isLetter(currentChar))
					{
						char invertedChar;
						if (Character.isUpperCase(currentChar)) invertedChar = Character.toLowerCase(currentChar);
						else if (Character.isLowerCase(currentChar)) invertedChar = Character.toUpperCase(currentChar);
						else invertedChar = currentChar;
						getDocument().remove(i, 1);
						getDocument().insertString(i, new String(new char[]{invertedChar}), null);
					}
				}
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
			catch (IndexOutOfBoundsException ioobe) { ioobe.printStackTrace(); }
			endEdit();
			select(startOffset, endOffset);
		}
		else
		{
			int currentCaretPos = getCaretPosition()-1;
			if (currentCaretPos < 0) return;
			try
			{
				char invertedChar = getDocument().getText(currentCaretPos, 1).charAt(0);
				if (!Character.isLetter(invertedChar)) return;
				if (Character.isUpperCase(invertedChar)) invertedChar = Character.toLowerCase(invertedChar);
				else if (Character.isLowerCase(invertedChar)) invertedChar = Character.toUpperCase(invertedChar);
				beginEdit();
				getDocument().remove(currentCaretPos, 1);
				getDocument().insertString(currentCaretPos, new String(new char[]{invertedChar}), null);
				endEdit();
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
	}

	/**
	 * Removes one leading whitespace character from each line. Delimiters come back as tokens.
	 * lineAdded records that a newline was already written after a text line, so the "\n" token
	 * that follows it is skipped, while a "\n" right after another one stands for an empty line
	 * and is kept. Example: "  a\n\n b" gives " a\n\nb". A null input yields "".
	 */
	private String shiftTextInLeft(String text)
	{
		if (text == null) return "";
		StringBuffer leftShiftedBuffer = new StringBuffer();
		StringTokenizer st = new StringTokenizer(text, "\n", true);
		boolean lineAdded = false;
		while (st.hasMoreTokens())
		{
			String line = st.nextToken();
			if (line.equals("\n"))
			{
				if (lineAdded) lineAdded = false;
				else leftShiftedBuffer.append('\n');
				continue;
			}
			else if (line.length() > 0 && Character.isSpace(line.charAt(0))) leftShiftedBuffer.append(line.substring(1)); 
			else leftShiftedBuffer.append(line);
			lineAdded = true;
			if (st.hasMoreTokens()) leftShiftedBuffer.append('\n');
		}
		return leftShiftedBuffer.toString();
	}

	/**
	 * Prefixes one space to each non-empty line, with the same newline bookkeeping as
	 * shiftTextInLeft, so empty lines stay empty: "a\n\nb" gives " a\n\n b".
	 */
	private String shiftTextInRight(String text)
	{
		if (text == null) return "";
		StringBuffer rightShiftedBuffer = new StringBuffer();
		StringTokenizer st = new StringTokenizer(text, "\n", true);
		boolean lineAdded = false;
		while (st.hasMoreTokens())
		{
			String line = st.nextToken();
			if (line.equals("\n"))
			{
				if (lineAdded) lineAdded = false;
				else rightShiftedBuffer.append('\n');
				continue;
			}
			else rightShiftedBuffer.append(' ').append(line);
			lineAdded = true;
			if (st.hasMoreTokens()) rightShiftedBuffer.append('\n');
		}
		return rightShiftedBuffer.toString();
	}

	/**
	 * A selection always qualifies. Otherwise the caret's line must start with a Unicode space
	 * separator; Character.isSpaceChar is false for a tab, so a line starting with a tab is not
	 * accepted here.
	 */
	public boolean canShiftInLeft()
	{
		if (isReadOnlyMode()) return false;
		if (isTextSelected()) return true;
		String currentLine = getCurrentLine();
		return currentLine.length() > 0 && Character.isSpaceChar(currentLine.charAt(0));
	}

	/**
	 * With a selection, each line loses one leading whitespace character and the shortened text
	 * stays selected. Without one, a single space or tab at the start of the caret's line is
	 * removed. That lone removal is not grouped, so the listener records it as its own undo step.
	 */
	public void shiftInLeft()
	{
		if (!canShiftInLeft()) return;
		if (isTextSelected())
		{
			String leftShiftedText = shiftTextInLeft(getSelectedText());
			int startOffset = getSelectionStart();
			int lengthOffset = getSelectionLength();
			try
			{
				beginEdit();
				getDocument().remove(startOffset, lengthOffset);
				getDocument().insertString(startOffset, leftShiftedText, null);
				endEdit();
				select(startOffset, startOffset+leftShiftedText.length());
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else if (!isTextEmpty()) try
		{
			int currentCaretPos = getCaretPosition();
			// A caret sitting on a line break steps back, so the scan below starts inside the
			// caret's line.
			if (getDocument().getText(currentCaretPos, 1).charAt(0) == '\n') currentCaretPos--;
			if (currentCaretPos < 0) return;
			// Walks left to the character after the previous line break, or to offset 0 on the
			// first line.
			while (currentCaretPos > 0)
			{
				if (getDocument().getText(currentCaretPos, 1).charAt(0) == '\n')
				{
					currentCaretPos++;
					break;
				}
				currentCaretPos--;
			}
			char currentChar = getDocument().getText(currentCaretPos, 1).charAt(0);
			if (currentChar != ' ' && currentChar != '\t') return;
			getDocument().remove(currentCaretPos, 1);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canShiftInRight()
	{
		if (isReadOnlyMode()) return false;
		return true;
	}

	/**
	 * With a selection, every non-empty line gains a leading space. Without one, a single space
	 * goes in at the start of the caret's line, found the same way as in shiftInLeft; that lone
	 * insert is its own undo step.
	 */
	public void shiftInRight()
	{
		if (!canShiftInRight()) return;
		if (isTextSelected())
		{
			String rightShiftedText = shiftTextInRight(getSelectedText());
			int startOffset = getSelectionStart();
			int lengthOffset = getSelectionLength();
			try
			{
				beginEdit();
				getDocument().remove(startOffset, lengthOffset);
				getDocument().insertString(startOffset, rightShiftedText, null);
				endEdit();
				select(startOffset, startOffset+rightShiftedText.length());
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else if (!isTextEmpty()) try
		{
			int currentCaretPos = getCaretPosition();
			if (getDocument().getText(currentCaretPos, 1).charAt(0) == '\n') currentCaretPos--;
			if (currentCaretPos < 0) return;
			while (currentCaretPos > 0)
			{
				if (getDocument().getText(currentCaretPos, 1).charAt(0) == '\n')
				{
					currentCaretPos++;
					break;
				}
				currentCaretPos--;
			}
			getDocument().insertString(currentCaretPos, " ", null);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	/**
	 * Replaces each run of tab-size spaces with a tab wherever it occurs in the line, not only in
	 * the indent. With a tab size of 4, nine spaces become two tabs and a space. The pattern is a
	 * regex, but plain spaces have no special meaning in it.
	 */
	private String tabifyString(String s)
	{
		int tabSize = getTabSize();
		StringBuffer spaces = new StringBuffer();
		for (int i = 0; i < tabSize; i++) spaces.append(' ');
		return s.replaceAll(spaces.toString(), "\t");
	}

	public boolean canTabifySelectedLines()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	public void tabifySelectedLines()
	{
		if (!canTabifySelectedLines()) return;
		// Range widening, shared by the line actions below: the start moves back to its line
		// start, and the line holding the last selected character, at end - 1, supplies the end.
		// In "ab\ncd", a selection of 1..4 covers both lines; the last line's element ends at 6,
		// one past the text, so the end is pulled back to 5. A selection of 0..3, ending right
		// after the break, stays on the first line and gives "ab\n".
		int startOffset = getSelectionStart();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		startOffset = startLine.getStartOffset();
		int endOffset = getSelectionEnd();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		endOffset = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
		try
		{
			String lines = getDocument().getText(startOffset, endOffset-startOffset);
			String tabifiedLines = tabifyString(lines);
			beginEdit();
			getDocument().remove(startOffset, lines.length());
			getDocument().insertString(startOffset, tabifiedLines, null);
			endEdit();
			// The new text is selected, since its length can differ from the old text's length.
			select(startOffset, startOffset+tabifiedLines.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	/**
	 * Expands every tab to a full tab size of spaces, whatever its column, so with size 4 "a\tb"
	 * becomes "a    b".
	 */
	private String untabifyString(String s)
	{
		int tabSize = getTabSize();
		StringBuffer spaces = new StringBuffer();
		for (int i = 0; i < tabSize; i++) spaces.append(' ');
		return s.replace("\t", spaces.toString());
	}

	public boolean canUntabifySelectedLines()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	public void untabifySelectedLines()
	{
		if (!canUntabifySelectedLines()) return;
		int startOffset = getSelectionStart();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		startOffset = startLine.getStartOffset();
		int endOffset = getSelectionEnd();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		endOffset = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
		try
		{
			String lines = getDocument().getText(startOffset, endOffset-startOffset);
			String untabifiedLines = untabifyString(lines);
			beginEdit();
			getDocument().remove(startOffset, lines.length());
			getDocument().insertString(startOffset, untabifiedLines, null);
			endEdit();
			select(startOffset, startOffset+untabifiedLines.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	/**
	 * Strips leading spaces and tabs from each line. "\n" tokens pass through untouched because a
	 * newline is neither, so "  a\n\tb" becomes "a\nb".
	 */
	private String alignStringInLeft(String txt)
	{
		StringTokenizer st = new StringTokenizer(txt, "\n", true);
		StringBuffer lines = new StringBuffer();
		while (st.hasMoreTokens())
		{
			String line = st.nextToken();
			int startIndex = 0;
			while (startIndex < line.length())
			{
				if ((line.charAt(startIndex) == ' ') || (line.charAt(startIndex) == '\t')) startIndex++;
				else break;
			}
			lines.append(line.substring(startIndex));
		}
		return lines.toString();
	}

	/**
	 * Same test as canShiftInLeft: any selection, or a caret line that starts with a space
	 * separator.
	 */
	public boolean canDeleteHorizontalWhiteSpace()
	{
		if (isReadOnlyMode()) return false;
		if (isTextSelected()) return true;
		String currentLine = getCurrentLine();
		return currentLine.length() > 0 && Character.isSpaceChar(currentLine.charAt(0));
	}

	/**
	 * Selected lines lose all their leading spaces and tabs, not just one as in shiftInLeft.
	 * Without a selection, the caret's line is stripped as one undo group and the caret moves to
	 * the line start.
	 */
	public void deleteHorizontalWhiteSpace()
	{
		if (!canDeleteHorizontalWhiteSpace()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
			Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
			startOffset = startLine.getStartOffset();
			int endOffset = getSelectionEnd();
			int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
			Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
			endOffset = endLine.getEndOffset();
			if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
			try
			{
				String lines = getDocument().getText(startOffset, endOffset-startOffset);
				String alignedLines = alignStringInLeft(lines);
				beginEdit();
				getDocument().remove(startOffset, lines.length());
				getDocument().insertString(startOffset, alignedLines, null);
				endEdit();
				select(startOffset, startOffset+alignedLines.length());
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else if (!isTextEmpty())
		{
			// The group opens outside the try, so endEdit runs even when a document call fails.
			beginEdit();
			try
			{
				Element root = getDocument().getDefaultRootElement();
				Element currentLine = root.getElement(root.getElementIndex(getCaretPosition()));
				int startOffset = currentLine.getStartOffset();
				// The line is read with its trailing newline, which alignStringInLeft keeps. The last
				// line has none and ends at the text's end.
				String line = getText(startOffset, Math.min(currentLine.getEndOffset(), getDocument().getLength())-startOffset);
				String alignedLine = alignStringInLeft(line);
				getDocument().remove(startOffset, line.length());
				getDocument().insertString(startOffset, alignedLine, null);
				setCaretPosition(startOffset);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
			endEdit();
		}
	}

	/**
	 * Trims spaces and tabs from the end of each line and keeps the line breaks: "a  \nb\t"
	 * becomes "a\nb".
	 */
	private String removeTrailingWhitespacesFromString(String txt)
	{
		StringTokenizer st = new StringTokenizer(txt, "\n", true);
		StringBuffer lines = new StringBuffer();
		while (st.hasMoreTokens())
		{
			String line = st.nextToken();
			int endIndex = line.length()-1;
			while (endIndex >= 0)
			{
				if ((line.charAt(endIndex) == ' ') || (line.charAt(endIndex) == '\t')) endIndex--;
				else break;
			}
			lines.append(line.substring(0, endIndex+1));
		}
		return lines.toString();
	}

	/**
	 * getCurrentLine leaves out the line break, so the character tested is the line's last visible
	 * one.
	 */
	public boolean canRemoveTrailingWhitespaces()
	{
		if (isReadOnlyMode()) return false;
		if (isTextSelected()) return true;
		String currentLine = getCurrentLine();
		return currentLine.length() > 0 && Character.isSpaceChar(currentLine.charAt(currentLine.length()-1));
	}

	public void removeTrailingWhitespaces()
	{
		if (!canRemoveTrailingWhitespaces()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
			Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
			startOffset = startLine.getStartOffset();
			int endOffset = getSelectionEnd();
			int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
			Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
			endOffset = endLine.getEndOffset();
			if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
			try
			{
				String lines = getDocument().getText(startOffset, endOffset-startOffset);
				String alignedLines = removeTrailingWhitespacesFromString(lines);
				beginEdit();
				getDocument().remove(startOffset, lines.length());
				getDocument().insertString(startOffset, alignedLines, null);
				endEdit();
				select(startOffset, startOffset+alignedLines.length());
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else if (!isTextEmpty())
		{
			beginEdit();
			try
			{
				Element root = getDocument().getDefaultRootElement();
				Element currentLine = root.getElement(root.getElementIndex(getCaretPosition()));
				int startOffset = currentLine.getStartOffset();
				String line = getText(startOffset, Math.min(currentLine.getEndOffset(), getDocument().getLength())-startOffset);
				String alignedLine = removeTrailingWhitespacesFromString(line);
				getDocument().remove(startOffset, line.length());
				getDocument().insertString(startOffset, alignedLine, null);
				// alignedLine still ends with the line's newline, but for the last line, so length - 1
				// is the offset just before it. The caret is pulled back there if it now lies past
				// the shortened text.
				if (alignedLine.endsWith("\n") && (getCaretPosition() >= startOffset + alignedLine.length())) setCaretPosition(startOffset + alignedLine.length() - 1);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
			endEdit();
		}
	}

	/**
	 * Null, empty and whitespace-only lines all count as empty.
	 */
	private boolean isLineEmpty(String line)
	{
		if (line == null) return true;
		if (line.length() == 0) return true;
		for (int i = 0; i < line.length(); i++)
			if (!Character.isWhitespace(line.charAt(i))) return false;
		return true;
	}

	/**
	 * The tokenizer never yields an empty token, so an empty line inside the selection is caught
	 * by the "\n\n" test, and whitespace-only lines by isLineEmpty. Without a selection, the
	 * caret's line is tested.
	 */
	public boolean canRemoveEmptyLines()
	{
		if (isReadOnlyMode()) return false;
		if (isTextSelected())
		{
			String selectedText = getSelectedText();
			if (selectedText.indexOf("\n\n") != -1) return true;
			StringTokenizer st = new StringTokenizer(selectedText, "\n");
			while (st.hasMoreTokens()) if (isLineEmpty(st.nextToken())) return true;
			return false;
		}
		else if (!isTextEmpty()) return isLineEmpty(getCurrentLine());
		else return false;
	}

	/**
	 * Drops the empty lines from the whole-line range around the selection and reselects the
	 * result; without a selection, it deletes the caret's line when that line is blank.
	 */
	public void removeEmptyLines()
	{
		if (!canRemoveEmptyLines()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
			Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
			startOffset = startLine.getStartOffset();
			int endOffset = getSelectionEnd();
			int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
			Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
			endOffset = endLine.getEndOffset();
			if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
			try
			{
				String lines = getDocument().getText(startOffset, endOffset-startOffset);
				// Whitespace-only lines are dropped, and each kept one keeps its newline; the
				// document's last line has none.
				StringTokenizer st = new StringTokenizer(lines, "\n");
				StringBuffer txt = new StringBuffer();
				while (st.hasMoreTokens())
				{
					String line = st.nextToken();
					if (isLineEmpty(line)) continue;
					txt.append(line);
					txt.append("\n");
				}
				// Example: selecting all of "a\n\nb" makes the loop produce "a\nb\n"; since the
				// range had no final break, the added one is removed, giving "a\nb".
				if (!lines.endsWith("\n") && (txt.length() > 0)) txt.deleteCharAt(txt.length()-1);
				beginEdit();
				getDocument().remove(startOffset, endOffset-startOffset);
				getDocument().insertString(startOffset, txt.toString(), null);
				endEdit();
				select(startOffset, startOffset+txt.toString().length());
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else if (!isTextEmpty()) try
		{
			// The caret's blank line is removed together with the break before it; on the first
			// line only its text goes, and its break stays. In "a\n \nb" with the caret on the
			// middle line, two characters from offset 1 are removed, giving "a\nb". This single
			// removal is its own undo step.
			int currentLineIndex =  getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element currentLine = getDocument().getDefaultRootElement().getElement(currentLineIndex);
			int currentLineLength = currentLine.getEndOffset()-currentLine.getStartOffset()-1;
			if (currentLineIndex == 0) getDocument().remove(currentLine.getStartOffset(), currentLineLength);
			else getDocument().remove(currentLine.getStartOffset()-1, currentLineLength+1);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canDuplicateSelectedLines()
	{
		if (isReadOnlyMode()) return false;
		return !isTextEmpty();
	}

	/**
	 * Appends a copy of the selected whole lines right after them and selects the copy. A range
	 * that ends without a break is the document's last line: a break is added before the copy and
	 * another after it, so selecting in the last line of "ab\ncd" gives "ab\ncd\ncd\n" with "cd\n"
	 * selected. Otherwise the copy carries the range's own final break.
	 */
	public void duplicateSelectedLines()
	{
		if (!canDuplicateSelectedLines()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
			Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
			startOffset = startLine.getStartOffset();
			int endOffset = getSelectionEnd();
			int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
			Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
			endOffset = endLine.getEndOffset();
			if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
			try
			{
				String txt = getDocument().getText(startOffset, endOffset-startOffset);
				boolean startAddingLine = true;
				if (txt.charAt(txt.length()-1) == '\n') startAddingLine = false;
				beginEdit();
				if (startAddingLine)
				{
					getDocument().insertString(endOffset, "\n", null);
					endOffset++;
				}
				getDocument().insertString(endOffset, txt, null);
				if (startAddingLine) getDocument().insertString(endOffset+txt.length(), "\n", null);
				endEdit();
				int selectionLength = txt.length();
				if (startAddingLine) selectionLength++;
				select(endOffset, endOffset+selectionLength);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else
		{
			String currentLine = getCurrentLine();
			int currentLineIndex =  getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element currentLineElement = getDocument().getDefaultRootElement().getElement(currentLineIndex);
			int currentLineEndPos = currentLineElement.getEndOffset();
			boolean startAddingLine = false;
			if (currentLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) startAddingLine = true;
			beginEdit();
			try
			{
				// The last line has no newline and ends one past the text, so one goes in at the
				// text's end, and the copy after it.
				if (startAddingLine) getDocument().insertString(currentLineEndPos-1, "\n", null);
				// For a line that is not the last, the copy goes in right after its break,
				// followed by a new break. In "ab\ncd" with the caret on the first line, "ab"
				// lands at 3 and "\n" at 5, giving "ab\nab\ncd".
				getDocument().insertString(currentLineEndPos, currentLine, null);
				if (!startAddingLine) getDocument().insertString(currentLineEndPos+currentLine.length(), "\n", null);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
			endEdit();
		}
	}

	/**
	 * True only for a selection whose start and end fall on different lines. The end offset itself
	 * is used, so a selection that ends just after a line break already counts as two lines.
	 */
	public boolean canSortLinesAscendant()
	{
		if (isReadOnlyMode()) return false;
		else if (isTextSelected()) return (getDocument().getDefaultRootElement().getElementIndex(getSelectionStart()) != getDocument().getDefaultRootElement().getElementIndex(getSelectionEnd()));
		return false;
	}

	/**
	 * Sorts the whole lines of the range in String natural order, which compares UTF-16 code
	 * units, so "B" sorts before "a". The tokenizer drops empty lines and every output line gets a
	 * break: "b\na\nc" becomes "a\nb\nc\n". The selection is set back to the old start and end
	 * offsets.
	 */
	public void sortLinesAscendant()
	{
		if (!canSortLinesAscendant()) return;
		int startOffset = getSelectionStart();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		startOffset = startLine.getStartOffset();
		int endOffset = getSelectionEnd();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		endOffset = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
		try
		{
			String lines = getDocument().getText(startOffset, endOffset-startOffset);
			StringTokenizer st = new StringTokenizer(lines, "\n");
			List<String> linesList = new ArrayList<String>();
			while (st.hasMoreTokens()) linesList.add(st.nextToken());
			Collections.sort(linesList);
			StringBuffer txt = new StringBuffer();
			for (String s : linesList)
			{
				txt.append(s);
				txt.append("\n");
			}
			beginEdit();
			getDocument().remove(startOffset, endOffset-startOffset);
			getDocument().insertString(startOffset, txt.toString(), null);
			endEdit();
			select(startOffset, endOffset);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canSortLinesDescendant()
	{
		if (isReadOnlyMode()) return false;
		else if (isTextSelected()) return (getDocument().getDefaultRootElement().getElementIndex(getSelectionStart()) != getDocument().getDefaultRootElement().getElementIndex(getSelectionEnd()));
		return false;
	}

	/**
	 * Same as sortLinesAscendant, with the sorted list then reversed, so "a\nb\nc" becomes
	 * "c\nb\na\n".
	 */
	public void sortLinesDescendant()
	{
		if (!canSortLinesDescendant()) return;
		int startOffset = getSelectionStart();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		startOffset = startLine.getStartOffset();
		int endOffset = getSelectionEnd();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		endOffset = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
		try
		{
			String lines = getDocument().getText(startOffset, endOffset-startOffset);
			StringTokenizer st = new StringTokenizer(lines, "\n");
			List<String> linesList = new ArrayList<String>();
			while (st.hasMoreTokens()) linesList.add(st.nextToken());
			Collections.sort(linesList);
			Collections.reverse(linesList);
			StringBuffer txt = new StringBuffer();
			for (String s : linesList)
			{
				txt.append(s);
				txt.append("\n");
			}
			beginEdit();
			getDocument().remove(startOffset, endOffset-startOffset);
			getDocument().insertString(startOffset, txt.toString(), null);
			endEdit();
			select(startOffset, endOffset);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	/**
	 * The first line touched by the selection, or the caret's line, must have a line above it.
	 */
	public boolean canMoveLinesUp()
	{
		if (isReadOnlyMode()) return false;
		int startOffset;
		if (isTextSelected()) startOffset = getSelectionStart();
		else startOffset = getCaretPosition();
		return getDocument().getDefaultRootElement().getElementIndex(startOffset) != 0;
	}

	/**
	 * Cuts the block of whole lines and reinserts it at the start of the line above, adding a
	 * break if the block lacked one because it is the last line. Removal comes first; the
	 * insertion point lies before the removed block, so it stays valid. Example: "a\nb" with the
	 * caret on b removes "b" and then inserts "b\n" at 0, giving "b\na\n".
	 */
	public void moveLinesUp()
	{
		if (!canMoveLinesUp()) return;
		boolean textSelected = isTextSelected();
		int afterInsertionOffset, startOffset, endOffset;
		if (isTextSelected())
		{
			int selectedStartOffset = getSelectionStart();
			int selectedStartLineIndex =  getDocument().getDefaultRootElement().getElementIndex(selectedStartOffset);
			Element selectedStartLine = getDocument().getDefaultRootElement().getElement(selectedStartLineIndex);
			Element previousStartLine = getDocument().getDefaultRootElement().getElement(selectedStartLineIndex-1);
			afterInsertionOffset = previousStartLine.getStartOffset();
			startOffset = selectedStartLine.getStartOffset();
			int selectedEndOffset = getSelectionEnd();
			int selectedEndLineIndex =  getDocument().getDefaultRootElement().getElementIndex(selectedEndOffset-1);
			Element selectedEndLine = getDocument().getDefaultRootElement().getElement(selectedEndLineIndex);
			endOffset = selectedEndLine.getEndOffset();
			if (selectedEndLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
		}
		else
		{
			int selectedLineIndex =  getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element selectedLine = getDocument().getDefaultRootElement().getElement(selectedLineIndex);
			Element previousSelectedLine = getDocument().getDefaultRootElement().getElement(selectedLineIndex-1);
			startOffset = selectedLine.getStartOffset();
			endOffset = selectedLine.getEndOffset();
			if (selectedLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
			afterInsertionOffset = previousSelectedLine.getStartOffset();
		}
		try
		{
			beginEdit();
			String text = getDocument().getText(startOffset, endOffset-startOffset);
			if (!text.endsWith("\n")) text += '\n';
			getDocument().remove(startOffset, endOffset-startOffset);
			getDocument().insertString(afterInsertionOffset, text, null);
			endEdit();
			if (textSelected) select(afterInsertionOffset, afterInsertionOffset+text.length());
			else setCaretPosition(afterInsertionOffset);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	/**
	 * The selection end, or the caret, must not be on the last line.
	 */
	public boolean canMoveLinesDown()
	{
		if (isReadOnlyMode()) return false;
		int endOffset;
		if (isTextSelected()) endOffset = getSelectionEnd();
		else endOffset = getCaretPosition();
		return getDocument().getDefaultRootElement().getElementIndex(endOffset) != (getDocument().getDefaultRootElement().getElementCount()-1);
	}

	/**
	 * Cuts the block with its final break, then inserts it after the line that moved up into its
	 * place; that line's end is looked up again after the removal. Example: "a\nb\nc" with the
	 * caret on a removes "a\n", leaving "b\nc"; line b now ends at 2, so the result is "b\na\nc".
	 */
	public void moveLinesDown()
	{
		if (!canMoveLinesDown()) return;
		boolean textSelected = isTextSelected();
		int startOffset, endOffset;
		if (isTextSelected())
		{
			int selectedStartOffset = getSelectionStart();
			int selectedStartLineIndex =  getDocument().getDefaultRootElement().getElementIndex(selectedStartOffset);
			Element selectedStartLine = getDocument().getDefaultRootElement().getElement(selectedStartLineIndex);
			startOffset = selectedStartLine.getStartOffset();
			int selectedEndOffset = getSelectionEnd();
			int selectedEndLineIndex =  getDocument().getDefaultRootElement().getElementIndex(selectedEndOffset-1);
			Element selectedEndLine = getDocument().getDefaultRootElement().getElement(selectedEndLineIndex);
			endOffset = selectedEndLine.getEndOffset();
		}
		else
		{
			int selectedLineIndex =  getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element selectedLine = getDocument().getDefaultRootElement().getElement(selectedLineIndex);
			startOffset = selectedLine.getStartOffset();
			endOffset = selectedLine.getEndOffset();
		}
		// The group opens outside the try, so it is closed even when a document call fails.
		beginEdit();
		try
		{
			String text = getDocument().getText(startOffset, endOffset-startOffset);
			getDocument().remove(startOffset, endOffset-startOffset);
			int nextLineStartIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
			int insertOffset = getDocument().getDefaultRootElement().getElement(nextLineStartIndex).getEndOffset();
			// The last line has no newline and ends one past the text: the block goes in after a
			// newline added at the text's end, without its own. "a\nb" with the caret on a becomes "b\na".
			if (insertOffset > getDocument().getLength())
			{
				getDocument().insertString(insertOffset-1, "\n", null);
				text = text.substring(0, text.length()-1);
			}
			getDocument().insertString(insertOffset, text, null);
			if (textSelected) select(insertOffset, insertOffset+text.length());
			else setCaretPosition(insertOffset);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
		endEdit();
	}

	/**
	 * Columns here mean the width divided by the font's point size, not JTextArea's column
	 * property: setColumns(50) with a 12-point font sets the width to 600.
	 */
	public void setColumns(int columns)
	{
		setSize(columns*getFont().getSize(), getSize().height);
	}

	/**
	 * Inverse of setColumns, with integer division: a width of 605 at size 12 gives 50. The
	 * wrapping actions below use this as their line width.
	 */
	public int getColumns()
	{
		return getSize().width/getFont().getSize();
	}

	public boolean canAlignTextLeft()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	/**
	 * Re-wraps each non-empty line of the range greedily to a width of getColumns. sb keeps a
	 * space after each word, and the test counts that space. With 10 columns, "aaaa bbbb cc" fits
	 * "aaaa bbbb " (5 + 4 ≤ 10) and overflows at "cc" (10 + 2 > 10), giving "aaaa bbbb\ncc\n".
	 * Words split on spaces, tabs, CR and form feeds. Runs of these collapse to one space, empty
	 * lines disappear and every output line ends with a break.
	 */
	public void alignTextLeft()
	{
		if (!canAlignTextLeft()) return;
		int columnsNumber = getColumns();
		int startOffset = getSelectionStart();
		int endOffset = getSelectionEnd();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		int startLineIndexOffset = startLine.getStartOffset();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		int endLineOffsetIndex = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endLineOffsetIndex--;
		try
		{
			StringBuffer txt = new StringBuffer();
			String text = getDocument().getText(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			StringTokenizer paragraphsTokenizer = new StringTokenizer(text, "\n");
			while (paragraphsTokenizer.hasMoreTokens())
			{
				StringBuffer sb = new StringBuffer();
				String p = paragraphsTokenizer.nextToken();
				StringTokenizer wordsTokenizer = new StringTokenizer(p, " \t\r\f");
				while (wordsTokenizer.hasMoreTokens())
				{
					String currentWord = wordsTokenizer.nextToken();
					if (sb.length() + currentWord.length() > columnsNumber)
					{
						if (sb.length() > 0)
						{
							char lastChar = sb.charAt(sb.length()-1);
							// Drops the trailing space before the line is written.
							if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
						}
						txt.append(sb.toString());						
						txt.append("\n");
						sb = new StringBuffer();
					}
					sb.append(currentWord);
					sb.append(" ");
				}
				if (sb.length() > 0)
				{
					char lastChar = sb.charAt(sb.length()-1);
					if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
				}
				txt.append(sb.toString());
				txt.append("\n");
			}
			beginEdit();
			getDocument().remove(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			getDocument().insertString(startLineIndexOffset, txt.toString(), null);
			endEdit();
			select(startLineIndexOffset, startLineIndexOffset+txt.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canAlignTextRight()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	/**
	 * Wraps as alignTextLeft does, then pads each line on the left with columns minus its length
	 * in spaces; at 10 columns, "cc" gets 8.
	 */
	public void alignTextRight()
	{
		if (!canAlignTextRight()) return;
		int columnsNumber = getColumns();
		int startOffset = getSelectionStart();
		int endOffset = getSelectionEnd();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		int startLineIndexOffset = startLine.getStartOffset();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		int endLineOffsetIndex = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endLineOffsetIndex--;
		try
		{
			StringBuffer txt = new StringBuffer();
			String text = getDocument().getText(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			StringTokenizer paragraphsTokenizer = new StringTokenizer(text, "\n");
			while (paragraphsTokenizer.hasMoreTokens())
			{
				StringBuffer sb = new StringBuffer();
				String p = paragraphsTokenizer.nextToken();
				StringTokenizer wordsTokenizer = new StringTokenizer(p, " \t\r\f");
				while (wordsTokenizer.hasMoreTokens())
				{
					String currentWord = wordsTokenizer.nextToken();
					if (sb.length() + currentWord.length() > columnsNumber)
					{
						if (sb.length() > 0)
						{
							char lastChar = sb.charAt(sb.length()-1);
							if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
						}
						StringBuffer spaces = new StringBuffer();
						for (int i = columnsNumber; i > sb.length(); i--) spaces.append(' ');
						txt.append(spaces.toString());						
						txt.append(sb.toString());						
						txt.append("\n");
						sb = new StringBuffer();
					}
					sb.append(currentWord);
					sb.append(" ");
				}
				if (sb.length() > 0)
				{
					char lastChar = sb.charAt(sb.length()-1);
					if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
				}
				StringBuffer spaces = new StringBuffer();
				for (int i = columnsNumber; i > sb.length(); i--) spaces.append(' ');
				txt.append(spaces.toString());
				txt.append(sb.toString());
				txt.append("\n");
			}
			beginEdit();
			getDocument().remove(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			getDocument().insertString(startLineIndexOffset, txt.toString(), null);
			endEdit();
			select(startLineIndexOffset, startLineIndexOffset+txt.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canCenterText()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	/**
	 * Wraps as alignTextLeft does and pads each line with columns/2 minus length/2 spaces, both
	 * halves rounded down: at 10 columns, "cc" gets 4 and "aaaa bbbb" gets 1.
	 */
	public void centerText()
	{
		if (!canCenterText()) return;
		int columnsNumber = getColumns();
		int startOffset = getSelectionStart();
		int endOffset = getSelectionEnd();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		int startLineIndexOffset = startLine.getStartOffset();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		int endLineOffsetIndex = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endLineOffsetIndex--;
		try
		{
			StringBuffer txt = new StringBuffer();
			String text = getDocument().getText(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			StringTokenizer paragraphsTokenizer = new StringTokenizer(text, "\n");
			while (paragraphsTokenizer.hasMoreTokens())
			{
				StringBuffer sb = new StringBuffer();
				String p = paragraphsTokenizer.nextToken();
				StringTokenizer wordsTokenizer = new StringTokenizer(p, " \t\r\f");
				while (wordsTokenizer.hasMoreTokens())
				{
					String currentWord = wordsTokenizer.nextToken();
					if (sb.length() + currentWord.length() > columnsNumber)
					{
						if (sb.length() > 0)
						{
							char lastChar = sb.charAt(sb.length()-1);
							if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
						}
						StringBuffer spaces = new StringBuffer();
						for (int i = columnsNumber/2; i > sb.length()/2; i--) spaces.append(' ');
						txt.append(spaces.toString());						
						txt.append(sb.toString());						
						txt.append("\n");
						sb = new StringBuffer();
					}
					sb.append(currentWord);
					sb.append(" ");
				}
				if (sb.length() > 0)
				{
					char lastChar = sb.charAt(sb.length()-1);
					if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
				}
				StringBuffer spaces = new StringBuffer();
				for (int i = columnsNumber/2; i > sb.length()/2; i--) spaces.append(' ');
				txt.append(spaces.toString());
				txt.append(sb.toString());
				txt.append("\n");
			}
			beginEdit();
			getDocument().remove(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			getDocument().insertString(startLineIndexOffset, txt.toString(), null);
			endEdit();
			select(startLineIndexOffset, startLineIndexOffset+txt.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canJustifyText()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	/**
	 * Unlike the align actions, this one treats the line break as a word delimiter, so the whole
	 * range reflows as one paragraph. Each line, the final one included, is widened between words
	 * up to getColumns when it has a gap.
	 */
	public void justifyText()
	{
		if (!canJustifyText()) return;
		int columnsNumber = getColumns();
		int startOffset = getSelectionStart();
		int endOffset = getSelectionEnd();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		int startLineIndexOffset = startLine.getStartOffset();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		int endLineOffsetIndex = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endLineOffsetIndex--;
		try
		{
			StringBuffer txt = new StringBuffer();
			StringBuffer sb = new StringBuffer();
			String text = getDocument().getText(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			StringTokenizer wordsTokenizer = new StringTokenizer(text, " \t\r\f\n");
			while (wordsTokenizer.hasMoreTokens())
			{
				String currentWord = wordsTokenizer.nextToken();
				if (sb.length() + currentWord.length() > columnsNumber)
				{
					if (sb.length() > 0)
					{
						char lastChar = sb.charAt(sb.length()-1);
						if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
					}
					// widen the gaps between words by one space each, left first, until the line fills the
					// columns
					while ((sb.length() < columnsNumber) && (sb.indexOf(" ") >= 0))
						for (int startIndex = 0; (startIndex < sb.length()) && (sb.length() < columnsNumber); startIndex++)
							if (Character.isSpaceChar(sb.charAt(startIndex)))
							{
								// After a space is inserted, the scan skips the whole widened gap,
								// so each gap grows by one space per pass. Example: at 10 columns,
								// "aaa bbb" takes three passes to become "aaa    bbb".
								// The loop guard leaves a line without spaces alone.
								sb.insert(startIndex, ' ');
								startIndex++;
								while (Character.isSpaceChar(sb.charAt(startIndex))) startIndex++;
							}
					txt.append(sb.toString());						
					txt.append("\n");
					sb = new StringBuffer();
				}
				sb.append(currentWord);
				sb.append(' ');
			}
			if (sb.length() > 0)
			{
				char lastChar = sb.charAt(sb.length()-1);
				if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
			}
			// The last line is widened as well, whereas makeLatinParagraph leaves it ragged.
			while ((sb.length() < columnsNumber) && (sb.indexOf(" ") >= 0))
				for (int startIndex = 0; (startIndex < sb.length()) && (sb.length() < columnsNumber); startIndex++)
					if (Character.isSpaceChar(sb.charAt(startIndex)))
					{
						sb.insert(startIndex, ' ');
						startIndex++;
						while (Character.isSpaceChar(sb.charAt(startIndex))) startIndex++;
					}
			txt.append(sb.toString());
			txt.append("\n");
			beginEdit();
			getDocument().remove(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			getDocument().insertString(startLineIndexOffset, txt.toString(), null);
			endEdit();
			select(startLineIndexOffset, startLineIndexOffset+txt.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canMakeLatinParagraph()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	/**
	 * Reflows the range as one paragraph as justifyText does, but leaves the last line unpadded
	 * and ends with an empty line, from the two breaks appended below.
	 */
	public void makeLatinParagraph()
	{
		if (!canMakeLatinParagraph()) return;
		int columnsNumber = getColumns();
		int startOffset = getSelectionStart();
		int endOffset = getSelectionEnd();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		int startLineIndexOffset = startLine.getStartOffset();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		int endLineOffsetIndex = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endLineOffsetIndex--;
		try
		{
			StringBuffer txt = new StringBuffer();
			StringBuffer sb = new StringBuffer();
			String text = getDocument().getText(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			StringTokenizer wordsTokenizer = new StringTokenizer(text, " \t\r\f\n");
			while (wordsTokenizer.hasMoreTokens())
			{
				String currentWord = wordsTokenizer.nextToken();
				if (sb.length() + currentWord.length() > columnsNumber)
				{
					if (sb.length() > 0)
					{
						char lastChar = sb.charAt(sb.length()-1);
						if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
					}
					while ((sb.length() < columnsNumber) && (sb.indexOf(" ") >= 0))
						for (int startIndex = 0; (startIndex < sb.length()) && (sb.length() < columnsNumber); startIndex++)
							if (Character.isSpaceChar(sb.charAt(startIndex)))
							{
								sb.insert(startIndex, ' ');
								startIndex++;
								while (Character.isSpaceChar(sb.charAt(startIndex))) startIndex++;
							}
					txt.append(sb.toString());						
					txt.append("\n");
					sb = new StringBuffer();
				}
				sb.append(currentWord);
				sb.append(' ');
			}
			if (sb.length() > 0)
			{
				char lastChar = sb.charAt(sb.length()-1);
				if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
			}
			txt.append(sb.toString());
			txt.append("\n");
			txt.append("\n");
			beginEdit();
			getDocument().remove(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			getDocument().insertString(startLineIndexOffset, txt.toString(), null);
			endEdit();
			select(startLineIndexOffset, startLineIndexOffset+txt.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canMakeCyrillicParagraph()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	/**
	 * Reflows the range as one justified paragraph whose first line opens with a four-space
	 * indent. The indent is part of sb from the start, so it counts toward the first line's width.
	 * The last line stays unpadded and ends with one break.
	 */
	public void makeCyrillicParagraph()
	{
		if (!canMakeCyrillicParagraph()) return;
		int columnsNumber = getColumns();
		int startOffset = getSelectionStart();
		int endOffset = getSelectionEnd();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		int startLineIndexOffset = startLine.getStartOffset();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		int endLineOffsetIndex = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endLineOffsetIndex--;
		try
		{
			StringBuffer txt = new StringBuffer();
			StringBuffer sb = new StringBuffer();
			sb.append("    ");
			String text = getDocument().getText(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			StringTokenizer wordsTokenizer = new StringTokenizer(text, " \t\r\f\n");
			while (wordsTokenizer.hasMoreTokens())
			{
				String currentWord = wordsTokenizer.nextToken();
				if (sb.length() + currentWord.length() > columnsNumber)
				{
					if (sb.length() > 0)
					{
						char lastChar = sb.charAt(sb.length()-1);
						if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
					}
					// the four-space indent of the first line is skipped and never widened
					justification:
					while ((sb.length() < columnsNumber) && (sb.indexOf(" ") >= 0))
						for (int startIndex = 0; (startIndex < sb.length()) && (sb.length() < columnsNumber); startIndex++)
							if ((startIndex == 0) && (sb.charAt(0) == ' '))
							{
								// Jumps over the indent. If the only space left is in the indent,
								// the line holds one word and cannot be widened; without the
								// labelled break, the outer loop would keep finding spaces and
								// repeat forever.
								startIndex += 4;
								if (sb.lastIndexOf(" ") <= 4) break justification;
							}
							else if (Character.isSpaceChar(sb.charAt(startIndex)))
							{
								sb.insert(startIndex, ' ');
								startIndex++;
								while (Character.isSpaceChar(sb.charAt(startIndex))) startIndex++;
							}
					txt.append(sb.toString());						
					txt.append("\n");
					sb = new StringBuffer();
				}
				sb.append(currentWord);
				sb.append(' ');
			}
			if (sb.length() > 0)
			{
				char lastChar = sb.charAt(sb.length()-1);
				if (lastChar == ' ') sb.deleteCharAt(sb.length()-1);
			}
			txt.append(sb.toString());
			txt.append("\n");
			beginEdit();
			getDocument().remove(startLineIndexOffset, endLineOffsetIndex-startLineIndexOffset);
			getDocument().insertString(startLineIndexOffset, txt.toString(), null);
			endEdit();
			select(startLineIndexOffset, startLineIndexOffset+txt.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	private String trimString(String s)
	{
		// Newlines come back as tokens and are kept, so empty lines stay. Each line loses its
		// leading and trailing characters up to ' '.
		StringTokenizer st = new StringTokenizer(s, "\n", true);
		StringBuffer trimmed = new StringBuffer();
		while (st.hasMoreTokens())
		{
			String line = st.nextToken();
			trimmed.append(line.equals("\n") ? line : line.trim());
		}
		return trimmed.toString();
	}

	/**
	 * Also accepts a caret line with a space separator at either end.
	 */
	public boolean canTrimSelectedLines()
	{
		if (isReadOnlyMode()) return false;
		if (isTextSelected()) return true;
		String currentLine = getCurrentLine();
		return currentLine.length() > 0 && (Character.isSpaceChar(currentLine.charAt(0)) || Character.isSpaceChar(currentLine.charAt(currentLine.length()-1)));
	}

	/**
	 * Trims every line of the whole-line range and selects the result. Without a selection, the
	 * caret's line, read with its break, is trimmed as one undo group.
	 */
	public void trimSelectedLines()
	{
		if (!canTrimSelectedLines()) return;
		if (isTextSelected())
		{
			int startOffset = getSelectionStart();
			int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
			Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
			startOffset = startLine.getStartOffset();
			int endOffset = getSelectionEnd();
			int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
			Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
			endOffset = endLine.getEndOffset();
			if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
			try
			{
				String lines = getDocument().getText(startOffset, endOffset-startOffset);
				String trimmedLines = trimString(lines);
				beginEdit();
				getDocument().remove(startOffset, lines.length());
				getDocument().insertString(startOffset, trimmedLines, null);
				endEdit();
				select(startOffset, startOffset+trimmedLines.length());
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		else if (!isTextEmpty())
		{
			beginEdit();
			try
			{
				Element root = getDocument().getDefaultRootElement();
				Element currentLine = root.getElement(root.getElementIndex(getCaretPosition()));
				int startOffset = currentLine.getStartOffset();
				String line = getText(startOffset, Math.min(currentLine.getEndOffset(), getDocument().getLength())-startOffset);
				String trimmedLine = trimString(line);
				getDocument().remove(startOffset, line.length());
				getDocument().insertString(startOffset, trimmedLine, null);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
			endEdit();
		}
	}
	
	/**
	 * Joins the non-empty lines with single spaces, so "a\nb\n\nc" becomes "a b c". The tokenizer
	 * without delimiters already skips empty lines; whitespace at the start or end of a line is
	 * kept.
	 */
	private String joinLinesInString(String s)
	{
		StringTokenizer st = new StringTokenizer(s, "\n");
		StringBuffer joined = new StringBuffer();
		while (st.hasMoreTokens())
		{
			String line = st.nextToken();
			if (line.isEmpty()) continue;
			joined.append(line);
			joined.append(' ');
		}
		if ((joined.length() > 0) && (joined.charAt(joined.length()-1) == ' ')) joined.deleteCharAt(joined.length()-1);
		return joined.toString();
	}

	public boolean canJoinSelectedLines()
	{
		if (isReadOnlyMode()) return false;
		return isTextSelected();
	}

	public void joinSelectedLines()
	{
		if (!canJoinSelectedLines()) return;
		int startOffset = getSelectionStart();
		int startLineIndex =  getDocument().getDefaultRootElement().getElementIndex(startOffset);
		Element startLine = getDocument().getDefaultRootElement().getElement(startLineIndex);
		startOffset = startLine.getStartOffset();
		int endOffset = getSelectionEnd();
		int endLineIndex =  getDocument().getDefaultRootElement().getElementIndex(endOffset-1);
		Element endLine = getDocument().getDefaultRootElement().getElement(endLineIndex);
		endOffset = endLine.getEndOffset();
		if (endLineIndex == getDocument().getDefaultRootElement().getElementCount()-1) endOffset--;
		try
		{
			String lines = getDocument().getText(startOffset, endOffset-startOffset);
			// The newline of the last line in the range stays.
			String joinedLines = joinLinesInString(lines) + (lines.endsWith("\n") ? "\n" : "");
			beginEdit();
			getDocument().remove(startOffset, lines.length());
			getDocument().insertString(startOffset, joinedLines, null);
			endEdit();
			select(startOffset, startOffset+joinedLines.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	/**
	 * True when the selection, or the caret's line, contains a space or tab to split at.
	 */
	public boolean canSplitIntoLines()
	{
		if (isReadOnlyMode()) return false;
		String txtToProcess = "";
		if (isTextSelected()) txtToProcess = getSelectedText();
		else txtToProcess = getCurrentLine();
		return txtToProcess.indexOf(' ') != -1 || txtToProcess.indexOf('\t') != -1;
	}

	/**
	 * Replaces every run of spaces and tabs with one line break and drops any run at either end:
	 * "a  b\tc" becomes "a\nb\nc". Without a selection, the caret's line, minus its break, is
	 * split; only a selection is reselected afterwards.
	 */
	public void splitIntoLines()
	{
		if (!canSplitIntoLines()) return;
		String txt = "";
		int startOffset = 0, endOffset = 0;
		boolean textSelected = isTextSelected();
		if (textSelected)
		{
			txt = getSelectedText();
			startOffset = getSelectionStart();
			endOffset = getSelectionEnd();
		}
		else
		{
			int currentLineIndex =  getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element currentLine = getDocument().getDefaultRootElement().getElement(currentLineIndex);
			startOffset = currentLine.getStartOffset();
			endOffset = currentLine.getEndOffset()-1;
			try
			{
				txt = getDocument().getText(startOffset, endOffset-startOffset);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
		StringTokenizer st = new StringTokenizer(txt, " \t");
		StringBuffer splittedTextBuffer = new StringBuffer();
		while (st.hasMoreTokens())
		{
			splittedTextBuffer.append(st.nextToken());
			if (st.hasMoreTokens()) splittedTextBuffer.append('\n');
		}
		beginEdit();
		try
		{
			getDocument().remove(startOffset, endOffset-startOffset);
			getDocument().insertString(startOffset, splittedTextBuffer.toString(), null);
			if (textSelected) select(startOffset, startOffset+splittedTextBuffer.length());
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
		endEdit();
	}

	/**
	 * With undo off, beginEdit opens no group and the listener keeps no edits but still counts
	 * changes. isTextChanged therefore goes on working, while canUndo, canRedo and canRevert stay
	 * false.
	 */
	public void setUndoable(boolean undoable)
	{
		this.undoable = undoable;
	}

	public boolean isUndoable()
	{
		return undoable;
	}

	/**
	 * The counter is the net number of undo steps since the last reset: making one change and
	 * undoing it returns it to 0. It goes negative after undoing past the reset point, which still
	 * counts as changed.
	 */
	public boolean isTextChanged()
	{
		return numberOfCurrentEdit != 0;
	}

	public boolean canRevert()
	{
		return undoable && isTextChanged() && !isReadOnlyMode();
	}

	public boolean canUndo()
	{
		return undoable && undoManager.canUndo() && !isReadOnlyMode();
	}

	public boolean canRedo()
	{
		return undoable && undoManager.canRedo() && !isReadOnlyMode();
	}

	/**
	 * Each manager undo reverts one whole step, either a grouped action or a single ungrouped
	 * edit, which matches one unit of the counter.
	 */
	public void undo()
	{
		if (canUndo())
		{
			undoManager.undo();
			numberOfCurrentEdit--;
		}
	}

	public void redo()
	{
		if (canRedo())
		{
			undoManager.redo();
			numberOfCurrentEdit++;
		}
	}

	public boolean isEditBegun()
	{
		return !edits.isEmpty();
	}

	/**
	 * Opens a group, and groups can nest. Every beginEdit needs a matching endEdit, because while
	 * any group is open the listener files edits into the innermost one instead of the manager.
	 */
	public void beginEdit()
	{
		if (!undoable) return;
		edits.push(new CompoundEdit());
	}

	/**
	 * Closes the innermost group. A nested group becomes one child of its parent, and only the
	 * outermost group reaches the UndoManager, as one step. An endEdit with no open group is
	 * ignored.
	 */
	public void endEdit()
	{
		if (undoable)
		{
			if (!isEditBegun()) return;
			CompoundEdit ce = edits.pop();
			if (isEditBegun()) edits.peek().addEdit(ce);
			else
			{
				undoManager.addEdit(ce);
				// The outermost group is one undo step, counted when it holds a change. With undo
				// disabled, the listener has counted each change already.
				if (ce.isSignificant()) numberOfCurrentEdit++;
			}
			// Ending the group matters in two ways: a CompoundEdit still in progress cannot be
			// undone, and it would absorb the next edit added after it to the manager or to the
			// parent.
			ce.end();
		}
	}

	public void revert()
	{
		if (!canRevert()) return;
		try
		{
			// Undoes step by step until the counter is back at zero, the state at the last reset,
			// or redoes the steps undone past it. If the history runs out first, the
			// CannotUndoException ends the loop.
			while (numberOfCurrentEdit > 0)
			{
				undoManager.undo();
				numberOfCurrentEdit--;
			}
			while (numberOfCurrentEdit < 0 && undoManager.canRedo())
			{
				undoManager.redo();
				numberOfCurrentEdit++;
			}
		}
		catch (CannotUndoException cue) { cue.printStackTrace(); }
	}

	/**
	 * With clearHistory, the undo history and any open groups are discarded. Without it, the
	 * history stays but the current text becomes the unchanged state, so undoing afterwards makes
	 * the counter negative. The null tests cover the call from setDocument during the JTextArea
	 * constructor, before these fields exist.
	 */
	public void reset(boolean clearHistory)
	{
		if (clearHistory)
		{
			if (undoManager != null) undoManager.discardAllEdits();
			if (edits != null) edits.clear();
		}
		numberOfCurrentEdit = 0;
	}

	/**
	 * True when the system clipboard offers any text flavor. getAvailableDataFlavors throws
	 * IllegalStateException while the clipboard is unavailable; canPaste turns that into true, so
	 * paste is still attempted.
	 */
	public boolean isClipboardContainText() throws IllegalStateException
	{
		DataFlavor[] df = getToolkit().getSystemClipboard().getAvailableDataFlavors();
		for (DataFlavor f : df) if (f.isFlavorTextType()) return true;
		return false;
	}

	public void cut() 
	{
		if (canCut()) super.cut();
	}

	public void copy()
	{
		if (canCopy()) super.copy();
	}

	public void paste()
	{
		if (canPaste()) super.paste();
	}

	public boolean canCut()
	{
		return isTextSelected() && !isReadOnlyMode();
	}

	/**
	 * Copying needs a selection and is refused in read-only mode, just like cutting.
	 */
	public boolean canCopy()
	{
		return isTextSelected() && !isReadOnlyMode();
	}

	public boolean canPaste()
	{
		try { return isClipboardContainText() && !isReadOnlyMode(); }
		catch (IllegalStateException ise) { return true; }
	}

	public boolean canClear()
	{
		return isTextSelected() && !isReadOnlyMode();
	}

	/**
	 * Deletes the selection as a single document edit, which the listener records as its own undo
	 * step unless a group is open.
	 */
	public void clear()
	{
		if (!canClear()) return;
		int startOffset = getSelectionStart();
		int endOffset = getSelectionEnd();
		try
		{
			getDocument().remove(startOffset, endOffset-startOffset);
		}
		catch (BadLocationException ble) { ble.printStackTrace(); }
	}

	public boolean canDeselect()
	{
		return isTextSelected();
	}

	/**
	 * Collapses the selection onto its end and leaves the caret there.
	 */
	public void deselect()
	{
		int currentCaretPos = getSelectionEnd();
		select(currentCaretPos, currentCaretPos);
	}

	public int getNumberOfCurrentLine()
	{
		return getDocument().getDefaultRootElement().getElementIndex(getCaretPosition()) + 1;
	}

	/**
	 * One-based offset from the line start: the caret at 4 in "ab\ncd" is column 2. A tab counts
	 * as one column.
	 */
	public int getNumberOfCurrentColumn()
	{
		Element map = getDocument().getDefaultRootElement();
		Element currentLine = map.getElement(map.getElementIndex(getCaretPosition()));
		return getCaretPosition()-currentLine.getStartOffset() + 1;
	}
	
	/**
	 * Holds the finished steps: outermost groups from endEdit and ungrouped edits from the
	 * listener.
	 */
	private UndoManager undoManager = null;
	/**
	 * Open groups, with the innermost on top; empty when no grouped action is running.
	 */
	private Stack<CompoundEdit> edits = null;

	/**
	 * Net undo steps since the last reset: plus one for each recorded change, significant
	 * outermost group or redo, minus one for each undo. Zero means unchanged.
	 */
	private int numberOfCurrentEdit = 0;

	private boolean autoIndentMode = true;

	private JPopupMenu popupMenu = null;

	private boolean undoable = true;

	private ArrayList<ReadModeListener> readModeListeners = new ArrayList<ReadModeListener>();

	private KeyListener startLineKeyListener = new KeyListener() {
		public void keyPressed(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		// on Enter, copies the leading whitespace of the previous line onto the new line
		public void keyTyped(KeyEvent e) 
		{
			if (!isAutoIndentMode()) return;
			if (e.getKeyChar() != '\n') return;
			int position = 0;
			int indentLevel = 0;
			String symbolAtPosition = "";
			// The scan starts two characters before the caret, skipping the break just typed at
			// caret - 1. It walks back to the previous line's own break, or to offset -1, where
			// the failing read ends the loop.
			do
			{
				position++;
				try
				{
					symbolAtPosition = getDocument().getText(getCaretPosition()-1-position, 1);
				}
				catch (BadLocationException ble) {break;}
			}
			while (symbolAtPosition.charAt(0) != '\n');
			// Start of the line above the caret. For "x\n  ab\n" with the caret at 7, the scan
			// stops on the break at 1 after five steps, so the start is 7 - 1 - 5 + 1 = 2. When
			// the read fails at offset -1, the same formula gives 0.
			int newLineStartPosition = getCaretPosition() - 1 - position + 1;
			char symbolAtCurrentPosition = 0;
			// Counts the leading spaces and tabs of that line, stopping at its break or at its
			// first other character; the break itself is not counted.
			do 
			{
				try
				{
					symbolAtCurrentPosition = getDocument().getText(newLineStartPosition+indentLevel, 1).charAt(0);
					if (Character.isSpace(symbolAtCurrentPosition))
					{
						if (symbolAtCurrentPosition != '\n') indentLevel++;
					}
				}
				catch (BadLocationException ble) {break;}
			}
			while (Character.isSpace(symbolAtCurrentPosition) && (symbolAtCurrentPosition != '\n'));
			try
			{
				String indent = getDocument().getText(newLineStartPosition, indentLevel);
				// The copied indent goes in at the caret, after the new break, as a separate edit
				// in the undo history.
				getDocument().insertString(getCaretPosition(), indent, null);
			}
			catch (BadLocationException ble) { ble.printStackTrace(); }
		}
	};

	/**
	 * With undo disabled no group is ever open, so every change takes the second branch and is
	 * counted without being kept. Inside a group nothing is counted here, because endEdit counts
	 * the whole group.
	 */
	private UndoableEditListener undoableEditListener = new UndoableEditListener() {
		public void undoableEditHappened(UndoableEditEvent e)
		{
			if (isEditBegun())
			{
				if (undoable) edits.peek().addEdit(e.getEdit());
			}
			else
			{
				if (undoable) undoManager.addEdit(e.getEdit());
				numberOfCurrentEdit++;
			}
		}
	};
}
