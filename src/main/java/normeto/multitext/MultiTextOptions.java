/*
 * Holds the editor settings of a MultiTextComponent and keeps the open editors in step with them.
 * Each setter stores its value and then walks the adapters list, which the component owns and
 * changes, pushing the value to the matching kind of editor. Text settings go to JTextArea or
 * PlainTextComponent instances, file settings to every TextEditor, line numbers and bookmarks to
 * BookmarkSupport adapters, and syntax settings and the theme to SyntaxTextComponent instances.
 * The private helpers rebuild their lists on each call, so they see the editors open at that
 * moment.
 */
package normeto.multitext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import normeto.text.TextEditor;
import normeto.text.components.plain.PlainTextArea;
import normeto.text.components.plain.PlainTextComponent;
import normeto.text.components.syntax.SyntaxTextComponent;

import org.fife.ui.rsyntaxtextarea.Theme;

/**
 * Options of a MultiTextComponent. MultiTextComponent.establishSettings hands them to each new
 * editor; a setter also applies its value to the editors already open, which the options get as
 * the component's live list.
 */
public class MultiTextOptions {

	/** The component's live list of editors. */
	private ArrayList<TextEditorAdapter> adapters = null;

	// text options
	private Font font = new Font("Courier 10 Pitch", Font.PLAIN, 14);
	/**
	 * Default text colour on the black default background; setForeground also uses it for the
	 * caret and the selection highlight.
	 */
	private Color foreground = new Color(0xBF, 0xBF, 0xBF);
	private Color background = Color.BLACK;
	private int tabSize = 4;
	private int margin = 10;
	private boolean lineWrap = false;
	/**
	 * JTextArea honours word-boundary wrapping only while line wrap is on, so with the default
	 * lineWrap of false this has no visible effect.
	 */
	private boolean wrapStyleWord = true;
	private boolean isAutoIndentMode = true;

	// file options
	private boolean isConfirmReloading = true;
	private boolean isConfirmRemoving = true;
	private boolean isConfirmOverwriting = true;
	private boolean isConfirmClosingSession = true;
	private boolean isPersistCurrentFiles = true;
	private boolean isPersistBackups = true;
	/**
	 * Starts as the platform's default charset; setEncoding passes any change to each open editor.
	 */
	private Charset encoding = Charset.defaultCharset();

	// syntax options
	private boolean isLineNumbersShowed = true;
	private boolean isBookmarksEnabled = true;
	private boolean isCodeFoldingEnabled = true;
	private boolean isCurrentLineHighlighted = true;
	private boolean isBracketMatchingAnimated = true;
	private boolean isOccurrencesMarked = true;
	private boolean isTabLinesPainted = true;
	/**
	 * The class path resource of the last theme that loaded, not a file system path; it stays null
	 * while no load has succeeded.
	 */
	private String themeFileName = null;
	/**
	 * Null until a load succeeds, and while null, setThemeForTextComponent does nothing.
	 */
	private Theme theme = null;

	public MultiTextOptions(MultiTextComponent multiTextComponent, ArrayList<TextEditorAdapter> adapters) {
		this.adapters = adapters;
		// Loads the bundled theme at once; if that resource is absent or unreadable, theme stays
		// null.
		setTheme("normeto/assets/black.xml");
	}

	/**
	 * Built fresh from the live list on each call, one editor per adapter in list order, so
	 * editors added or closed since the last call are accounted for.
	 */
	private ArrayList<TextEditor> getTextEditors() {
		ArrayList<TextEditor> editors = new ArrayList<TextEditor>();
		for (TextEditorAdapter adapter : adapters) {
			editors.add(adapter.getTextEditor());
		}
		return editors;
	}

	/** Text components of the open editors, the syntax ones among them. */
	private ArrayList<JTextComponent> getTextComponents() {
		ArrayList<JTextComponent> components = new ArrayList<JTextComponent>();
		for (TextEditor editor : getTextEditors()) {
			components.add(editor.getTextComponent());
		}
		return components;
	}

