/*
 * Puts a MultiTextComponent of tabs in a window, with the tool bar, status bar and shared menu
 * items of a TextEditorMenus subclass. That subclass sends New and Open to the tab component, and
 * reads and writes font, encoding and backups through the component's MultiTextOptions. Every menu
 * action reaches the active tab through getTextEditor, and an editor change listener points the
 * status bar at whichever tab becomes current. start reads four option groups from SETTINGS_FILE,
 * builds the window, applies the groups, opens the files, shows the window and offers any backups.
 * close saves the same four groups in the same order before shutting the component down.
 */
package normeto;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import normeto.TextEditorMenus.ActionMenu;
import normeto.dialogs.ActionPerformer;
import normeto.dialogs.DocumentRestorer;
import normeto.dialogs.EditorActivator;
import normeto.dialogs.EditorChooser;
import normeto.dialogs.SessionsManager;
import normeto.dialogs.TextOptionsChooser;
import normeto.dialogs.ThemeChooser;
import normeto.multitext.BookmarkInformation;
import normeto.multitext.BookmarkSupport;
import normeto.multitext.EditorAdapterFactory;
import normeto.multitext.EditorChangeEvent;
import normeto.multitext.EditorChangeListener;
import normeto.multitext.EditorType;
import normeto.multitext.MultiTextComponent;
import normeto.multitext.MultiTextOptions;
import normeto.options.FileOptions;
import normeto.options.SyntaxOptions;
import normeto.options.TextOptions;
import normeto.options.WindowOptions;
import normeto.text.TextEditor;
import normeto.text.components.syntax.XMLComponent;

/**
 * The editor with tabs: a MultiTextComponent in a window, with its menus, tool bar and status bar.
 */
public class MultiTextEditorWindow extends TextEditorWindow {

    /** Settings kept in the working directory across runs. */
    public static final File SETTINGS_FILE = new File("normeto.settings");

    /**
     * The tab container. getTextEditor asks it for its current editor, so menu actions and the
     * status bar follow the active tab.
     */
    private MultiTextComponent multiText = null;
    /**
     * Assigned in the constructor before createMenuBar runs, because building the menu bar calls
     * into it (addOpenItem, addFileItems, createEditMenu and others).
     */
    private TextEditorMenus menus = null;

    public MultiTextEditorWindow() {
        super();
        multiText = new MultiTextComponent();
        // Anonymous subclass. New and Open go to the tab component instead of the base class's
        // clear and open on one editor. The font, encoding and backup hooks read and write the
        // component's options instead of the current editor's own state.
        menus = new TextEditorMenus(this) {
            @Override
            public void newText() {
                multiText.newEditor();
            }

            @Override
            public void openFile() {
                multiText.openFiles();
            }

            @Override
            protected Font getTextFont() {
                return options().getFont();
            }

            @Override
            protected void setTextFont(Font font) {
                options().setFont(font);
            }

            @Override
            protected Charset getEncoding() {
                return options().getEncoding();
            }

            @Override
            protected void setEncoding(Charset encoding) {
                options().setEncoding(encoding);
            }

            @Override
            protected boolean isKeepingBackups() {
                return options().isPersistBackups();
            }

            @Override
            protected void setKeepingBackups(boolean state) {
                options().setPersistBackups(state);
            }
        };
        // Must come after menus is set, since createMenuBar and its lambdas use it.
        setJMenuBar(createMenuBar());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(menus.getToolBar(), BorderLayout.NORTH);
        getContentPane().add(multiText, BorderLayout.CENTER);
        getContentPane().add(menus.getStatusBar(), BorderLayout.SOUTH);
        // Each tab switch calls watch again. watch adds its listeners only once per text
        // component, so returning to a tab refreshes the bar without stacking listeners.
        multiText.addEditorChangeListener(new EditorChangeListener() {
            @Override
            public void editorChanged(EditorChangeEvent event) {
                menus.watch(getTextEditor());
            }
        });
        // Sets the status bar and title for whatever editor is current once construction ends.
        menus.watch(getTextEditor());
    }

    @Override
    public TextEditor getTextEditor() {
        return multiText.getCurrentTextEditor();
    }

    public MultiTextComponent getMultiTextComponent() {
        return multiText;
    }

    /**
     * Looked up on every call, so menu checks and toggles always use the options object the
     * component holds at that moment.
     */
    private MultiTextOptions options() {
        return multiText.getMultiTextOptions();
    }

