/*
 * Adds plain-text editing commands to a text component: case changes, indenting, tab conversion,
 * whitespace removal, sorting, moving, duplicating, joining and splitting lines, and reflowing
 * text to a column count. Each action first calls its matching can... predicate and returns early
 * when it is false. Every predicate returns false in read-only mode. Many actions widen the
 * selection to whole lines through the document's default root element, build the new text as a
 * string, swap it in with a remove and an insert between beginEdit and endEdit, and select the
 * result. A key listener registered in the constructor copies the previous line's indentation
 * after each typed newline while autoIndentMode is on.
 */
package normeto.text.components.plain;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import normeto.text.IPlainTextComponent;

/**
 * Lines are the children of the document's default root element. The last line's end offset is one
 * past the text length, which is why the whole-line commands step end back by one when the range
 * reaches the last line.
 */
public class PlainTextComponent extends TextComponent implements IPlainTextComponent
{
	/**
	 * On by default. The listener reads it on every typed key, so a change takes effect at the
	 * next newline.
	 */
	private boolean autoIndentMode = true;
	/**
	 * Only keyTyped does any work. It reads the document at that moment and treats the character
	 * at caret - 1 as the newline just entered, so the line before it is the one whose indentation
	 * is copied.
	 */
	private KeyListener startLineKeyListener = new KeyListener()
	{
		@Override
		public void keyPressed(KeyEvent event)
		{
		}

		@Override
		public void keyReleased(KeyEvent event)
		{
		}

		@Override
		public void keyTyped(KeyEvent event)
		{
			if (isAutoIndentMode())
			{
				if (event.getKeyChar() == '\n')
				{
					// starti counts steps back from caret - 1. start becomes the first offset of
					// the previous line, and i becomes the length of that line's leading blanks.
					int i = 0, start = 0, starti = 0;
					String ch;

					// find the start of the previous line
					do
					{
						// The first read is at caret - 2, past the newline just entered. The walk
						// stops on the newline that precedes the previous line.
						starti++;
						try
						{
							ch = getDocument().getText(getCaretPosition() - 1 - starti, 1);
						}
						catch (BadLocationException e)
						{
							// Reading before offset 0 throws, which means the previous line is the
							// document's first line.
							break;
						}
					} while (ch.charAt(0) != '\n');

					// Example: with "  ab\n" and the caret at 5, the walk reads offsets 3 down to
					// 0, fails at -1 with starti 5, and start is 5 - 1 - 5 + 1 = 0. When the walk
					// stops on a newline instead, start is the offset just after it.
					start = getCaretPosition() - 1 - starti + 1;

					// count the leading whitespace of the previous line
					do
					{
						try
						{
							ch = getDocument().getText(start + i, 1);
							// Character.isSpace accepts space, tab, form feed, carriage return and
							// newline. The newline test stops the count at the end of the previous
							// line, so a line of only blanks copies all of them and an empty line
							// copies nothing.
							if (Character.isSpace(ch.charAt(0)))
							{
								if (ch.charAt(0) != '\n')
								{
									i++;
								}
							}
						}
						catch (BadLocationException e)
						{
							break;
						}
					} while (Character.isSpace(ch.charAt(0)) && ch.charAt(0) != '\n');

					try
					{
						// Continuing the example, i is 2, so "  " goes in at the caret and the new
						// line starts with the same indentation as the one above.
						String s = getDocument().getText(start, i);
						getDocument().insertString(getCaretPosition(), s, null);
					}
					catch (BadLocationException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};

	public PlainTextComponent()
	{
		addKeyListener(startLineKeyListener);
	}

	@Override
	public void setAutoIndentMode(boolean autoIndentMode)
	{
		this.autoIndentMode = autoIndentMode;
	}

	@Override
	public boolean isAutoIndentMode()
	{
		return autoIndentMode;
	}

	/**
	 * True when the selection holds a lowercase letter or, failing that, when the character before
	 * the caret is lowercase; the caret check also runs when a selection has no lowercase letter.
	 * Any exception while reading gives false, for instance at offset -1 when the caret is at 0.
	 */
	@Override
	public boolean canMakeUpperCase()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		try
		{
			if (isTextSelected())
			{
				String s = getSelectedText();
				for (int i = 0; i < s.length(); i++)
				{
					if (Character.isLowerCase(s.charAt(i)))
					{
						return true;
					}
				}
			}
			char ch = getDocument().getText(getCaretPosition() - 1, 1).charAt(0);
			return Character.isLowerCase(ch);
		}
		catch (BadLocationException e)
		{
			return false;
		}
		catch (IndexOutOfBoundsException e)
		{
			return false;
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	/**
	 * Works on the selection when there is one, otherwise on the single character before the
	 * caret. In both cases the text is replaced by removing it and inserting the converted string
	 * at the same offset.
	 */
	@Override
	public void makeUpperCase()
	{
		if (!canMakeUpperCase())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int len = getSelectionLength();

			String s = getSelectedText().toUpperCase();
			try
			{
				beginEdit();
				getDocument().remove(start, len);
				getDocument().insertString(start, s, null);
				endEdit();

				select(start, start + len);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				// pos is the character before the caret. At caret 0 it is -1 and getText throws
				// BadLocationException, which is only printed.
				int pos = getCaretPosition() - 1;
				char ch = getDocument().getText(pos, 1).charAt(0);

				// Character.toUpperCase on a single char always returns one char, so removing one
				// character and inserting one keeps the text length and every later offset
				// unchanged.
				ch = Character.toUpperCase(ch);

				beginEdit();

				getDocument().remove(pos, 1);
				getDocument().insertString(pos, new String(new char[]{ch}), null);

				endEdit();
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors canMakeUpperCase, with an uppercase letter in the selection or before the caret as
	 * the trigger.
	 */
	@Override
	public boolean canMakeLowerCase()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		try
		{
			if (isTextSelected())
			{
				String s = getSelectedText();
				for (int i = 0; i < s.length(); i++)
				{
					if (Character.isUpperCase(s.charAt(i)))
					{
						return true;
					}
				}
			}
			char ch = getDocument().getText(getCaretPosition() - 1, 1).charAt(0);
			return Character.isUpperCase(ch);
		}
		catch (BadLocationException e)
		{
			return false;
		}
		catch (IndexOutOfBoundsException e)
		{
			return false;
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	/**
	 * Mirrors makeUpperCase: the selection, or else the character before the caret, is lowercased
	 * by a remove and an insert at the same offset.
	 */
	@Override
	public void makeLowerCase()
	{
		if (!canMakeLowerCase())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int len = getSelectionLength();

			String s = getSelectedText().toLowerCase();
			try
			{
				beginEdit();
				getDocument().remove(start, len);
				getDocument().insertString(start, s, null);
				endEdit();

				select(start, start + len);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				int pos = getCaretPosition() - 1;
				char ch = getDocument().getText(pos, 1).charAt(0);

				ch = Character.toLowerCase(ch);

				beginEdit();

				getDocument().remove(pos, 1);
				getDocument().insertString(pos, new String(new char[]{ch}), null);

				endEdit();
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any selection qualifies. Otherwise the character before the caret must not be a Unicode
	 * space separator and must not already be titlecase. Character.isTitleCase is true only for a
	 * few digraph letters, so ordinary letters, digits and punctuation all pass.
	 */
	@Override
	public boolean canMakeTitleCase()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		try
		{
			if (isTextSelected())
			{
				return true;
			}
			char ch;
			ch = getDocument().getText(getCaretPosition() - 1, 1).charAt(0);
			if (Character.isSpaceChar(ch))
			{
				return false;
			}
			return !Character.isTitleCase(ch);
		}
		catch (BadLocationException e)
		{
			return false;
		}
		catch (IndexOutOfBoundsException e)
		{
			return false;
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	/**
	 * Every selected character goes through Character.toTitleCase, not only word starts. For
	 * ordinary letters that equals the uppercase form, so "ab cd" becomes "AB CD". Without a
	 * selection only the character before the caret changes.
	 */
	@Override
	public void makeTitleCase()
	{
		if (!canMakeTitleCase())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int len = getSelectionLength();

			char[] a = getSelectedText().toCharArray();

			for (int i = 0; i < a.length; i++)
			{
				if (!Character.isTitleCase(a[i]))
				{
					a[i] = Character.toTitleCase(a[i]);
				}
			}

			String s = new String(a);
			try
			{
				beginEdit();
				getDocument().remove(start, len);
				getDocument().insertString(start, s, null);
				endEdit();

				select(start, start + len);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				int pos = getCaretPosition() - 1;
				char ch = getDocument().getText(pos, 1).charAt(0);

				ch = Character.toTitleCase(ch);

				beginEdit();

				getDocument().remove(pos, 1);
				getDocument().insertString(pos, new String(new char[]{ch}), null);

				endEdit();
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the caret's line without its newline, reading from the line element's start offset
	 * to one before its end offset. The last line's end offset is one past the text, so the same
	 * length fits it. Any failure gives the empty string, never null.
	 */
	public String getCurrentLine()
	{
		String s = "";

		try
		{
			int pos = getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element e = getDocument().getDefaultRootElement().getElement(pos);
			s = getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset() - 1);
		}
		catch (Exception ignored)
		{
		}

		return s;
	}

	/**
	 * Returns the run of non-whitespace characters around the character before the caret, bounded
	 * by whitespace or the line's edges. It returns null when the caret is at 0, when that
	 * character is whitespace, or when reading fails.
	 */
	public String getCurrentWord()
	{
		String s = null;

		try
		{

			if (getCaretPosition() == 0)
			{
				return null;
			}

			// The line and p both refer to the character before the caret. When the caret opens a
			// line, that character is the previous line's newline and the result is null.
			int pos = getDocument().getDefaultRootElement().getElementIndex(getCaretPosition() - 1);
			Element e = getDocument().getDefaultRootElement().getElement(pos);
			// l keeps the line's trailing newline, which stops the right-hand scan.
			String l = getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());

			int p = getCaretPosition() - 1 - e.getStartOffset();

			int i = p;
			// The loop stops before index 0, which is tested after it.
			for (i = p; i > 0; i--)
			{
				if (Character.isWhitespace(l.charAt(i)))
				{
					i++;
					break;
				}
			}
			if (i == 0 && Character.isWhitespace(l.charAt(0)))
			{
				i++;
			}
			int j;
			for (j = p; j < l.length(); j++)
			{
				if (Character.isWhitespace(l.charAt(j)))
				{
					break;
				}
			}

			// Example: in the line "ab cd\n" with p = 3 (the 'c'), the left scan hits the space at
			// 2 and sets i to 3, the right scan stops at the newline at 5, and the word is "cd".
			// With p on the space, i is 3 and j is 2, so j > i fails and null is returned.
			if (j > i)
			{
				s = l.substring(i, j);
			}
		}
		catch (Exception ignored)
		{
		}

		return s;
	}

	@Override
	public boolean canCapitalize()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		// True when some selected lowercase letter starts a word, meaning it follows whitespace.
		// When the selection starts at offset 0, its first character starts a word.
		if (isTextSelected())
		{
			String s = getSelectedText();
			for (int i = 0; i < s.length(); i++)
			{
				if (i == 0)
				{
					try
					{
						if (getSelectionStart() == 0)
						{
							if (Character.isLowerCase(s.charAt(i)))
							{
								return true;
							}
						}
						else
						{
							char ch = getDocument().getText(getSelectionStart() - 1, 1).charAt(0);
							if (Character.isLowerCase(s.charAt(i)) && Character.isWhitespace(ch))
							{
								return true;
							}
						}
					}
					catch (BadLocationException ignored)
					{
					}
					catch (IndexOutOfBoundsException ignored)
					{
					}
				}
				else
				{
					if (Character.isWhitespace(s.charAt(i - 1)))
					{
						if (Character.isLowerCase(s.charAt(i)))
						{
							return true;
						}
					}
				}
			}
			return false;
		}

		// Without a selection, the word around the caret qualifies when it starts lowercase.
		// getCurrentWord never returns an empty string, so charAt(0) is in range.
		String s = getCurrentWord();
		if (s == null)
		{
			return false;
		}
		return Character.isLowerCase(s.charAt(0));
	}

	/**
	 * Uppercases the first letter of each word. A character starts a word when the one before it
	 * is whitespace, or when it sits at offset 0, which is treated as if a space came before it.
	 */
	@Override
	public void capitalize()
	{
		if (!canCapitalize())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int end = getSelectionEnd();
			char ch1, ch2;

			// The group is closed after the try, so a failed read does not leave it open.
			beginEdit();

			try
			{
				for (int i = start; i < end; i++)
				{
					// The previous character is read from the document, not from the selection, so
					// the first selected character can start a word when a blank precedes the
					// selection. One-char replacements keep the offsets that later reads in this
					// loop depend on.
					ch1 = i == 0 ? ' ' : getDocument().getText(i - 1, 1).charAt(0);
					ch2 = getDocument().getText(i, 1).charAt(0);

					if (Character.isWhitespace(ch1))
					{
						if (Character.isLowerCase(ch2))
						{
							ch2 = Character.toUpperCase(ch2);
							this.getDocument().remove(i, 1);
							this.getDocument().insertString(i, new String(new char[]{ch2}), null);
						}
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			endEdit();

			select(start, end);
		}
		else
		{
			try
			{
				// Walks left from the character before the caret to the line start and uppercases
				// only the nearest lowercase word start. Word starts that are already uppercase or
				// are not letters are passed over. At the line start the previous character is the
				// earlier line's newline, so the line's first character counts as a word start.
				// Example: "foo Bar" with the caret at the end becomes "Foo Bar".
				int pos = getCaretPosition() - 1;
				int line = getDocument().getDefaultRootElement().getElementIndex(pos);
				int start = getDocument().getDefaultRootElement().getElement(line).getStartOffset();
				char ch1, ch2;

				for (int i = pos; i >= start; i--)
				{
					ch1 = i == 0 ? ' ' : getDocument().getText(i - 1, 1).charAt(0);
					ch2 = getDocument().getText(i, 1).charAt(0);

					if (Character.isWhitespace(ch1))
					{
						if (Character.isLowerCase(ch2))
						{
							ch2 = Character.toUpperCase(ch2);

							// The edit group wraps only the one-character change, and the loop
							// stops right after it.
							beginEdit();
							getDocument().remove(i, 1);
							getDocument().insertString(i, new String(new char[]{ch2}), null);
							endEdit();
							break;
						}
					}
				}
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * Follows the word-start test of canCapitalize but accepts any letter, upper or lower, since
	 * either can be flipped. Without a selection, the word around the caret must start with a
	 * letter.
	 */
	@Override
	public boolean canInvertCapitalization()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			String s = getSelectedText();
			for (int i = 0; i < s.length(); i++)
			{
				if (i == 0)
				{
					try
					{
						if (getSelectionStart() == 0)
						{
							return Character.isLetter(s.charAt(i));
						}
						else
						{
							char ch = getDocument().getText(getSelectionStart() - 1, 1).charAt(0);
							if (Character.isLetter(s.charAt(i)) && Character.isWhitespace(ch))
							{
								return true;
							}
						}
					}
					catch (BadLocationException ignored)
					{
					}
					catch (IndexOutOfBoundsException ignored)
					{
					}
				}
				else
				{
					if (Character.isWhitespace(s.charAt(i - 1)))
					{
						if (Character.isLetter(s.charAt(i)))
						{
							return true;
						}
					}
				}
			}
			return false;
		}

		String s = getCurrentWord();
		if (s == null)
		{
			return false;
		}
		return Character.isLetter(s.charAt(0));
	}

	/**
	 * Flips the case of the first letter of each word in the selection, or of the nearest word
	 * start left of the caret on its line. A letter that is not lowercase, titlecase included,
	 * goes to lowercase. Example: "ab Cd" becomes "Ab cd".
	 */
	@Override
	public void invertCapitalization()
	{
		if (!canInvertCapitalization())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int end = getSelectionEnd();
			char ch1, ch2;

			beginEdit();

			try
			{
				for (int i = start; i < end; i++)
				{
					ch1 = i == 0 ? ' ' : getDocument().getText(i - 1, 1).charAt(0);
					ch2 = getDocument().getText(i, 1).charAt(0);

					if (Character.isWhitespace(ch1))
					{
						if (Character.isLetter(ch2))
						{
							ch2 = Character.isLowerCase(ch2) ? Character.toUpperCase(ch2) : Character
									.toLowerCase(ch2);
							getDocument().remove(i, 1);
							getDocument().insertString(i, new String(new char[]{ch2}), null);
						}
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			endEdit();

			select(start, end);
		}
		else
		{
			try
			{
				int pos = getCaretPosition() - 1;
				int line = getDocument().getDefaultRootElement().getElementIndex(pos);
				int start = getDocument().getDefaultRootElement().getElement(line).getStartOffset();
				char ch1, ch2;

				for (int i = pos; i >= start; i--)
				{
					ch1 = i == 0 ? ' ' : getDocument().getText(i - 1, 1).charAt(0);
					ch2 = getDocument().getText(i, 1).charAt(0);

					if (Character.isWhitespace(ch1))
					{
						if (Character.isLetter(ch2))
						{
							ch2 = Character.isLowerCase(ch2) ? Character.toUpperCase(ch2) : Character
									.toLowerCase(ch2);

							beginEdit();
							getDocument().remove(i, 1);
							getDocument().insertString(i, new String(new char[]{ch2}), null);
							endEdit();
							break;
						}
					}
				}
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * Without a selection only the character before the caret is tested, and it must be a letter.
	 * With a selection, any letter in it suffices.
	 */
	@Override
	public boolean canInvertCase()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (!isTextSelected())
		{
			int pos = getCaretPosition() - 1;

			if (pos < 0)
			{
				return false;
			}

			try
			{
				char ch = getDocument().getText(pos, 1).charAt(0);
				if (!Character.isLetter(ch))
				{
					return false;
				}

				return true;
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
				return false;
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
				return false;
			}
		}

		String s = getSelectedText();

		for (int i = 0; i < s.length(); i++)
		{
			if (Character.isLetter(s.charAt(i)))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Swaps the case of every letter in the selection, or of the letter before the caret. Letters
	 * that are neither upper- nor lowercase, such as most CJK characters, are rewritten unchanged.
	 * Because each swap replaces one char with one char, the loop's offsets stay valid.
	 */
	@Override
	public void invertCase()
	{
		if (!canInvertCase())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int end = getSelectionEnd();
			char ch;

			beginEdit();

			try
			{
				for (int i = start; i < end; i++)
				{
					ch = getDocument().getText(i, 1).charAt(0);
					if (Character.isLetter(ch))
					{
						if (Character.isUpperCase(ch))
						{
							ch = Character.toLowerCase(ch);
						}
						else
						{
							if (Character.isLowerCase(ch))
							{
								ch = Character.toUpperCase(ch);
							}
						}
						getDocument().remove(i, 1);
						getDocument().insertString(i, new String(new char[]{ch}), null);
					}
				}
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}

			endEdit();

			select(start, end);
		}
		else
		{
			int pos = getCaretPosition() - 1;

			if (pos < 0)
			{
				return;
			}

			char ch;
			try
			{
				ch = getDocument().getText(pos, 1).charAt(0);
				if (Character.isLetter(ch))
				{

					if (Character.isUpperCase(ch))
					{
						ch = Character.toLowerCase(ch);
					}
					else
					{
						if (Character.isLowerCase(ch))
						{
							ch = Character.toUpperCase(ch);
						}
					}

					beginEdit();

					getDocument().remove(pos, 1);
					getDocument().insertString(pos, new String(new char[]{ch}), null);

					endEdit();
				}
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes one leading blank from every line of s and keeps the line breaks. Tokenizing with
	 * returned delimiters yields each line and each newline separately. A line token appends its
	 * own newline when more tokens follow, so newLine swallows the newline token right after it,
	 * and only newline tokens that follow another newline, which are blank lines, are copied.
	 * Example: " a\n\tb\n\nc" becomes "a\nb\n\nc".
	 */
	private String shiftTextInLeft(String s)
	{
		if (s == null)
		{
			return "";
		}

		StringBuffer b = new StringBuffer();
		StringTokenizer t = new StringTokenizer(s, "\n", true);

		String l;
		boolean newLine = false;

		while (t.hasMoreTokens())
		{
			l = t.nextToken();
			if (l.equals("\n"))
			{
				if (newLine)
				{
					newLine = false;
				}
				else
				{
					b.append('\n');
				}
			}
			else
			{
				// Character.isSpace also accepts tab, form feed and carriage return, so any of
				// them can be the one character removed.
				if (l.length() > 0 && Character.isSpace(l.charAt(0)))
				{
					b.append(l.substring(1));
				}
				else
				{
					b.append(l);
				}
				newLine = true;
				if (t.hasMoreTokens())
				{
					b.append('\n');
				}
			}
		}

		return b.toString();
	}

	/**
	 * Prepends one space to every non-empty line, with the same newline bookkeeping as
	 * shiftTextInLeft. Blank lines get no space, so "a\n\nb" becomes " a\n\n b". A null input
	 * gives the empty string.
	 */
	private String shiftTextInRight(String s)
	{
		if (s == null)
		{
			return "";
		}

		StringBuffer b = new StringBuffer();
		StringTokenizer t = new StringTokenizer(s, "\n", true);

		String l;
		boolean newLine = false;

		while (t.hasMoreTokens())
		{
			l = t.nextToken();
			if (l.equals("\n"))
			{
				if (newLine)
				{
					newLine = false;
				}
				else
				{
					b.append('\n');
				}
			}
			else
			{
				b.append(' ');
				b.append(l);
				newLine = true;
				if (t.hasMoreTokens())
				{
					b.append('\n');
				}
			}
		}

		return b.toString();
	}

	/**
	 * Any selection qualifies. Without one, the caret's line must start with a Unicode space
	 * separator; isSpaceChar is false for a tab.
	 */
	@Override
	public boolean canShiftInLeft()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			return true;
		}

		String s = getCurrentLine();

		return s.length() > 0 && Character.isSpaceChar(s.charAt(0));
	}

	@Override
	public void shiftInLeft()
	{
		if (!canShiftInLeft())
		{
			return;
		}

		if (isTextSelected())
		{
			String s = shiftTextInLeft(getSelectedText());
			int start = getSelectionStart();
			int len = getSelectionLength();

			try
			{
				beginEdit();
				getDocument().remove(start, len);
				getDocument().insertString(start, s, null);
				endEdit();

				// The new selection length comes from the rewritten text, which can be shorter
				// than the old selection by one character per line.
				select(start, start + s.length());
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (isTextEmpty())
			{
				return;
			}

			try
			{
				// Finds the start of the caret's line by walking back to the previous newline.
				// When the caret sits on its line's newline it first steps back one, so the walk
				// does not stop on that line's own newline. Example: in "x\n ab\ny" with the caret
				// at 5, pos becomes 4, the walk stops on the newline at 1 and moves to 2, and the
				// space there is removed.
				int pos = getCaretPosition();

				if (getDocument().getText(pos, 1).charAt(0) == '\n')
				{
					pos--;
				}
				if (pos < 0)
				{
					return;
				}
				while (pos > 0)
				{
					if (getDocument().getText(pos, 1).charAt(0) == '\n')
					{
						pos++;
						break;
					}
					pos--;
				}
				char ch = getDocument().getText(pos, 1).charAt(0);
				// Only a space or a tab is removed, one character per call.
				if (ch == ' ' || ch == '\t')
				{
					getDocument().remove(pos, 1);
				}
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any editable state qualifies, empty text included; shiftInRight itself returns early when
	 * the text is empty.
	 */
	@Override
	public boolean canShiftInRight()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return true;
	}

	@Override
	public void shiftInRight()
	{
		if (!canShiftInRight())
		{
			return;
		}

		if (isTextSelected())
		{
			String s = shiftTextInRight(getSelectedText());
			int start = getSelectionStart();
			int len = getSelectionLength();

			try
			{
				beginEdit();
				getDocument().remove(start, len);
				getDocument().insertString(start, s, null);
				endEdit();

				select(start, start + s.length());
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (isTextEmpty())
			{
				return;
			}

			try
			{
				// Uses the same line-start search as shiftInLeft, then inserts a single space at
				// the start of the caret's line.
				int pos = getCaretPosition();

				if (getDocument().getText(pos, 1).charAt(0) == '\n')
				{
					pos--;
				}
				if (pos < 0)
				{
					return;
				}
				while (pos > 0)
				{
					if (getDocument().getText(pos, 1).charAt(0) == '\n')
					{
						pos++;
						break;
					}
					pos--;
				}
				getDocument().insertString(pos, " ", null);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces every run of four spaces with a tab wherever it occurs, inside lines too, counted
	 * from the left without regard to columns. Eight leading spaces become two tabs, and "a    b"
	 * becomes "a\tb". The four-space pattern has no regex metacharacters, so replaceAll matches it
	 * literally.
	 */
	private String tabifyString(String a)
	{
		int tabSize = 4;
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < tabSize; i++)
		{
			buffer.append(' ');
		}

		return a.replaceAll(buffer.toString(), "\t");
	}

	@Override
	public boolean canTabifySelectedLines()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	@Override
	public void tabifySelectedLines()
	{

		if (!canTabifySelectedLines())
		{
			return;
		}

		// Widens the selection to whole lines. On the last line the element's end offset is one
		// past the text and is stepped back. Example: in "ab\ncd\nef" a selection from 4 to 7
		// gives the range 3 to 8, which is "cd\nef".
		int start = getSelectionStart();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		int end = getSelectionEnd();
		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			String a = getDocument().getText(start, end - start);
			String b = tabifyString(a);

			beginEdit();

			getDocument().remove(start, a.length());
			getDocument().insertString(start, b, null);

			endEdit();

			select(start, start + b.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Each tab becomes exactly four spaces regardless of its column, so "a\tb" becomes "a    b".
	 */
	private String untabifyString(String a)
	{
		int tabSize = 4;
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < tabSize; i++)
		{
			buffer.append(' ');
		}

		return a.replace("\t", buffer.toString());
	}

	@Override
	public boolean canUntabifySelectedLines()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	@Override
	public void untabifySelectedLines()
	{
		if (!canUntabifySelectedLines())
		{
			return;
		}

		int start = getSelectionStart();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		int end = getSelectionEnd();
		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			String a = getDocument().getText(start, end - start);
			String b = untabifyString(a);

			beginEdit();

			getDocument().remove(start, a.length());
			getDocument().insertString(start, b, null);

			endEdit();

			select(start, start + b.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Strips leading spaces and tabs from each line. Newline tokens have none and pass through
	 * unchanged, so line breaks and blank lines are kept: "  a\n\tb" becomes "a\nb".
	 */
	private String alignStringInLeft(String a)
	{
		StringTokenizer t = new StringTokenizer(a, "\n", true);
		StringBuffer b = new StringBuffer();

		while (t.hasMoreTokens())
		{
			String s = t.nextToken();
			int w = 0;
			for (w = 0; w < s.length()
					&& (s.charAt(w) == ' ' || s.charAt(w) == '\t'); w++)
			{
			}
			b.append(s.substring(w));
		}
		return b.toString();
	}

	/**
	 * Any selection qualifies. Without one, the caret's line must begin with a space separator, as
	 * in canShiftInLeft.
	 */
	@Override
	public boolean canDeleteHorizontalWhiteSpace()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			return true;
		}

		String s = getCurrentLine();

		return s.length() > 0 && Character.isSpaceChar(s.charAt(0));
	}

	@Override
	public void deleteHorizontalWhiteSpace()
	{
		if (!canDeleteHorizontalWhiteSpace())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int index = getDocument().getDefaultRootElement().getElementIndex(
					start);
			Element e = getDocument().getDefaultRootElement()
					.getElement(index);
			start = e.getStartOffset();

			int end = getSelectionEnd();
			index = getDocument().getDefaultRootElement().getElementIndex(
					end - 1);
			e = getDocument().getDefaultRootElement().getElement(index);
			end = e.getEndOffset();

			if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
			{
				end--;
			}

			try
			{
				String a = getDocument().getText(start, end - start);
				String b = alignStringInLeft(a);

				beginEdit();

				getDocument().remove(start, a.length());
				getDocument().insertString(start, b, null);

				endEdit();

				select(start, start + b.length());
			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			if (isTextEmpty())
			{
				return;
			}

			beginEdit();

			try
			{
				Element root = getDocument().getDefaultRootElement();
				Element line = root.getElement(root
						.getElementIndex(getCaretPosition()));

				int start = line.getStartOffset();
				int end = Math.min(line.getEndOffset(), getDocument().getLength());
				// The range includes the line's own newline, which alignStringInLeft keeps as a
				// separate token. The last line has none and ends at the text's end.
				String s = getText(start, end - start);
				String s1 = alignStringInLeft(s);

				getDocument().remove(start, s.length());
				getDocument().insertString(start, s1, null);


				// The caret goes to the line start, which after stripping is the line's first
				// non-blank character.
				setCaretPosition(start);

			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}

			endEdit();
		}
	}

	/**
	 * Strips trailing spaces and tabs from each line. w counts down from the token's length while
	 * the character before it is blank, and newline tokens pass through unchanged. Example: "a
	 * \nb\t" becomes "a\nb".
	 */
	private String removeTrailingWhitespacesFromString(String a)
	{
		StringTokenizer t = new StringTokenizer(a, "\n", true);
		StringBuffer b = new StringBuffer();

		while (t.hasMoreTokens())
		{
			String s = t.nextToken();
			int w = s.length() - 1;
			for (w = s.length(); w - 1 >= 0
					&& (s.charAt(w - 1) == ' ' || s.charAt(w - 1) == '\t'); w--)
			{
			}
			b.append(s.substring(0, w));
		}
		return b.toString();
	}

	/**
	 * Any selection qualifies. Without one, the last character of the caret's line, newline
	 * excluded, must be a space separator.
	 */
	@Override
	public boolean canRemoveTrailingWhitespaces()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			return true;
		}

		String s = getCurrentLine();

		return s.length() > 0 && Character.isSpaceChar(s.charAt(s.length() - 1));
	}

	@Override
	public void removeTrailingWhitespaces()
	{
		if (!canRemoveTrailingWhitespaces())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int index = getDocument().getDefaultRootElement().getElementIndex(
					start);
			Element e = getDocument().getDefaultRootElement()
					.getElement(index);
			start = e.getStartOffset();

			int end = getSelectionEnd();
			index = getDocument().getDefaultRootElement().getElementIndex(
					end - 1);
			e = getDocument().getDefaultRootElement().getElement(index);
			end = e.getEndOffset();

			if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
			{
				end--;
			}

			try
			{
				String a = getDocument().getText(start, end - start);
				String b = removeTrailingWhitespacesFromString(a);

				beginEdit();

				getDocument().remove(start, a.length());
				getDocument().insertString(start, b, null);

				endEdit();

				select(start, start + b.length());
			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			if (isTextEmpty())
			{
				return;
			}

			beginEdit();

			try
			{
				Element root = getDocument().getDefaultRootElement();
				Element line = root.getElement(root
						.getElementIndex(getCaretPosition()));

				int start = line.getStartOffset();
				int end = Math.min(line.getEndOffset(), getDocument().getLength());
				String s = getText(start, end - start);
				String s1 = removeTrailingWhitespacesFromString(s);

				getDocument().remove(start, s.length());
				getDocument().insertString(start, s1, null);


				// Keeps the caret inside the shortened line, just before its newline; the last line
				// has none.
				if (s1.endsWith("\n") && getCaretPosition() >= start + s1.length())
				{
					setCaretPosition(start + s1.length() - 1);
				}

			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}

			endEdit();
		}
	}

	/**
	 * Null, empty and whitespace-only strings all count as empty lines.
	 */
	private boolean isLineEmpty(String a)
	{
		if (a == null)
		{
			return true;
		}
		if (a.length() == 0)
		{
			return true;
		}
		for (int i = 0; i < a.length(); i++)
		{
			if (!Character.isWhitespace(a.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canRemoveEmptyLines()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			String s = getSelectedText();

			// StringTokenizer without returned delimiters never yields an empty token, so two
			// adjacent newlines are checked first to catch a blank line. The loop after that finds
			// lines made only of blanks.
			if (s.indexOf("\n\n") != -1)
			{
				return true;
			}

			StringTokenizer t = new StringTokenizer(s, "\n");
			while (t.hasMoreTokens())
			{
				if (isLineEmpty(t.nextToken()))
				{
					return true;
				}
			}
			return false;
		}
		else
		{

			if (isTextEmpty())
			{
				return false;
			}

			// Without a selection, the caret's line is tested without its newline.
			return isLineEmpty(getCurrentLine());
		}
	}

	@Override
	public void removeEmptyLines()
	{
		if (!canRemoveEmptyLines())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int index = getDocument().getDefaultRootElement().getElementIndex(
					start);
			Element e = getDocument().getDefaultRootElement()
					.getElement(index);
			start = e.getStartOffset();

			int end = getSelectionEnd();
			index = getDocument().getDefaultRootElement().getElementIndex(
					end - 1);
			e = getDocument().getDefaultRootElement().getElement(index);
			end = e.getEndOffset();

			if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
			{
				end--;
			}

			try
			{
				String a = getDocument().getText(start, end - start);
				StringTokenizer t = new StringTokenizer(a, "\n");
				StringBuffer b = new StringBuffer();

				// Blank lines vanish in the tokenizer and whitespace-only lines are skipped here.
				// Each kept line keeps its newline, but the document's last line has none:
				// "a\n  \nb\n" becomes "a\nb\n".
				while (t.hasMoreTokens())
				{
					String s = t.nextToken();
					if (isLineEmpty(s))
					{
					}
					else
					{
						b.append(s);
						b.append("\n");
					}
				}

				if (!a.endsWith("\n") && b.length() > 0)
				{
					b.deleteCharAt(b.length() - 1);
				}

				beginEdit();

				getDocument().remove(start, end - start);
				getDocument().insertString(start, b.toString(), null);

				endEdit();

				select(start, start + b.toString().length());
			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{

			if (isTextEmpty())
			{
				return;
			}

			// Deletes the caret's line, which canRemoveEmptyLines has found blank. On the first
			// line only its characters go and its newline stays. On any other line the removal
			// starts at the preceding newline, so the line and its break vanish together. Example:
			// "ab\n  \ncd" with the caret on the middle line gives remove(2, 3) and "ab\ncd".
			int pos = getDocument().getDefaultRootElement().getElementIndex(
					getCaretPosition());
			Element e = getDocument().getDefaultRootElement().getElement(pos);

			try
			{
				// max is the line's length without its newline; for the last line too, since its
				// end offset is one past the text.
				int max = e.getEndOffset() - e.getStartOffset() - 1;
				if (pos == 0)
				{
					getDocument().remove(e.getStartOffset(), max);
				}
				else
				{
					getDocument().remove(e.getStartOffset() - 1, max + 1);
				}
			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}
		}
	}

	@Override
	public boolean canDuplicateSelectedLines()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return !isTextEmpty();
	}

	@Override
	public void duplicateSelectedLines()
	{
		if (!canDuplicateSelectedLines())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int index = getDocument().getDefaultRootElement().getElementIndex(start);
			Element e = getDocument().getDefaultRootElement().getElement(index);
			start = e.getStartOffset();

			int end = getSelectionEnd();
			index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
			e = getDocument().getDefaultRootElement().getElement(index);
			end = e.getEndOffset();

			if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
			{
				end--;
			}

			try
			{
				String a = getDocument().getText(start, end - start);
				// emptyRow is true when the range runs to the end of the text without a newline.
				// In that case a newline is added first, the copy goes after it, and another
				// newline follows, so "ab" becomes "ab\nab\n" with the copy "ab\n" selected.
				// Otherwise the copy goes right after the range: "ab\ncd" with the first line
				// selected becomes "ab\nab\ncd".
				boolean emptyRow = a.charAt(a.length() - 1) != '\n';

				beginEdit();

				if (emptyRow)
				{
					getDocument().insertString(end, "\n", null);
					end++;
				}
				getDocument().insertString(end, a, null);

				if (emptyRow)
				{
					getDocument().insertString(end + a.length(), "\n", null);
				}

				endEdit();

				int f = a.length();
				if (emptyRow)
				{
					f++;
				}

				select(end, end + f);
			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			// s is the caret's line without its newline. For a middle line the copy goes in at the
			// next line's start and a newline follows it, so "ab\ncd" with the caret on the first
			// line becomes "ab\nab\ncd".
			String s = getCurrentLine();
			int pos = getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element e = getDocument().getDefaultRootElement().getElement(pos);
			int end = e.getEndOffset();

			boolean lastRow = pos == getDocument().getDefaultRootElement().getElementCount() - 1;

			beginEdit();

			try
			{
				// The last line has no newline and ends one past the text, so one goes in at the
				// text's end, and the copy after it.
				if (lastRow)
				{
					getDocument().insertString(end - 1, "\n", null);
				}
				getDocument().insertString(end, s, null);
				if (!lastRow)
				{
					getDocument().insertString(end + s.length(), "\n", null);
				}
			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}

			endEdit();
		}
	}

	/**
	 * Needs a selection whose start and end offsets fall on different lines. Without a selection
	 * the answer is always false.
	 */
	@Override
	public boolean canSortLinesAscendant()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			return getDocument().getDefaultRootElement().getElementIndex(getSelectionStart()) != getDocument().getDefaultRootElement()
					.getElementIndex(getSelectionEnd());
		}

		return false;
	}

	@Override
	public void sortLinesAscendant()
	{
		if (!canSortLinesAscendant())
		{
			return;
		}

		int start = getSelectionStart();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		int end = getSelectionEnd();
		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			// Blank lines disappear in the tokenizer. The remaining lines sort by
			// String.compareTo, which compares UTF-16 code units, so uppercase sorts before
			// lowercase. Every line gets a newline, the last one included: "b\n\na" at the end of
			// the text becomes "a\nb\n".
			String a = getDocument().getText(start, end - start);
			StringTokenizer t = new StringTokenizer(a, "\n");
			List<String> lines = new ArrayList<String>();
			while (t.hasMoreTokens())
			{
				lines.add(t.nextToken());
			}
			Collections.sort(lines);
			StringBuffer b = new StringBuffer();
			for (String s : lines)
			{
				b.append(s);
				b.append("\n");
			}

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, b.toString(), null);

			endEdit();

			select(start, end);
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public boolean canSortLinesDescendant()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			return getDocument().getDefaultRootElement().getElementIndex(getSelectionStart()) != getDocument().getDefaultRootElement()
					.getElementIndex(getSelectionEnd());
		}

		return false;
	}

	@Override
	public void sortLinesDescendant()
	{
		if (!canSortLinesDescendant())
		{
			return;
		}

		int start = getSelectionStart();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		int end = getSelectionEnd();
		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			String a = getDocument().getText(start, end - start);
			StringTokenizer t = new StringTokenizer(a, "\n");
			List<String> lines = new ArrayList<String>();
			while (t.hasMoreTokens())
			{
				lines.add(t.nextToken());
			}
			// Same tokenizing and newline rule as sortLinesAscendant, with the ascending order
			// reversed: "a\nB\nb" becomes "b\na\nB\n".
			Collections.sort(lines);
			Collections.reverse(lines);
			StringBuffer b = new StringBuffer();
			for (String s : lines)
			{
				b.append(s);
				b.append("\n");
			}

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, b.toString(), null);

			endEdit();

			select(start, end);
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * True unless the first selected line, or the caret's line, is the document's first line.
	 */
	@Override
	public boolean canMoveLinesUp()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		int start;
		if (isTextSelected())
		{
			start = getSelectionStart();
		}
		else
		{
			start = getCaretPosition();
		}

		return getDocument().getDefaultRootElement().getElementIndex(start) != 0;
	}

	/**
	 * Moves the caret's line, or every line the selection touches, above the line before it. The
	 * block is cut and reinserted at that line's start. Since the target lies before the block,
	 * the removal does not shift it.
	 */
	@Override
	public void moveLinesUp()
	{
		if (!canMoveLinesUp())
		{
			return;
		}

		Element e1, e2;
		int index, start, end;
		boolean selected;

		selected = isTextSelected();

		if (isTextSelected())
		{
			start = getSelectionStart();
			index = getDocument().getDefaultRootElement().getElementIndex(start);
			e2 = getDocument().getDefaultRootElement().getElement(index);
			e1 = getDocument().getDefaultRootElement().getElement(index - 1);
			start = e2.getStartOffset();

			end = getSelectionEnd();
			index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
			e2 = getDocument().getDefaultRootElement().getElement(index);
			end = e2.getEndOffset();

			if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
			{
				end--;
			}
		}
		else
		{
			index = getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			e2 = getDocument().getDefaultRootElement().getElement(index);
			e1 = getDocument().getDefaultRootElement().getElement(index - 1);
			start = e2.getStartOffset();
			end = e2.getEndOffset();

			if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
			{
				end--;
			}
		}

		// start of the line above, taken before the document is changed
		int target = e1.getStartOffset();

		try
		{
			beginEdit();

			String a = getDocument().getText(start, end - start);
			// A block taken from the last line has no newline, so one is added; without it the
			// block would run into the line it lands above. Example: "ab\ncd" with the caret on
			// the second line becomes "cd\nab\n".
			if (!a.endsWith("\n"))
			{
				a += "\n";
			}
			getDocument().remove(start, end - start);
			getDocument().insertString(target, a, null);

			endEdit();

			if (selected)
			{
				select(target, target + a.length());
			}
			else
			{
				setCaretPosition(target);
			}
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True unless the selection end, or the caret, is on the last line.
	 */
	@Override
	public boolean canMoveLinesDown()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		int start;
		if (isTextSelected())
		{
			start = getSelectionEnd();
		}
		else
		{
			start = getCaretPosition();
		}

		return getDocument().getDefaultRootElement().getElementIndex(start) != getDocument().getDefaultRootElement().getElementCount() - 1;
	}

	/**
	 * Unlike moveLinesUp, the range keeps its full end offset. canMoveLinesDown keeps the block
	 * off the last line, so the block here always ends in a newline.
	 */
	@Override
	public void moveLinesDown()
	{
		if (!canMoveLinesDown())
		{
			return;
		}

		Element e1;
		int index, start, end;
		boolean selected;

		selected = isTextSelected();

		if (isTextSelected())
		{
			start = getSelectionStart();
			index = getDocument().getDefaultRootElement().getElementIndex(start);
			e1 = getDocument().getDefaultRootElement().getElement(index);
			start = e1.getStartOffset();

			end = getSelectionEnd();
			index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
			e1 = getDocument().getDefaultRootElement().getElement(index);
			end = e1.getEndOffset();
		}
		else
		{
			index = getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			e1 = getDocument().getDefaultRootElement().getElement(index);
			start = e1.getStartOffset();
			end = e1.getEndOffset();
		}

		beginEdit();

		try
		{
			String a = getDocument().getText(start, end - start);
			getDocument().remove(start, end - start);
			// After the cut, the line that was below has slid up to start, and its end offset is
			// where the block goes back in. Example: "ab\ncd\nef" with the caret on the first line
			// becomes "cd\nab\nef".
			index = getDocument().getDefaultRootElement().getElementIndex(start);
			e1 = getDocument().getDefaultRootElement().getElement(index);
			end = e1.getEndOffset();
			// The last line has no newline and ends one past the text: the block goes in after a
			// newline added at the text's end, without its own. "ab\ncd" becomes "cd\nab".
			if (end > getDocument().getLength())
			{
				getDocument().insertString(end - 1, "\n", null);
				a = a.substring(0, a.length() - 1);
			}
			getDocument().insertString(end, a, null);

			if (selected)
			{
				select(end, end + a.length());
			}
			else
			{
				// The caret lands at the start of the moved block.
				setCaretPosition(end);
			}
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}

		endEdit();
	}

	/**
	 * Sets the width to cols times the font's point size, using that size as a rough character
	 * width, and keeps the height. For example, 80 columns at a 12-point font give 960 pixels.
	 */
	public void setColumns(int cols)
	{
		setSize(cols * getFont().getSize(), getSize().height);
	}

	/**
	 * Inverts setColumns with integer division: a width of 600 at 12 points gives 50. The reflow
	 * commands use this value as the line width.
	 */
	public int getColumns()
	{
		return getSize().width / getFont().getSize();
	}

	@Override
	public boolean canAlignTextLeft()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	/**
	 * Rewraps each line of the range separately into lines aiming for cols characters; blank lines
	 * are dropped by the tokenizer. Words are placed greedily, and runs of blanks between them
	 * become single spaces. Every output line ends in a newline.
	 */
	@Override
	public void alignTextLeft()
	{
		if (!canAlignTextLeft())
		{
			return;
		}

		int cols = getColumns();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		// As in tabifySelectedLines, end - 1 keeps a selection ending just after a newline from
		// taking in the next line.
		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			StringBuffer buffer = new StringBuffer();
			String a = getDocument().getText(start, end - start);
			StringTokenizer tl = new StringTokenizer(a, "\n");

			while (tl.hasMoreTokens())
			{
				StringBuffer bf = new StringBuffer();
				String b = tl.nextToken();
				StringTokenizer tw = new StringTokenizer(b, " \t\r\f");

				while (tw.hasMoreTokens())
				{
					String c = tw.nextToken();
					// A word joins the current line while the line so far, trailing space
					// included, plus the word fits in cols. With cols 7, "aa bb cc dd" gives "aa
					// bb" (3 + 2 fits, 6 + 2 does not) and then "cc dd".
					if (bf.length() + c.length() > cols)
					{
						// The space left after the last word is dropped before the line is
						// written.
						if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
						{
							bf.deleteCharAt(bf.length() - 1);
						}
						buffer.append(bf.toString());
						buffer.append("\n");
						bf = new StringBuffer();
					}
					bf.append(c);
					bf.append(" ");
				}

				if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
				{
					bf.deleteCharAt(bf.length() - 1);
				}
				buffer.append(bf.toString());
				buffer.append("\n");
			}

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, buffer.toString(), null);

			endEdit();

			select(start, start + buffer.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public boolean canAlignTextRight()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	/**
	 * Wraps like alignTextLeft, then pads each output line on the left with cols minus its length
	 * in spaces, or none when it already fills cols. With cols 7, "aa bb" gets two spaces.
	 */
	@Override
	public void alignTextRight()
	{
		if (!canAlignTextRight())
		{
			return;
		}

		int cols = getColumns();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			StringBuffer buffer = new StringBuffer();
			String a = getDocument().getText(start, end - start);
			StringTokenizer tl = new StringTokenizer(a, "\n");

			while (tl.hasMoreTokens())
			{
				StringBuffer bf = new StringBuffer();
				String b = tl.nextToken();
				StringTokenizer tw = new StringTokenizer(b, " \t\r\f");

				while (tw.hasMoreTokens())
				{
					String c = tw.nextToken();
					if (bf.length() + c.length() > cols)
					{
						if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
						{
							bf.deleteCharAt(bf.length() - 1);
						}
						StringBuffer t = new StringBuffer();
						for (int i = cols; i > bf.length(); i--)
						{
							t.append(' ');
						}
						buffer.append(t.toString());
						buffer.append(bf.toString());
						buffer.append("\n");
						bf = new StringBuffer();
					}
					bf.append(c);
					bf.append(" ");
				}

				if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
				{
					bf.deleteCharAt(bf.length() - 1);
				}
				StringBuffer t = new StringBuffer();
				for (int i = cols; i > bf.length(); i--)
				{
					t.append(' ');
				}
				buffer.append(t.toString());
				buffer.append(bf.toString());
				buffer.append("\n");
			}

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, buffer.toString(), null);

			endEdit();

			select(start, start + buffer.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public boolean canCenterText()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	/**
	 * Wraps like alignTextLeft and indents each output line by cols / 2 - length / 2 spaces, both
	 * halves rounded down. With cols 7, "aa bb" gets 3 - 2 = 1 space.
	 */
	@Override
	public void centerText()
	{
		if (!canCenterText())
		{
			return;
		}

		int cols = getColumns();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			StringBuffer buffer = new StringBuffer();
			String a = getDocument().getText(start, end - start);
			StringTokenizer tl = new StringTokenizer(a, "\n");

			while (tl.hasMoreTokens())
			{
				StringBuffer bf = new StringBuffer();
				String b = tl.nextToken();
				StringTokenizer tw = new StringTokenizer(b, " \t\r\f");

				while (tw.hasMoreTokens())
				{
					String c = tw.nextToken();
					if (bf.length() + c.length() > cols)
					{
						if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
						{
							bf.deleteCharAt(bf.length() - 1);
						}
						StringBuffer t = new StringBuffer();
						for (int i = cols / 2; i > bf.length() / 2; i--)
						{
							t.append(' ');
						}
						buffer.append(t.toString());
						buffer.append(bf.toString());
						buffer.append("\n");
						bf = new StringBuffer();
					}
					bf.append(c);
					bf.append(" ");
				}

				if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
				{
					bf.deleteCharAt(bf.length() - 1);
				}
				StringBuffer t = new StringBuffer();
				for (int i = cols / 2; i > bf.length() / 2; i--)
				{
					t.append(' ');
				}
				buffer.append(t.toString());
				buffer.append(bf.toString());
				buffer.append("\n");
			}

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, buffer.toString(), null);

			endEdit();

			select(start, start + buffer.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public boolean canJustifyText()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	/**
	 * Unlike the per-line reflow commands, this tokenizer also splits on newlines, so the whole
	 * range is one stream of words and its line breaks and blank lines are lost. Lines are filled
	 * as in alignTextLeft and then widened to cols.
	 */
	@Override
	public void justifyText()
	{
		if (!canJustifyText())
		{
			return;
		}

		int cols = getColumns();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			StringBuffer buffer = new StringBuffer();
			StringBuffer bf = new StringBuffer();
			String a = getDocument().getText(start, end - start);
			StringTokenizer tl = new StringTokenizer(a, " \t\r\f\n");

			while (tl.hasMoreTokens())
			{
				String c = tl.nextToken();
				if (bf.length() + c.length() > cols)
				{
					if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
					{
						bf.deleteCharAt(bf.length() - 1);
					}

					// Each pass adds one space to every gap, left first, until the line fills cols.
					// The inner while then skips the whole widened run, so the same gap is not
					// widened twice in one pass. The indexOf guard ends the loop on a single-word
					// line, which has no gap to widen.
					while (bf.length() < cols && bf.indexOf(" ") >= 0)
					{
						// Example: "aa bb cc" with cols 10 gets a space at 2, the scan skips past
						// the widened gap to 'b', and the next gap gets one too, giving "aa  bb
						// cc".
						for (int i = 0; i < bf.length() && bf.length() < cols; i++)
						{
							if (Character.isSpaceChar(bf.charAt(i)))
							{
								bf.insert(i, ' ');
								while (Character.isSpaceChar(bf.charAt(i)))
								{
									i++;
								}
							}
						}
					}

					buffer.append(bf.toString());
					buffer.append("\n");
					bf = new StringBuffer();
				}
				bf.append(c);
				bf.append(' ');
			}

			if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
			{
				bf.deleteCharAt(bf.length() - 1);
			}

			// The last line is widened too: "aa bb cc" with cols 9 becomes "aa  bb cc".
			while (bf.length() < cols && bf.indexOf(" ") >= 0)
			{
				for (int i = 0; i < bf.length() && bf.length() < cols; i++)
				{
					if (Character.isSpaceChar(bf.charAt(i)))
					{
						bf.insert(i, ' ');
						while (Character.isSpaceChar(bf.charAt(i)))
						{
							i++;
						}
					}
				}
			}

			buffer.append(bf.toString());
			buffer.append("\n");

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, buffer.toString(), null);

			endEdit();

			select(start, start + buffer.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public boolean canMakeLatinParagraph()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	/**
	 * Fills and widens lines as justifyText does, except that the last line is left unwidened and
	 * an empty line follows the paragraph, so the replacement ends with two newlines.
	 */
	@Override
	public void makeLatinParagraph()
	{
		if (!canMakeLatinParagraph())
		{
			return;
		}

		int cols = getColumns();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			StringBuffer buffer = new StringBuffer();
			StringBuffer bf = new StringBuffer();
			String a = getDocument().getText(start, end - start);
			StringTokenizer tl = new StringTokenizer(a, " \t\r\f\n");

			while (tl.hasMoreTokens())
			{
				String c = tl.nextToken();
				if (bf.length() + c.length() > cols)
				{
					if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
					{
						bf.deleteCharAt(bf.length() - 1);
					}

					while (bf.length() < cols && bf.indexOf(" ") >= 0)
					{
						for (int i = 0; i < bf.length() && bf.length() < cols; i++)
						{
							if (Character.isSpaceChar(bf.charAt(i)))
							{
								bf.insert(i, ' ');
								while (Character.isSpaceChar(bf.charAt(i)))
								{
									i++;
								}
							}
						}
					}

					buffer.append(bf.toString());
					buffer.append("\n");
					bf = new StringBuffer();
				}
				bf.append(c);
				bf.append(' ');
			}

			if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
			{
				bf.deleteCharAt(bf.length() - 1);
			}

			buffer.append(bf.toString());
			buffer.append("\n");

			buffer.append("\n");

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, buffer.toString(), null);

			endEdit();

			select(start, start + buffer.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public boolean canMakeCyrillicParagraph()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	/**
	 * Like makeLatinParagraph, but the first line starts with a four-space indent that counts
	 * toward its width, and no empty line is added after the paragraph. Later lines have no
	 * indent, and the last line is not widened.
	 */
	@Override
	public void makeCyrillicParagraph()
	{
		if (!canMakeCyrillicParagraph())
		{
			return;
		}

		int cols = getColumns();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			StringBuffer buffer = new StringBuffer();
			StringBuffer bf = new StringBuffer();
			bf.append("    ");
			String a = getDocument().getText(start, end - start);
			StringTokenizer tl = new StringTokenizer(a, " \t\r\f\n");

			while (tl.hasMoreTokens())
			{
				String c = tl.nextToken();
				if (bf.length() + c.length() > cols)
				{
					if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
					{
						bf.deleteCharAt(bf.length() - 1);
					}

					account:
					while (bf.length() < cols && bf.indexOf(" ") >= 0)
					{
						for (int i = 0; i < bf.length() && bf.length() < cols; i++)
						{
							// Only the indented first line can begin with a space. For it, i jumps
							// past the indent, and both loops end when no space lies after the
							// indent. Without that exit, a one-word first line such as "    word"
							// would keep indexOf(" ") true with no gap to widen, and the outer
							// loop would never end.
							if (i == 0 && bf.charAt(0) == ' ')
							{
								i += 4;
								if (bf.lastIndexOf(" ") <= 4)
								{
									break account;
								}
							}
							else
							{
								if (Character.isSpaceChar(bf.charAt(i)))
								{
									bf.insert(i, ' ');
									while (Character.isSpaceChar(bf.charAt(i)))
									{
										i++;
									}
								}
							}
						}
					}

					buffer.append(bf.toString());
					buffer.append("\n");
					bf = new StringBuffer();
				}
				bf.append(c);
				bf.append(' ');
			}

			if (bf.length() > 0 && bf.charAt(bf.length() - 1) == ' ')
			{
				bf.deleteCharAt(bf.length() - 1);
			}

			buffer.append(bf.toString());
			buffer.append("\n");

			beginEdit();

			getDocument().remove(start, end - start);
			getDocument().insertString(start, buffer.toString(), null);

			endEdit();

			select(start, start + buffer.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}

	}

	private String trimString(String s)
	{
		// Each line is trimmed with String.trim, which removes characters up to ' ', tabs
		// included. The newlines come back as tokens and are kept, so blank lines stay.
		StringTokenizer t = new StringTokenizer(s, "\n", true);
		StringBuffer b = new StringBuffer();

		while (t.hasMoreTokens())
		{
			String a = t.nextToken();
			b.append(a.equals("\n") ? a : a.trim());
		}
		return b.toString();
	}

	/**
	 * Any selection qualifies. Without one, the caret's line must start or end with a space
	 * separator.
	 */
	@Override
	public boolean canTrimSelectedLines()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		if (isTextSelected())
		{
			return true;
		}

		String s = getCurrentLine();

		return s.length() > 0
				&& (Character.isSpaceChar(s.charAt(0)) || Character.isSpaceChar(s
				.charAt(s.length() - 1)));
	}

	@Override
	public void trimSelectedLines()
	{
		if (!canTrimSelectedLines())
		{
			return;
		}

		if (isTextSelected())
		{
			int start = getSelectionStart();
			int index = getDocument().getDefaultRootElement().getElementIndex(
					start);
			Element e = getDocument().getDefaultRootElement()
					.getElement(index);
			start = e.getStartOffset();

			int end = getSelectionEnd();
			index = getDocument().getDefaultRootElement().getElementIndex(
					end - 1);
			e = getDocument().getDefaultRootElement().getElement(index);
			end = e.getEndOffset();

			if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
			{
				end--;
			}

			try
			{
				String a = getDocument().getText(start, end - start);
				String b = trimString(a);

				beginEdit();

				getDocument().remove(start, a.length());
				getDocument().insertString(start, b, null);

				endEdit();

				select(start, start + b.length());
			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			if (isTextEmpty())
			{
				return;
			}

			int pos = getDocument().getDefaultRootElement().getElementIndex(
					getCaretPosition());
			Element e = getDocument().getDefaultRootElement().getElement(pos);

			int start = e.getStartOffset();

			beginEdit();

			// The range covers the caret's line and its newline, capped at the text length for the
			// last line, and trimString keeps that newline.
			try
			{
				String s = getDocument().getText(start,
						Math.min(e.getEndOffset(), getDocument().getLength()) - start);
				String line = trimString(s);

				getDocument().remove(start, s.length());
				getDocument().insertString(start, line, null);

			}
			catch (BadLocationException e1)
			{
				e1.printStackTrace();
			}

			endEdit();
		}
	}

	/**
	 * Joins the lines of s with single spaces. Blank lines are skipped by the tokenizer, while
	 * whitespace-only lines are kept as they are. Example: "ab\n\ncd\n" becomes "ab cd".
	 */
	private String joinLinesInString(String s)
	{
		StringBuffer buffer = new StringBuffer();
		StringTokenizer lt = new StringTokenizer(s, "\n");

		while (lt.hasMoreTokens())
		{
			String l = lt.nextToken();
			if (!l.isEmpty())
			{
				buffer.append(l);
				buffer.append(' ');
			}
		}

		if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ' ')
		{
			buffer.deleteCharAt(buffer.length() - 1);
		}

		return buffer.toString();
	}

	@Override
	public boolean canJoinSelectedLines()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		return isTextSelected();
	}

	@Override
	public void joinSelectedLines()
	{
		if (!canJoinSelectedLines())
		{
			return;
		}

		int start = getSelectionStart();
		int index = getDocument().getDefaultRootElement().getElementIndex(start);
		Element e = getDocument().getDefaultRootElement().getElement(index);
		start = e.getStartOffset();

		int end = getSelectionEnd();
		index = getDocument().getDefaultRootElement().getElementIndex(end - 1);
		e = getDocument().getDefaultRootElement().getElement(index);
		end = e.getEndOffset();

		if (index == getDocument().getDefaultRootElement().getElementCount() - 1)
		{
			end--;
		}

		try
		{
			String a = getDocument().getText(start, end - start);
			// The newline of the last line in the range stays.
			String b = joinLinesInString(a) + (a.endsWith("\n") ? "\n" : "");

			beginEdit();

			getDocument().remove(start, a.length());
			getDocument().insertString(start, b, null);

			endEdit();

			select(start, start + b.length());
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * True when the selection, or else the caret's line, holds a space or a tab to split at.
	 */
	@Override
	public boolean canSplitIntoLines()
	{
		if (isReadOnlyMode())
		{
			return false;
		}

		String s = "";

		if (isTextSelected())
		{
			s = getSelectedText();
		}
		else
		{
			s = getCurrentLine();
		}

		return s.indexOf(' ') != -1 || s.indexOf('\t') != -1;
	}

	/**
	 * Puts each space- or tab-separated word on its own line. Runs of blanks collapse and leading
	 * or trailing blanks vanish, so " ab  cd " becomes "ab\ncd". A selection is replaced as it
	 * stands, without widening to whole lines, and is the only case that gets reselected.
	 */
	@Override
	public void splitIntoLines()
	{
		if (!canSplitIntoLines())
		{
			return;
		}

		String s = "";
		int start = 0, end = 0;
		boolean selected = false;

		selected = isTextSelected();

		if (isTextSelected())
		{
			s = getSelectedText();
			start = getSelectionStart();
			end = getSelectionEnd();
		}
		else
		{
			int pos = getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
			Element e = getDocument().getDefaultRootElement().getElement(pos);

			start = e.getStartOffset();
			// end excludes the line's newline; on the last line it equals the text length.
			end = e.getEndOffset() - 1;

			try
			{
				s = getDocument().getText(start, end - start);
			}
			catch (BadLocationException e2)
			{
				e2.printStackTrace();
			}
		}

		StringTokenizer st = new StringTokenizer(s, " \t");
		StringBuffer buffer = new StringBuffer();
		while (st.hasMoreTokens())
		{
			buffer.append(st.nextToken());
			if (st.hasMoreTokens())
			{
				buffer.append('\n');
			}
		}

		beginEdit();

		try
		{
			getDocument().remove(start, end - start);
			getDocument().insertString(start, buffer.toString(), null);
			if (selected)
			{
				select(start, start + buffer.length());
			}
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}

		endEdit();
	}

	/**
	 * Returns the caret's line counted from 1; the root element numbers its lines from 0.
	 */
	@Override
	public int getNumberOfCurrentLine()
	{
		return getDocument().getDefaultRootElement().getElementIndex(getCaretPosition()) + 1;
	}

	/**
	 * Returns the caret's column counted from 1, as the character distance from the line start, so
	 * a tab counts as one column.
	 */
	@Override
	public int getNumberOfCurrentColumn()
	{
		Element e = getDocument().getDefaultRootElement().getElement(getDocument().getDefaultRootElement().getElementIndex(getCaretPosition()));
		return getCaretPosition() - e.getStartOffset() + 1;
	}
}