	private ArrayList<SyntaxTextComponent> getSyntaxTextComponents() {
		ArrayList<SyntaxTextComponent> components = new ArrayList<SyntaxTextComponent>();
		for (JTextComponent component : getTextComponents()) {
			if (component instanceof SyntaxTextComponent) {
				components.add((SyntaxTextComponent)component);
			}
		}
		return components;
	}

	/**
	 * Only adapters implementing BookmarkSupport are returned; the others never receive the line
	 * number and bookmark options.
	 */
	private ArrayList<BookmarkSupport> getBookmarkSupports() {
		ArrayList<BookmarkSupport> supports = new ArrayList<BookmarkSupport>();
		for (TextEditorAdapter adapter : adapters) {
			if (adapter instanceof BookmarkSupport) {
				supports.add((BookmarkSupport)adapter);
			}
		}
		return supports;
	}

	/** True for the components that establishSettings gives font and colours. */
	private static boolean isTextArea(JTextComponent component) {
		return component instanceof JTextArea || component instanceof PlainTextComponent;
	}

	// text options

	public Font getFont() {
		return font;
	}

	/**
	 * Only text areas and plain text components take the font here, and other components keep
	 * their own. Syntax components get this font again in setThemeForTextComponent.
	 */
	public void setFont(Font font) {
		this.font = font;
		for (JTextComponent component : getTextComponents()) {
			if (isTextArea(component)) {
				component.setFont(font);
			}
		}
	}

	public Color getForeground() {
		return foreground;
	}

	/**
	 * The caret and the selection highlight share the text colour, and setBackground makes
	 * selected text the background colour. A selection therefore shows inverted: with the
	 * defaults, black text on a light grey band.
	 */
	public void setForeground(Color foreground) {
		this.foreground = foreground;
		for (JTextComponent component : getTextComponents()) {
			if (isTextArea(component)) {
				component.setForeground(foreground);
				component.setCaretColor(foreground);
				component.setSelectionColor(foreground);
			}
		}
	}

	public Color getBackground() {
		return background;
	}

	/**
	 * Selected text takes the background colour so that it stays readable on the
	 * foreground-coloured selection highlight.
	 */
	public void setBackground(Color background) {
		this.background = background;
		for (JTextComponent component : getTextComponents()) {
			if (isTextArea(component)) {
				component.setBackground(background);
				component.setSelectedTextColor(background);
			}
		}
	}

	public int getTabSize() {
		return tabSize;
	}

	/**
	 * Tab size, line wrap and word wrap style exist only on JTextArea, so these three setters skip
	 * every other component.
	 */
	public void setTabSize(int tabSize) {
		this.tabSize = tabSize;
		for (JTextComponent component : getTextComponents()) {
			if (component instanceof JTextArea) {
				((JTextArea)component).setTabSize(tabSize);
			}
		}
	}

	public int getMargin() {
		return margin;
	}

	/**
	 * Applied to every component without a type check; the single value becomes equal insets on
	 * all four sides, so 10 gives Insets(10, 10, 10, 10).
	 */
	public void setMargin(int margin) {
		this.margin = margin;
		for (JTextComponent component : getTextComponents()) {
			component.setMargin(new Insets(margin, margin, margin, margin));
		}
	}

	public boolean getLineWrap() {
		return lineWrap;
	}

	public void setLineWrap(boolean lineWrap) {
		this.lineWrap = lineWrap;
		for (JTextComponent component : getTextComponents()) {
			if (component instanceof JTextArea) {
				((JTextArea)component).setLineWrap(lineWrap);
			}
		}
	}

	public boolean getWrapStyleWord() {
		return wrapStyleWord;
	}