    /**
     * The superclass handles its part first. The tool bar belongs to the menus object, so it is
     * shown or hidden here.
     */
    @Override
    public void setToolBarVisible(boolean isToolBarVisible) {
        super.setToolBarVisible(isToolBarVisible);
        menus.getToolBar().setVisible(isToolBarVisible);
    }

    /**
     * Null when the current tab's adapter has no bookmark support. Every Bookmarks item tests for
     * null in its enabler before its action calls through the result.
     */
    private BookmarkSupport bookmarks() {
        return multiText.getCurrentEditorAdapter() instanceof BookmarkSupport
                ? (BookmarkSupport)multiText.getCurrentEditorAdapter() : null;
    }

    /**
     * Each ActionMenu re-runs its enable and check suppliers when it opens, so the lambdas here
     * are evaluated against the tab that is current at that moment.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        ActionMenu file = new ActionMenu("File");
        file.add(EditorChooser.createEditorMenu(multiText));
        menus.addOpenItem(file);
        file.add("Open directory...", () -> true, multiText::openDirectory);
        menus.addFileItems(file);
        file.addSeparator();
        file.add("Save all", multiText::canSaveAll, multiText::saveAll);
        file.add("Synchronize", multiText::canSynchronize, multiText::synchronize);
        file.add("Revert all", multiText::canRevertAll, multiText::revertAll);
        file.addSeparator();
        file.add("Close", multiText::canClose, multiText::close);
        file.add("Close others", multiText::canCloseOthers, multiText::closeOthers);
        file.add("Close all", multiText::canCloseAll, multiText::closeAll);
        file.add("Reopen closed", multiText::canReopenClosed, multiText::reopenClosed);
        file.add("Duplicate", multiText::canDuplicate, multiText::duplicate);
        file.addSeparator();
        file.add("Change editor...", () -> true, this::changeEditor);
        // Enabled only when the current component is an XMLComponent. loadDTD's cast depends on
        // this check.
        file.add("Load DTD...", () -> getTextEditor().getTextComponent() instanceof XMLComponent, this::loadDTD);
        file.add("Restore...", () -> true, this::restore);
        file.addSeparator();
        // createExitAction also routes the window's close box to the same action, which ends the
        // program only when close returns true.
        file.add("Exit", () -> true, menus.createExitAction(this::close));
        menuBar.add(file);

        // The shared Edit menu, extended with items that act across all tabs.
        ActionMenu edit = menus.createEditMenu();
        edit.add("Deselect all", multiText::canDeselectAll, multiText::deselectAll);
        edit.addCheck("Read-only mode for all", multiText::canToggleReadOnlyMode, multiText::isReadOnlyMode,
                multiText::toggleReadOnlyMode);
        menuBar.add(edit);
        menuBar.add(menus.createTextMenu());

        ActionMenu tabs = new ActionMenu("Tabs");
        tabs.add("Activate previous", multiText::canActivatePrevious, multiText::activatePrevious);
        tabs.add("Activate next", multiText::canActivateNext, multiText::activateNext);
        tabs.add("Activate next modified", multiText::canActivateModified, multiText::activateModified);
        tabs.add("Activate next unloaded", multiText::canActivateUnloaded, multiText::activateUnloaded);
        tabs.add("Activate next replaced", multiText::canActivateReplaced, multiText::activateReplaced);
        tabs.addSeparator();
        tabs.add("Move left", multiText::canMoveLeft, multiText::moveLeft);
        tabs.add("Move right", multiText::canMoveRight, multiText::moveRight);
        tabs.addSeparator();
        // The activation dialog is reachable only when the component reports that a tab can be
        // activated.
        tabs.add("Activate...", multiText::canActivate, () -> EditorActivator.showEditorActivationDialog(multiText));
        tabs.add("Perform action...", () -> true, () -> ActionPerformer.showActionPerformingDialog(multiText));
        menuBar.add(tabs);

        ActionMenu sessions = new ActionMenu("Sessions");
        sessions.add("New session", multiText::canCreateSession, multiText::newSession);
        sessions.add("Save session", () -> true, multiText::saveSession);
        sessions.add("Save session as...", () -> true, multiText::saveSessionAs);
        sessions.add("Rename session...", multiText::canRenameSession, multiText::renameSession);
        sessions.add("Close session", multiText::canCloseSession, multiText::closeSession);
        sessions.addSeparator();
        // Managing is offered only once sessions exist.
        sessions.add("Manage sessions...", multiText::hasSessions, () -> SessionsManager.showSessionManagingDialog(multiText));
        menuBar.add(sessions);

        ActionMenu marks = new ActionMenu("Bookmarks");
        // Each lambda calls bookmarks() again, so it reads the adapter of the tab current at that
        // call, not one captured when the menu was built.
        marks.add("Toggle bookmark", () -> bookmarks() != null, () -> bookmarks().toggleBookmark());
        marks.add("Next bookmark", () -> bookmarks() != null && bookmarks().hasNextBookmark(), () -> bookmarks().nextBookmark());
        marks.add("Previous bookmark", () -> bookmarks() != null && bookmarks().hasPreviousBookmark(),
                () -> bookmarks().previousBookmark());
        marks.add("Named bookmark...", () -> bookmarks() != null, () -> bookmarks().addNamedBookmark());
        // Enabled only when named bookmarks exist, which goToNamedBookmark needs for its names[0]
        // default.
        marks.add("Go to named bookmark...", () -> bookmarks() != null && bookmarks().hasNamedBookmarks(), this::goToNamedBookmark);
        marks.addSeparator();
        marks.add("Remove bookmark", () -> bookmarks() != null && bookmarks().canRemoveBookmark(), () -> bookmarks().removeBookmark());
        marks.add("Remove all bookmarks", () -> bookmarks() != null && bookmarks().canRemoveAllBookmarks(),
                () -> bookmarks().removeAllBookmarks());
        menuBar.add(marks);

        ActionMenu optionsMenu = new ActionMenu("Options");
        optionsMenu.add("Text options...", () -> true, () -> TextOptionsChooser.showMultiTextOptionsDialog(this, multiText));
        menus.addOptionItems(optionsMenu);
        // Each check item shows the option's current value as its tick and, when chosen, sets the
        // negation of that value.
        optionsMenu.addCheck("Reopen files at start", () -> true, () -> options().isPersistCurrentFiles(),
                () -> options().setPersistingCurrentFiles(!options().isPersistCurrentFiles()));
        optionsMenu.addSeparator();
        optionsMenu.add(ThemeChooser.createThemeMenu(multiText));
        // Syntax view submenu. Its toggles follow the same read-then-negate pattern on the shared
        // options.
        ActionMenu view = new ActionMenu("Syntax view");
        view.addCheck("Line numbers", () -> true, () -> options().isLineNumbersShowed(),
                () -> options().setLineNumbersShowed(!options().isLineNumbersShowed()));
        view.addCheck("Bookmark row", () -> true, () -> options().isBookmarksEnabled(),
                () -> options().setBookmarksEnabled(!options().isBookmarksEnabled()));
        view.addCheck("Code folding", () -> true, () -> options().isCodeFoldingEnabled(),
                () -> options().setCodeFoldingEnabled(!options().isCodeFoldingEnabled()));
        view.addCheck("Highlight current line", () -> true, () -> options().isCurrentLineHighlighted(),
                () -> options().setCurrentLineHighlighted(!options().isCurrentLineHighlighted()));
        view.addCheck("Bracket matching", () -> true, () -> options().isBracketMatchingAnimated(),
                () -> options().setBracketMatchingAnimated(!options().isBracketMatchingAnimated()));
        view.addCheck("Mark occurrences", () -> true, () -> options().isOccurrencesMarked(),
                () -> options().setOccurrencesMarked(!options().isOccurrencesMarked()));
        view.addCheck("Tab lines", () -> true, () -> options().isTabLinesPainted(),
                () -> options().setTabLinesPainted(!options().isTabLinesPainted()));
        optionsMenu.add(view);
        menuBar.add(optionsMenu);

        menuBar.add(menus.createHelpMenu());
        return menuBar;
    }

    /**
     * Nothing changes when the dialog returns null. Otherwise the current tab's editor is replaced
     * only if isTextSaved returns true, so unsaved text is not silently dropped.
     */
    private void changeEditor() {
        EditorType editorType = EditorChooser.showChangeEditorDialog();
        if (editorType != null && getTextEditor().isTextSaved()) {
            multiText.replaceEditor(EditorAdapterFactory.createTextEditorAdapterForEditorType(editorType));
        }
    }

