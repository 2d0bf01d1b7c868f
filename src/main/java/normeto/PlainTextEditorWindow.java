/*
 * Hosts a single PlainTextArea, wrapped in a TextEditor, with the menus, tool bar and status bar
 * of an unmodified TextEditorMenus. Those menus therefore use their default hooks, which act on
 * this one editor. start reads three option groups from SETTINGS_FILE, builds the window, applies
 * window and file options, opens at most the first file argument, then applies text options and
 * offers any backups. close writes the same three groups in the same order and turns the backup
 * manager off.
 */
package normeto;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import normeto.TextEditorMenus.ActionMenu;
import normeto.dialogs.DocumentRestorer;
import normeto.dialogs.TextOptionsChooser;
import normeto.options.FileOptions;
import normeto.options.TextOptions;
import normeto.options.WindowOptions;
import normeto.text.TextEditor;
import normeto.text.components.plain.PlainTextArea;

/**
 * The single-document program: one PlainTextArea in one TextEditor.
 */
public class PlainTextEditorWindow extends TextEditorWindow {

    /** Settings kept in the working directory across runs. */
    public static final File SETTINGS_FILE = new File("normeto-plain.settings");

    /**
     * The only text component. The text options dialog and the saved text options use it directly.
     */
    private PlainTextArea textArea = null;
    /**
     * Returned by getTextEditor, so every menu action targets this one editor.
     */
    private TextEditor textEditor = null;
    private TextEditorMenus menus = null;

    /**
     * TextEditorMenus is used without overrides, so New clears this editor after its saved check
     * and font, encoding and backups act on it directly.
     */
    public PlainTextEditorWindow() {
        super();
        textArea = new PlainTextArea();
        textEditor = new TextEditor(textArea);
        menus = new TextEditorMenus(this);

        JMenuBar menuBar = new JMenuBar();
        ActionMenu file = new ActionMenu("File");
        file.add("New", () -> true, menus::newText);
        menus.addOpenItem(file);
        menus.addFileItems(file);
        file.addSeparator();
        file.add("Restore...", () -> true, this::restore);
        file.addSeparator();
        file.add("Exit", () -> true, menus.createExitAction(this::close));
        menuBar.add(file);
        menuBar.add(menus.createEditMenu());
        menuBar.add(menus.createTextMenu());
        ActionMenu options = new ActionMenu("Options");
        options.add("Text options...", () -> true, () -> TextOptionsChooser.showPlainTextOptionsDialog(this, textArea));
        menus.addOptionItems(options);
        menuBar.add(options);
        menuBar.add(menus.createHelpMenu());
        setJMenuBar(menuBar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(menus.getToolBar(), BorderLayout.NORTH);
        // The area sits in a scroll pane. The menus still address the text area itself through the
        // editor.
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        getContentPane().add(menus.getStatusBar(), BorderLayout.SOUTH);
        // Starts the status bar and title updates for the one editor. Nothing calls watch again
        // here.
        menus.watch(textEditor);
    }

    @Override
    public TextEditor getTextEditor() {
        return textEditor;
    }

    @Override
    public void setToolBarVisible(boolean isToolBarVisible) {
        super.setToolBarVisible(isToolBarVisible);
        menus.getToolBar().setVisible(isToolBarVisible);
    }

    /** Offers the backups left by an interrupted run and restores the chosen one. */
    public void restore() {
        // Restores only when a backup was chosen and isTextSaved returns true. Otherwise the
        // dialog's result is dropped.
        File backup = DocumentRestorer.showRestoreDialog(this, textEditor);
        if (backup != null && textEditor.isTextSaved()) {
            textEditor.restore(backup);
        }
    }

    /**
     * Three groups in the order window, file, text. start reads three objects and casts indices
     * 0..2 in this order.
     */
    public void saveSettings() {
        WindowOptions windowOptions = new WindowOptions();
        windowOptions.buildProperties(this);
        FileOptions fileOptions = new FileOptions();
        fileOptions.buildProperties(textEditor);
        TextOptions textOptions = new TextOptions();
        textOptions.buildProperties(textArea);
        WindowOptions.write(SETTINGS_FILE, windowOptions, fileOptions, textOptions);
    }

    /**
     * Asks to confirm and to save the text; then keeps the settings, stops the backups and closes
     * the window. Returns false when the user keeps it open.
     */
    public boolean close() {
        // The confirmation comes first. Declining it, or not saving, keeps the window open without
        // saving settings.
        if (!menus.confirmExit() || !textEditor.isTextSaved()) {
            return false;
        }
        saveSettings();
        // Backups stop before dispose once the user has agreed to leave.
        textEditor.getBackupManager().turnOff();
        dispose();
        return true;
    }

    /**
     * Builds the window with the kept settings, opens the file and offers the backups of an
     * interrupted run.
     */
    public static PlainTextEditorWindow start(String[] files) {
        TextEditorMenus.registerDictionaries();
        // Null (missing or unreadable file) falls back to default objects in the same index order.
        Object[] settings = WindowOptions.read(SETTINGS_FILE, 3);
        if (settings == null) {
            settings = new Object[] {new WindowOptions(), new FileOptions(), new TextOptions()};
        }
        ((WindowOptions)settings[0]).establishDefaults();
        PlainTextEditorWindow window = new PlainTextEditorWindow();
        ((WindowOptions)settings[0]).establishProperties(window);
        ((FileOptions)settings[1]).establishProperties(window.textEditor);
        // Only the first argument is opened, and further ones are ignored. Text options are
        // applied after opening, to the area that now holds that text.
        if (files.length > 0) {
            window.textEditor.open(new File(files[0]));
        }
        ((TextOptions)settings[2]).establishProperties(window.textArea);
        window.setVisible(true);
        // Backups are offered once the window is visible.
        if (DocumentRestorer.hasBackup(window.textEditor)) {
            window.restore();
        }
        return window;
    }

    public static void main(final String[] args) {
        // Startup runs on the Swing event thread.
        SwingUtilities.invokeLater(() -> start(args));
    }
}