	public void setWrapStyleWord(boolean wrapStyleWord) {
		this.wrapStyleWord = wrapStyleWord;
		for (JTextComponent component : getTextComponents()) {
			if (component instanceof JTextArea) {
				((JTextArea)component).setWrapStyleWord(wrapStyleWord);
			}
		}
	}

	public boolean isAutoIndentMode() {
		return isAutoIndentMode;
	}

	/**
	 * PlainTextArea and PlainTextComponent each declare their own setAutoIndentMode, so both are
	 * tested separately, and other components are left unchanged.
	 */
	public void setAutoIndentMode(boolean isAutoIndentMode) {
		this.isAutoIndentMode = isAutoIndentMode;
		for (JTextComponent component : getTextComponents()) {
			if (component instanceof PlainTextArea) {
				((PlainTextArea)component).setAutoIndentMode(isAutoIndentMode);
			}
			if (component instanceof PlainTextComponent) {
				((PlainTextComponent)component).setAutoIndentMode(isAutoIndentMode);
			}
		}
	}

	// file options

	public boolean isConfirmReloading() {
		return isConfirmReloading;
	}

	/**
	 * Every TextEditor gets the value, whatever its component class.
	 */
	public void setConfirmationReloading(boolean isConfirmReloading) {
		this.isConfirmReloading = isConfirmReloading;
		for (TextEditor editor : getTextEditors()) {
			editor.setConfirmationReloading(isConfirmReloading);
		}
	}

	public boolean isConfirmRemoving() {
		return isConfirmRemoving;
	}

	public void setConfirmationRemoving(boolean isConfirmRemoving) {
		this.isConfirmRemoving = isConfirmRemoving;
		for (TextEditor editor : getTextEditors()) {
			editor.setConfirmationRemoving(isConfirmRemoving);
		}
	}

	public boolean isConfirmOverwriting() {
		return isConfirmOverwriting;
	}

	public void setConfirmationOverwriting(boolean isConfirmOverwriting) {
		this.isConfirmOverwriting = isConfirmOverwriting;
		for (TextEditor editor : getTextEditors()) {
			editor.setConfirmationOverwriting(isConfirmOverwriting);
		}
	}

	public boolean isConfirmClosingSession() {
		return isConfirmClosingSession;
	}

	/**
	 * Only stored: no open editor is updated, and the value is just read back through the getter.
	 */
	public void setConfirmationClosingSession(boolean isConfirmClosingSession) {
		this.isConfirmClosingSession = isConfirmClosingSession;
	}

	public boolean isPersistCurrentFiles() {
		return isPersistCurrentFiles;
	}

	/**
	 * Only stored, like the closing-session flag; no open editor is updated.
	 */
	public void setPersistingCurrentFiles(boolean isPersistCurrentFiles) {
		this.isPersistCurrentFiles = isPersistCurrentFiles;
	}

	public boolean isPersistBackups() {
		return isPersistBackups;
	}

	/**
	 * Switches each open editor's backup manager on or off.
	 */
	public void setPersistBackups(boolean isPersistBackups) {
		this.isPersistBackups = isPersistBackups;
		for (TextEditor editor : getTextEditors()) {
			editor.getBackupManager().setEnabled(isPersistBackups);
		}
	}

	public Charset getEncoding() {
		return encoding;
	}

	public void setEncoding(Charset encoding) {
		this.encoding = encoding;
		for (TextEditor editor : getTextEditors()) {
			editor.setEncoding(encoding);
		}
	}

	// syntax options

	public boolean isLineNumbersShowed() {
		return isLineNumbersShowed;
	}

	/**
	 * Reaches only BookmarkSupport adapters; the text component itself is not touched.
	 */
	public void setLineNumbersShowed(boolean isLineNumbersShowed) {
		this.isLineNumbersShowed = isLineNumbersShowed;
		for (BookmarkSupport support : getBookmarkSupports()) {
			support.setLineNumbersEnabled(isLineNumbersShowed);
		}
	}

