/*
 * Builds the File, Edit, Text, Options and Help menus, the tool bar and the status bar that both
 * editor windows share. Every action asks the window for its current TextEditor at the moment it
 * runs, so one menus object can serve a window whose editor changes. Enabled and check states are
 * computed by suppliers that ActionMenu re-runs each time a menu opens. watch attaches caret, file
 * and read-mode listeners that keep the status bar and title current. Overridable hooks for new
 * text, open, font, encoding and backups act on the current editor by default.
 */
package normeto;

import io.github.geniot.jortho.SpellChecker;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import normeto.dialogs.FontChooser;
import normeto.dialogs.HelpChooser;
import normeto.dialogs.LineChooser;
import normeto.dialogs.LookAndFeelChooser;
import normeto.dialogs.PaymentChooser;
import normeto.dialogs.SpellingOptionsChooser;
import normeto.dialogs.WindowOptionsChooser;
import normeto.text.IPlainTextComponent;
import normeto.text.ITextComponent;
import normeto.text.ReadModeEvent;
import normeto.text.ReadModeListener;
import normeto.text.TextEditor;

/**
 * The menus, tool bar and status bar that act on a window's current TextEditor, shared by both
 * windows. The methods a window overrides say how it makes a new text, opens files and keeps its
 * font, encoding and backups; by default they act on the one editor.
 */
public class TextEditorMenus {

    /**
     * Class-path location of the help set passed to HelpChooser.
     */
    public static final String HELP_SET = "normeto/help/help.hs";
    /**
     * Class-path resource copied to a temporary file for the payment dialog.
     */
    public static final String PAYMENT_FILE = "normeto/assets/payment.txt";

    /**
     * A menu whose items are enabled, and check boxes selected, by their checks each time it opens.
     */
    public static class ActionMenu extends JMenu implements MenuListener {
        /**
         * Insertion order is kept, so refresh runs in menu order. Items are keys by identity.
         */
        private Map<JMenuItem, BooleanSupplier> enablers = new LinkedHashMap<JMenuItem, BooleanSupplier>();
        /**
         * Holds only check items. Their enabled state is also in enablers.
         */
        private Map<JCheckBoxMenuItem, BooleanSupplier> selectors = new LinkedHashMap<JCheckBoxMenuItem, BooleanSupplier>();

        /**
         * Listens to itself, so menuSelected refreshes the items each time the popup opens.
         */
        public ActionMenu(String text) {
            super(text);
            addMenuListener(this);
        }

        public JMenuItem add(String text, BooleanSupplier enabled, Runnable action) {
            return add(new JMenuItem(text), enabled, action);
        }

        /**
         * The selected supplier is stored separately. Enabling and the action go through the
         * shared add.
         */
        public JCheckBoxMenuItem addCheck(String text, BooleanSupplier enabled, BooleanSupplier selected, Runnable action) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
            selectors.put(item, selected);
            add(item, enabled, action);
            return item;
        }

        /**
         * Generic so callers get the concrete item back for key() or addCheck. Enabled state is
         * refreshed only when the menu opens, so between openings an item keeps its last computed
         * state.
         */
        private <T extends JMenuItem> T add(T item, BooleanSupplier enabled, Runnable action) {
            enablers.put(item, enabled);
            item.addActionListener(e -> action.run());
            add(item);
            return item;
        }

        @Override
        public void menuSelected(MenuEvent e) {
            // Runs every enabler, then every selector, on each opening.
            enablers.forEach((item, enabled) -> item.setEnabled(enabled.getAsBoolean()));
            selectors.forEach((item, selected) -> item.setSelected(selected.getAsBoolean()));
        }

        /**
         * Nothing to do on close or cancel: state is recomputed on the next opening.
         */
        @Override
        public void menuDeselected(MenuEvent e) {
        }