    private void loadDTD() {
        // Opens in the component's current directory and filters to .dtd files.
        JFileChooser chooser = new JFileChooser(multiText.getCurrentDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("DTD Files (*.dtd)", "dtd"));
        // The cast relies on the item's enabler, which allows the action only for an XMLComponent.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            ((XMLComponent)getTextEditor().getTextComponent()).loadDTD(chooser.getSelectedFile());
        }
    }

    private void goToNamedBookmark() {
        // Names are copied in list order, so index i in names maps back to entry i of named and
        // its caret position.
        ArrayList<BookmarkInformation> named = bookmarks().getNamedBookmarks();
        String[] names = new String[named.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = named.get(i).getName();
        }
        // The first name is preselected. If the dialog is cancelled, name is null, nothing matches
        // and the caret stays put. With duplicate names, the first match wins.
        Object name = JOptionPane.showInputDialog(this, "Bookmark", "Go to bookmark", JOptionPane.QUESTION_MESSAGE, null, names,
                names[0]);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                getTextEditor().getTextComponent().setCaretPosition(named.get(i).getPosition());
                return;
            }
        }
    }

    /** Offers the backups left by an interrupted run and opens the chosen ones. */
    public void restore() {
        // The dialog's choice goes straight to restoreBackups.
        multiText.restoreBackups(DocumentRestorer.showMultiRestoreDialog(this, multiText));
    }

    /**
     * Four groups, written in the order window, file, text, syntax. start casts settings[0..3] in
     * exactly this order, so both methods must change together.
     */
    public void saveSettings() {
        WindowOptions windowOptions = new WindowOptions();
        windowOptions.buildProperties(this);
        FileOptions fileOptions = new FileOptions();
        fileOptions.buildProperties(multiText);
        TextOptions textOptions = new TextOptions();
        textOptions.buildProperties(multiText);
        SyntaxOptions syntaxOptions = new SyntaxOptions();
        syntaxOptions.buildProperties(multiText);
        WindowOptions.write(SETTINGS_FILE, windowOptions, fileOptions, textOptions, syntaxOptions);
    }

    /**
     * Asks to confirm and to save the texts; then keeps the settings, stops the backups and closes
     * the window. Returns false when the user keeps it open.
     */
    public boolean close() {
        // The confirmation comes first, and the save check runs only after a yes. If either
        // declines, nothing is saved or shut down and the window stays open.
        if (!menus.confirmExit() || !multiText.isTextsSaved()) {
            return false;
        }
        // Settings are captured before shutdown and dispose, while the component still holds its
        // tabs and options.
        saveSettings();
        multiText.shutdown();
        dispose();
        return true;
    }

    /**
     * Builds the window with the kept settings, opens the files and offers the backups of an
     * interrupted run.
     */
    public static MultiTextEditorWindow start(String[] files) {
        // Dictionaries are registered before any editor exists, so editors built afterwards can
        // use them.
        TextEditorMenus.registerDictionaries();
        // Reads four groups. When the file is missing or unreadable (null), fresh default objects
        // are used in the same index order.
        Object[] settings = WindowOptions.read(SETTINGS_FILE, 4);
        if (settings == null) {
            settings = new Object[] {new WindowOptions(), new FileOptions(), new TextOptions(), new SyntaxOptions()};
        }
        ((WindowOptions)settings[0]).establishDefaults();
        // Built before the options are applied, because establishProperties needs the window and
        // its component to exist.
        MultiTextEditorWindow window = new MultiTextEditorWindow();
        ((WindowOptions)settings[0]).establishProperties(window);
        ((FileOptions)settings[1]).establishProperties(window.multiText);
        ((TextOptions)settings[2]).establishProperties(window.multiText);
        ((SyntaxOptions)settings[3]).establishProperties(window.multiText);
        // Files open only after all four option groups are applied to the component.
        window.multiText.openFiles(files);
        window.setVisible(true);
        // Backups are offered after the window is visible, so the restore dialog has a shown
        // parent.
        if (DocumentRestorer.hasBackup(window.multiText)) {
            window.restore();
        }
        return window;
    }

    public static void main(final String[] args) {
        // Building and showing happen on the Swing event thread.
        SwingUtilities.invokeLater(() -> start(args));
    }
}