	public boolean isBookmarksEnabled() {
		return isBookmarksEnabled;
	}

	public void setBookmarksEnabled(boolean isBookmarksEnabled) {
		this.isBookmarksEnabled = isBookmarksEnabled;
		for (BookmarkSupport support : getBookmarkSupports()) {
			support.setBookmarksEnabled(isBookmarksEnabled);
		}
	}

	public boolean isCodeFoldingEnabled() {
		return isCodeFoldingEnabled;
	}

	/**
	 * This setter and the syntax setters after it reach only SyntaxTextComponent instances; other
	 * components ignore them.
	 */
	public void setCodeFoldingEnabled(boolean isCodeFoldingEnabled) {
		this.isCodeFoldingEnabled = isCodeFoldingEnabled;
		for (SyntaxTextComponent component : getSyntaxTextComponents()) {
			component.setCodeFoldingEnabled(isCodeFoldingEnabled);
		}
	}

	public boolean isCurrentLineHighlighted() {
		return isCurrentLineHighlighted;
	}

	public void setCurrentLineHighlighted(boolean isCurrentLineHighlighted) {
		this.isCurrentLineHighlighted = isCurrentLineHighlighted;
		for (SyntaxTextComponent component : getSyntaxTextComponents()) {
			component.setHighlightCurrentLine(isCurrentLineHighlighted);
		}
	}

	public boolean isBracketMatchingAnimated() {
		return isBracketMatchingAnimated;
	}

	/**
	 * The stored flag drives setBracketMatchingEnabled, which turns bracket matching itself on or
	 * off.
	 */
	public void setBracketMatchingAnimated(boolean isBracketMatchingAnimated) {
		this.isBracketMatchingAnimated = isBracketMatchingAnimated;
		for (SyntaxTextComponent component : getSyntaxTextComponents()) {
			component.setBracketMatchingEnabled(isBracketMatchingAnimated);
		}
	}

	public boolean isOccurrencesMarked() {
		return isOccurrencesMarked;
	}

	public void setOccurrencesMarked(boolean isOccurrencesMarked) {
		this.isOccurrencesMarked = isOccurrencesMarked;
		for (SyntaxTextComponent component : getSyntaxTextComponents()) {
			component.setMarkOccurrences(isOccurrencesMarked);
		}
	}

	public boolean isTabLinesPainted() {
		return isTabLinesPainted;
	}

	public void setTabLinesPainted(boolean isTabLinesPainted) {
		this.isTabLinesPainted = isTabLinesPainted;
		for (SyntaxTextComponent component : getSyntaxTextComponents()) {
			component.setPaintTabLines(isTabLinesPainted);
		}
	}

	public String getThemeFileName() {
		return themeFileName;
	}

	/**
	 * Loads the theme from a class path resource and applies it to every syntax editor. A theme
	 * that cannot be loaded leaves the current one.
	 */
	public void setTheme(String resourcePath) {
		// The class loader resolves the path from the class path root, so it takes no leading
		// slash. A missing resource gives null, and the method then leaves theme and themeFileName
		// unchanged.
		InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath);
		if (in == null) {
			return;
		}
		try {
			// Both fields change only when the load succeeds, because an IOException from
			// Theme.load is thrown before either assignment.
			theme = Theme.load(in);
			themeFileName = resourcePath;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			// The stream is closed after both success and failure; a failure to close is only
			// printed and does not undo a loaded theme.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a successful load, so a failed load leaves the open syntax editors on
		// their current theme.
		for (SyntaxTextComponent component : getSyntaxTextComponents()) {
			setThemeForTextComponent(component);
		}
	}

	public void setThemeForTextComponent(SyntaxTextComponent textComponent) {
		// With no theme loaded, the component keeps its own colours and font.
		if (theme != null) {
			theme.apply(textComponent);
			// A theme carries a font of its own; the editors keep the font of the options.
			textComponent.setFont(font);
		}
	}
}