        @Override
        public void menuCanceled(MenuEvent e) {
        }
    }

    /**
     * Enabler for items that are always available.
     */
    private static final BooleanSupplier ALWAYS = () -> true;

    /**
     * Supplies the current editor and is the parent of every dialog.
     */
    protected final TextEditorWindow window;
    /**
     * Created on first getToolBar call and reused afterwards.
     */
    private JToolBar toolBar = null;
    /**
     * A single space gives the label a line's height before the first update.
     */
    private JLabel statusBar = new JLabel(" ");
    /**
     * One shared instance, added to each watched ITextComponent, that refreshes the status bar on
     * read-mode changes.
     */
    private ReadModeListener readModeListener = new ReadModeListener() {
        @Override
        public void readModeChanged(ReadModeEvent event) {
            updateStatusBar();
        }
    };

    public TextEditorMenus(TextEditorWindow window) {
        this.window = window;
    }

    /**
     * Registers the dictionaries that JOrtho's jar carries, so the languages menu lists them and
     * the text is checked.
     */
    public static void registerDictionaries() {
        // Locates dictionaries.cnf at the root of the class path entry holding SpellChecker.
        // Resolving "." against it gives that entry's directory as the base for registering
        // dictionaries.
        URL config = SpellChecker.class.getResource("/dictionaries.cnf");
        try {
            SpellChecker.registerDictionaries(new URL(config, "."), null);
        } catch (MalformedURLException e) {
            // A bad URL is only printed, and startup continues without dictionaries.
            e.printStackTrace();
        }
    }

    /**
     * Asked fresh on every call, so in the tabbed window the result follows the active tab.
     */
    protected TextEditor editor() {
        return window.getTextEditor();
    }

    protected JTextComponent component() {
        return editor().getTextComponent();
    }

    /** The current text component as an ITextComponent, or null. */
    protected ITextComponent text() {
        // Null when the current component is not an ITextComponent. Callers test for that or use
        // text(Predicate).
        return component() instanceof ITextComponent ? (ITextComponent)component() : null;
    }

    /**
     * Wraps a check so an item is disabled, rather than failing, when the component is not an
     * ITextComponent.
     */
    protected BooleanSupplier text(Predicate<ITextComponent> check) {
        return () -> text() != null && check.test(text());
    }

    // what the windows do their own way

    public void newText() {
        // Default New: clears the one editor only when isTextSaved returns true.
        if (editor().isTextSaved()) {
            editor().clear();
        }
    }

    /**
     * Default Open: replaces the editor's file only when isTextSaved returns true.
     */
    public void openFile() {
        if (editor().isTextSaved()) {
            editor().open();
        }
    }

    /**
     * Default font hooks read and set the current component's font.
     */
    protected Font getTextFont() {
        return component().getFont();
    }

    protected void setTextFont(Font font) {
        component().setFont(font);
    }

    protected Charset getEncoding() {
        return editor().getEncoding();
    }

    protected void setEncoding(Charset encoding) {
        editor().setEncoding(encoding);
    }

    /**
     * Default backup hooks toggle the current editor's backup manager.
     */
    protected boolean isKeepingBackups() {
        return editor().getBackupManager().isEnabled();
    }

    protected void setKeepingBackups(boolean state) {
        editor().getBackupManager().setEnabled(state);
    }

    // menus

    private static JMenuItem key(JMenuItem item, int keyCode, int modifiers) {
        // Returns the item so menu.add results can be chained into a shortcut.
        item.setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
        return item;
    }

    public void addOpenItem(ActionMenu menu) {
        // Ctrl+O opens through the overridable openFile hook.
        key(menu.add("Open...", ALWAYS, this::openFile), KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
    }

    /** The items that save, reload and revert the text, work on its file and print it. */
    public void addFileItems(ActionMenu menu) {
        menu.addSeparator();
        key(menu.add("Save", () -> editor().canSave(), () -> editor().save()), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        menu.add("Save as...", () -> editor().canSaveAs(), () -> editor().saveAs());
        menu.add("Reload", () -> editor().canReload(), () -> editor().reload());
        // Revert, unlike the other file items, needs an ITextComponent.
        menu.add("Revert", text(ITextComponent::canRevert), () -> text().revert());
        menu.addSeparator();
        menu.add("Copy file...", () -> editor().canCopy(), () -> editor().copy());
        menu.add("Move file...", () -> editor().canMove(), () -> editor().move());
        menu.add("Remove file", () -> editor().canRemove(), () -> editor().remove());
        menu.add("Rename file...", () -> editor().canRename(), () -> editor().rename());
        ActionMenu attributes = new ActionMenu("Attributes");
        // Each attribute check shows the file flag and toggles it when chosen, subject to the
        // editor's can-toggle test.
        attributes.addCheck("Readable", () -> editor().canToggleReadOnly(), () -> editor().isReadOnly(), () -> editor().toggleReadOnly());
        attributes.addCheck("Writable", () -> editor().canToggleWriteOnly(), () -> editor().isWriteOnly(), () -> editor().toggleWriteOnly());
        attributes.addCheck("Hidden", () -> editor().canToggleHidden(), () -> editor().isHidden(), () -> editor().toggleHidden());
        attributes.addCheck("Executable", () -> editor().canToggleExecute(), () -> editor().isExecute(), () -> editor().toggleExecute());
        menu.add(attributes);
        menu.addSeparator();
        // Print is enabled for any component that is not an ITextComponent, and for one that
        // reports it can print.
        key(menu.add("Print...", () -> text() == null || text().canPrint(), this::print), KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK);
    }

    private void print() {
        try {
            // JTextComponent.print opens the print dialog. A PrinterException is shown as an error
            // message, not rethrown.
            component().print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(window, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public ActionMenu createEditMenu() {
        ActionMenu menu = new ActionMenu("Edit");
        // Undo, redo, clear and deselect call the ITextComponent. Cut, copy, paste and select all
        // use the plain JTextComponent methods, gated by ITextComponent checks.
        key(menu.add("Undo", text(ITextComponent::canUndo), () -> text().undo()), KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        key(menu.add("Redo", text(ITextComponent::canRedo), () -> text().redo()), KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        menu.addSeparator();
        key(menu.add("Cut", text(ITextComponent::canCut), () -> component().cut()), KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        key(menu.add("Copy", text(ITextComponent::canCopy), () -> component().copy()), KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        key(menu.add("Paste", text(ITextComponent::canPaste), () -> component().paste()), KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        menu.add("Clear", text(ITextComponent::canClear), () -> text().clear());
        menu.addSeparator();
        key(menu.add("Select all", text(ITextComponent::canSelectAll), () -> component().selectAll()), KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        menu.add("Deselect", text(ITextComponent::canDeselect), () -> text().deselect());
        menu.addSeparator();
        // The check shows and toggles the component's read-only mode. The status bar follows it
        // through readModeListener.
        menu.addCheck("Read-only mode", text(ITextComponent::canToggleReadOnlyMode), text(ITextComponent::isReadOnlyMode),
                () -> text().toggleReadOnlyMode());
        // Always enabled, because it only needs a JTextComponent.
        key(menu.add("Go to line...", ALWAYS, () -> LineChooser.showGoToLineDialog(window, component())), KeyEvent.VK_G,
                InputEvent.CTRL_DOWN_MASK);
        return menu;
    }

    private void addTextItem(ActionMenu menu, String text, Predicate<IPlainTextComponent> can,
            Consumer<IPlainTextComponent> action) {
        // The enabler tests the type before the check, and the action's cast relies on that
        // enabler having passed.
        menu.add(text, () -> component() instanceof IPlainTextComponent && can.test((IPlainTextComponent)component()),
                () -> action.accept((IPlainTextComponent)component()));
    }

    /** The text transforms of an IPlainTextComponent. */
    public ActionMenu createTextMenu() {
        // Each item works only on an IPlainTextComponent whose own can-method agrees. Other
        // components leave the whole menu disabled.
        ActionMenu menu = new ActionMenu("Text");
        addTextItem(menu, "Upper case", IPlainTextComponent::canMakeUpperCase, IPlainTextComponent::makeUpperCase);
        addTextItem(menu, "Lower case", IPlainTextComponent::canMakeLowerCase, IPlainTextComponent::makeLowerCase);
        addTextItem(menu, "Title case", IPlainTextComponent::canMakeTitleCase, IPlainTextComponent::makeTitleCase);
        addTextItem(menu, "Capitalize", IPlainTextComponent::canCapitalize, IPlainTextComponent::capitalize);
        addTextItem(menu, "Invert capitalization", IPlainTextComponent::canInvertCapitalization,
                IPlainTextComponent::invertCapitalization);
        addTextItem(menu, "Invert case", IPlainTextComponent::canInvertCase, IPlainTextComponent::invertCase);
        menu.addSeparator();
        addTextItem(menu, "Shift left", IPlainTextComponent::canShiftInLeft, IPlainTextComponent::shiftInLeft);
        addTextItem(menu, "Shift right", IPlainTextComponent::canShiftInRight, IPlainTextComponent::shiftInRight);
        addTextItem(menu, "Tabify", IPlainTextComponent::canTabifySelectedLines, IPlainTextComponent::tabifySelectedLines);
        addTextItem(menu, "Untabify", IPlainTextComponent::canUntabifySelectedLines, IPlainTextComponent::untabifySelectedLines);
        addTextItem(menu, "Delete horizontal whitespace", IPlainTextComponent::canDeleteHorizontalWhiteSpace,
                IPlainTextComponent::deleteHorizontalWhiteSpace);
        addTextItem(menu, "Remove trailing whitespaces", IPlainTextComponent::canRemoveTrailingWhitespaces,
                IPlainTextComponent::removeTrailingWhitespaces);
        addTextItem(menu, "Trim lines", IPlainTextComponent::canTrimSelectedLines, IPlainTextComponent::trimSelectedLines);
        menu.addSeparator();
        addTextItem(menu, "Join lines", IPlainTextComponent::canJoinSelectedLines, IPlainTextComponent::joinSelectedLines);
        addTextItem(menu, "Split into lines", IPlainTextComponent::canSplitIntoLines, IPlainTextComponent::splitIntoLines);
        addTextItem(menu, "Remove empty lines", IPlainTextComponent::canRemoveEmptyLines, IPlainTextComponent::removeEmptyLines);
        addTextItem(menu, "Duplicate lines", IPlainTextComponent::canDuplicateSelectedLines,
                IPlainTextComponent::duplicateSelectedLines);
        addTextItem(menu, "Sort lines ascending", IPlainTextComponent::canSortLinesAscendant, IPlainTextComponent::sortLinesAscendant);
        addTextItem(menu, "Sort lines descending", IPlainTextComponent::canSortLinesDescendant,
                IPlainTextComponent::sortLinesDescendant);
        addTextItem(menu, "Move lines up", IPlainTextComponent::canMoveLinesUp, IPlainTextComponent::moveLinesUp);
        addTextItem(menu, "Move lines down", IPlainTextComponent::canMoveLinesDown, IPlainTextComponent::moveLinesDown);
        menu.addSeparator();
        addTextItem(menu, "Align left", IPlainTextComponent::canAlignTextLeft, IPlainTextComponent::alignTextLeft);
        addTextItem(menu, "Align right", IPlainTextComponent::canAlignTextRight, IPlainTextComponent::alignTextRight);
        addTextItem(menu, "Center", IPlainTextComponent::canCenterText, IPlainTextComponent::centerText);
        addTextItem(menu, "Justify", IPlainTextComponent::canJustifyText, IPlainTextComponent::justifyText);
        menu.addSeparator();
        addTextItem(menu, "Latin paragraph", IPlainTextComponent::canMakeLatinParagraph, IPlainTextComponent::makeLatinParagraph);
        addTextItem(menu, "Cyrillic paragraph", IPlainTextComponent::canMakeCyrillicParagraph,
                IPlainTextComponent::makeCyrillicParagraph);
        return menu;
    }

    /** Font, encoding, look and feel, window options, backups and auto spelling. */
    public void addOptionItems(ActionMenu menu) {
        // A null result means the dialog was cancelled and the font is left as is.
        menu.add("Font...", ALWAYS, () -> {
            Font font = FontChooser.showFontDialog(window, getTextFont());
            if (font != null) {
                setTextFont(font);
            }
        });
        menu.add("Encoding...", ALWAYS, () -> {
            // The charset map is sorted, so names appear alphabetically, and the current encoding
            // is preselected. Cancel returns null and changes nothing.
            Object[] names = Charset.availableCharsets().keySet().toArray();
            Object name = JOptionPane.showInputDialog(window, "Encoding", "Encoding", JOptionPane.QUESTION_MESSAGE, null,
                    names, getEncoding().name());
            if (name != null) {
                setEncoding(Charset.forName((String)name));
            }
        });
        menu.add(LookAndFeelChooser.createLookAndFeelMenu(window));
        menu.add("Window options...", ALWAYS, () -> WindowOptionsChooser.showWindowOptionsDialog(window));
        menu.addSeparator();
        // Goes through the overridable hooks, so the tabbed window toggles its shared options and
        // the plain one its editor's backup manager.
        menu.addCheck("Keep backups", ALWAYS, this::isKeepingBackups, () -> setKeepingBackups(!isKeepingBackups()));
        // A static setting in SpellingOptionsChooser. Per the label, it applies to editors created
        // afterwards.
        menu.addCheck("Auto spelling (new editors)", ALWAYS, SpellingOptionsChooser::isAutoSpellingMode,
                () -> SpellingOptionsChooser.setAutoSpellingMode(!SpellingOptionsChooser.isAutoSpellingMode()));
    }

    public ActionMenu createHelpMenu() {
        ActionMenu menu = new ActionMenu("Help");
        JMenuItem contents = new JMenuItem("Contents");
        // When no listener is returned, Contents stays in the menu with no action. It is not in
        // enablers, so it is never disabled.
        ActionListener help = HelpChooser.getActionListener(HELP_SET);
        if (help != null) {
            contents.addActionListener(help);
        }
        menu.add(contents);
        menu.add("Payment...", ALWAYS, () -> PaymentChooser.showPaymentDialog(window, getPaymentFile()));
        return menu;
    }

    /** The payment text that ships with the program, as a file the payment dialog can open. */
    private static File getPaymentFile() {
        // Copies the bundled text to a new temporary file, deleted at JVM exit, each time Payment
        // is chosen. An IOException becomes an IllegalStateException.
        try (InputStream in = TextEditorMenus.class.getClassLoader().getResourceAsStream(PAYMENT_FILE)) {
            File file = File.createTempFile("payment", ".txt");
            file.deleteOnExit();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public JToolBar getToolBar() {
        // Both windows call this twice (layout and setToolBarVisible), so the lazy build keeps one
        // bar.
        if (toolBar == null) {
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            addButton("New", ALWAYS, this::newText);
            addButton("Open", ALWAYS, this::openFile);
            // Save, Cut, Copy and Paste use ALWAYS, so their clicks always reach the editor or
            // component.
            addButton("Save", ALWAYS, () -> editor().save());
            toolBar.addSeparator();
            addButton("Undo", text(ITextComponent::canUndo), () -> text().undo());
            addButton("Redo", text(ITextComponent::canRedo), () -> text().redo());
            toolBar.addSeparator();
            addButton("Cut", ALWAYS, () -> component().cut());
            addButton("Copy", ALWAYS, () -> component().copy());
            addButton("Paste", ALWAYS, () -> component().paste());
        }
        return toolBar;
    }

    private void addButton(String text, BooleanSupplier enabled, Runnable action) {
        JButton button = new JButton(text);
        // A non-focusable button leaves keyboard focus in the text component after a click.
        button.setFocusable(false);
        button.addActionListener(e -> {
            // Button enabled states are never refreshed, so the check runs at click time and a
            // failing check makes the click do nothing.
            if (enabled.getAsBoolean()) {
                action.run();
            }
        });
        toolBar.add(button);
    }

    // status bar

    public JLabel getStatusBar() {
        return statusBar;
    }

    /**
     * Keeps the status bar and the title current while the editor's text is edited and its file
     * changes; each editor is watched once.
     */
    public void watch(TextEditor editor) {
        // A client property keyed by this menus object marks a component as watched. A later call
        // for the same component only refreshes the bar.
        JTextComponent component = editor.getTextComponent();
        if (component.getClientProperty(this) == null) {
            component.putClientProperty(this, Boolean.TRUE);
            // Caret moves, file changes and read-mode changes all refresh the bar and the title.
            component.addCaretListener(e -> updateStatusBar());
            editor.addFileChangeListener(e -> updateStatusBar());
            if (component instanceof ITextComponent) {
                ((ITextComponent)component).addReadModeListener(readModeListener);
            }
        }
        updateStatusBar();
    }

    public void updateStatusBar() {
        JTextComponent component = component();
        int line;
        int column;
        if (component instanceof IPlainTextComponent) {
            line = ((IPlainTextComponent)component).getNumberOfCurrentLine();
            column = ((IPlainTextComponent)component).getNumberOfCurrentColumn();
        } else {
            Element root = component.getDocument().getDefaultRootElement();
            int caret = component.getCaretPosition();
            line = root.getElementIndex(caret) + 1;
            column = caret - root.getElement(line - 1).getStartOffset() + 1;
        }
        // Uses ITextComponent's read-only mode when available, otherwise the component's editable
        // flag.
        boolean readOnly = text() != null ? text().isReadOnlyMode() : !component.isEditable();
        statusBar.setText(" Line: " + line + "   Column: " + column + "   " + (readOnly ? "Read only" : "Editable"));
        File file = editor().getFile();
        // The title shows the full path, or "noname" for an editor with no file.
        window.setTitle("normeto - " + (file == null ? "noname" : file.getAbsolutePath()));
    }

    /**
     * The action of File > Exit, also run by the window's close box: the program ends once close
     * agrees.
     */
    public Runnable createExitAction(final BooleanSupplier close) {
        // Ends the program only when the close supplier returns true. Otherwise the window stays
        // open.
        final Runnable exit = () -> {
            if (close.getAsBoolean()) {
                System.exit(0);
            }
        };
        // The close box no longer hides the window by itself. Its closing event runs the same exit
        // action as the menu item.
        window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit.run();
            }
        });
        return exit;
    }

    /** The confirm-exit question, when the window asks it. */
    public boolean confirmExit() {
        // Returns true without asking when the window does not want confirmation. Closing the
        // dialog gives CLOSED_OPTION, which counts as no.
        return !window.isConfirmExit() || JOptionPane.showConfirmDialog(window, "Do you want to exit?", "Confirm exit",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
