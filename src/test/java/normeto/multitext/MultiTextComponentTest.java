/*
 * Exercises the tabbed multi-editor component directly, without a window. It covers opening files
 * into editors chosen by extension, tab navigation and closing, sessions, bookmarks, options,
 * backups, bulk actions and the dialogs that act on the component. Each test gets a fresh
 * component with reload confirmation off, which tearDown shuts down. Persistence across a restart
 * is simulated by building an options object from one component, passing it through roundTrip's
 * Java serialization and establishing it on a new component. Modal dialogs are answered by helper
 * threads started before the blocking call and joined after it.
 */
package normeto.multitext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

import normeto.Dialogs;
import normeto.dialogs.ActionPerformer;
import normeto.dialogs.DocumentRestorer;
import normeto.dialogs.EditorActivator;
import normeto.dialogs.EditorChooser;
import normeto.dialogs.SessionsManager;
import normeto.multitext.adapters.plain.PlainTextAreaEditorAdapter;
import normeto.multitext.adapters.syntax.JavaEditorAdapter;
import normeto.multitext.adapters.syntax.MakeEditorAdapter;
import normeto.multitext.adapters.syntax.XMLEditorAdapter;
import normeto.options.FileOptions;
import normeto.options.SyntaxOptions;
import normeto.options.TextOptions;
import normeto.text.BackupManager;
import normeto.text.ITextComponent;
import normeto.text.TextEditor;
import normeto.text.components.plain.PlainTextArea;
import normeto.text.components.syntax.SyntaxTextComponent;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiTextComponentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MultiTextComponent multi;

    @Before
    public void setUp() {
        multi = new MultiTextComponent();
        // With reload confirmation off, a file changed on disk is reloaded without a question; the
        // synchronize checks depend on this.
        multi.getMultiTextOptions().setConfirmationReloading(false);
    }

    @After
    public void tearDown() {
        // Only the component made in setUp is shut down here; tests that create a second component
        // shut that one down themselves.
        multi.shutdown();
    }

    private String write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private String[] fourFiles() throws Exception {
        // The four extensions select four editor types, Java, XML, Make and plain text, in this
        // order, which tests use as adapter indices 0 to 3.
        return new String[] {write("a.java", "class A {}\n"), write("b.xml", "<b/>\n"), write("Makefile", "all:\n"),
                write("notes.txt", "notes\n")};
    }

    private TextEditorAdapter[] adapters() {
        return multi.getTextEditorAdapters();
    }

    /**
     * Text goes in at offset 0, before any existing content. After openFiles the current editor is
     * the last file opened, notes.txt, so typing "edited " gives "edited notes\n".
     */
    private void type(String text) throws Exception {
        JTextComponent component = multi.getCurrentTextEditor().getTextComponent();
        component.getDocument().insertString(0, text, null);
    }

    /** Runs an action that asks for a session name, and gives the name. */
    private static void named(String name, Runnable action) {
        // The answer must be running before the action, since the action blocks on the modal
        // session name dialog.
        Thread answer = Dialogs.answer("Session name", dialog -> {
            Dialogs.find(dialog, JTextField.class, f -> true).setText(name);
            Dialogs.click(dialog, "Yes");
        });
        action.run();
        Dialogs.join(answer);
    }

    /** Chooses an item of the Perform action dialog's perform menu. */
    private static void perform(java.awt.Dialog dialog, String item) {
        // The perform menu appears in a separate popup window, so every showing window is searched
        // for a showing item with that text. Only the first match is clicked; if none is found,
        // nothing happens.
        Dialogs.click(dialog, "Perform");
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            JMenuItem found = window.isShowing() ? Dialogs.find(window, JMenuItem.class,
                    m -> item.equals(m.getText()) && m.isShowing()) : null;
            if (found != null) {
                found.doClick();
                return;
            }
        }
    }

    /**
     * Serializes the object into memory and reads it back. The restarted component then sees only
     * what survives serialization, and a field that cannot be serialized fails the test.
     */
    private static <T> T roundTrip(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            @SuppressWarnings("unchecked")
            T read = (T)in.readObject();
            return read;
        }
    }

    @Test
    public void newEditorFromTheMenuReplacesTheEmptyOneThenOpensTabsAndChangeEditorKeepsTheFile() throws Exception {
        // The menu has one item per EditorType, in constant order, so a type's ordinal indexes its
        // item.
        JMenu menu = EditorChooser.createEditorMenu(multi);
        assertEquals(EditorType.values().length, menu.getItemCount());
        // Choosing Java while the only editor is empty replaces that editor instead of adding a
        // tab, so one adapter remains.
        menu.getItem(EditorType.JAVA.ordinal()).doClick();
        assertEquals(1, adapters().length);
        assertTrue(adapters()[0] instanceof JavaEditorAdapter);

        multi.getCurrentTextEditor().open(new File(write("a.txt", "text\n")));
        // Once the editor holds a file, choosing RTF opens a second tab instead, which becomes
        // current.
        menu.getItem(EditorType.RTF.ordinal()).doClick();
        assertEquals(2, adapters().length);
        assertEquals(EditorType.RTF, EditorAdapterFactory.getEditorTypeForTextEditorAdapter(multi.getCurrentEditorAdapter()));

        // Back on the first tab, replaceEditor swaps in a plain text area adapter but keeps the
        // file a.txt and its text.
        multi.activatePrevious();
        multi.replaceEditor(EditorAdapterFactory.createTextEditorAdapterForEditorType(EditorType.PLAIN_TEXT_AREA));
        assertTrue(multi.getCurrentEditorAdapter() instanceof PlainTextAreaEditorAdapter);
        assertEquals("a.txt", multi.getCurrentTextEditor().getFile().getName());
        assertEquals("text\n", multi.getCurrentTextEditor().getTextComponent().getText());
        // A null editor type yields a null adapter rather than an exception.
        assertNull(EditorAdapterFactory.createTextEditorAdapterForEditorType(null));
    }

    @Test
    public void filesOpenInEditorsChosenByExtensionAndMissingOnesAreSkipped() throws Exception {
        String[] files = fourFiles();
        // The third path has no file behind it and is skipped, so five paths give four editors in
        // the order given.
        multi.openFiles(new String[] {files[0], files[1], new File(folder.getRoot(), "missing.java").getPath(), files[2], files[3]});
        TextEditorAdapter[] adapters = adapters();
        assertEquals(4, adapters.length);
        assertTrue(adapters[0] instanceof JavaEditorAdapter);
        assertTrue(adapters[1] instanceof XMLEditorAdapter);
        assertTrue(adapters[2] instanceof MakeEditorAdapter);
        assertTrue(adapters[3] instanceof PlainTextAreaEditorAdapter);
        assertEquals("class A {}\n", adapters[0].getTextEditor().getTextComponent().getText());
        // Extension "h" maps to the C editor's adapter class, and an unknown extension falls back
        // to the plain text area adapter.
        assertEquals(EditorType.C.getAdapterClass().getName(), EditorAdapterFactory.getTextEditorAdapterClassNameForFileExtension("h"));
        assertEquals(PlainTextAreaEditorAdapter.class.getName(), EditorAdapterFactory.getTextEditorAdapterClassNameForFileExtension("zzz"));
    }

    @Test
    public void tabsCloseReopenDuplicateMoveAndActivate() throws Exception {
        multi.openFiles(fourFiles());
        TextEditorAdapter java = adapters()[0];
        // close acts on the current editor, so the Java tab is made current first.
        multi.activateTab(java.getTextEditor());
        multi.close();
        assertEquals(3, adapters().length);
        // reopenClosed brings back the last closed file, a.java, as the current tab with its Java
        // editor.
        multi.reopenClosed();
        assertEquals(4, adapters().length);
        assertTrue(multi.getCurrentEditorAdapter() instanceof JavaEditorAdapter);
        assertEquals("a.java", multi.getCurrentTextEditor().getFile().getName());

        // duplicate adds a fifth tab for the same file and makes it current.
        multi.duplicate();
        assertEquals(5, adapters().length);
        assertEquals("a.java", multi.getCurrentTextEditor().getFile().getName());

        // The duplicate is the last tab, index 4. moveLeft puts it at index 3 and moveRight puts
        // it back at 4.
        TextEditorAdapter current = multi.getCurrentEditorAdapter();
        multi.moveLeft();
        assertSame(current, adapters()[3]);
        multi.moveRight();
        assertSame(current, adapters()[4]);
        // activatePrevious and activateNext move between neighbouring tabs without reordering
        // them.
        multi.activatePrevious();
        assertSame(adapters()[3], multi.getCurrentEditorAdapter());
        multi.activateNext();
        assertSame(current, multi.getCurrentEditorAdapter());

        // modified, unloaded and replaced editors are found from the current one on
        adapters()[1].getTextEditor().getTextComponent().getDocument().insertString(0, "x", null);
        multi.activateModified();
        assertSame(adapters()[1], multi.getCurrentEditorAdapter());
        // Dating the Makefile a minute ahead makes it look changed on disk, which is what
        // activateReplaced looks for.
        adapters()[2].getTextEditor().getFile().setLastModified(System.currentTimeMillis() + 60000);
        multi.activateReplaced();
        assertSame(adapters()[2], multi.getCurrentEditorAdapter());
        // No unloaded editor exists yet. newEditor adds one, and from the tab before it
        // activateUnloaded reaches that editor, which has no file loaded.
        assertFalse(multi.canActivateUnloaded());
        multi.newEditor();
        multi.activatePrevious();
        multi.activateUnloaded();
        assertFalse(multi.getCurrentTextEditor().isFileLoaded());
    }

    @Test
    public void closeOthersAndCloseAllAskBeforeDroppingChanges() throws Exception {
        multi.openFiles(fourFiles());
        TextEditorAdapter changed = adapters()[1];
        // Only the XML editor gets a change, so it is the only one that brings up the saving
        // question.
        changed.getTextEditor().getTextComponent().getDocument().insertString(0, "x", null);
        // the changed editor is shown and asks; Cancel keeps it and stops closing
        Thread answer = Dialogs.press("Saving confirmation", "Cancel");
        assertFalse(multi.closeOthers());
        Dialogs.join(answer);
        // One other tab had been closed before the question was cancelled, so three remain with
        // the changed editor current.
        assertEquals(3, adapters().length);
        assertSame(changed, multi.getCurrentEditorAdapter());

        // The changed editor is now current, so every other tab is unchanged and closes without a
        // question, leaving one.
        assertTrue(multi.closeOthers());
        assertEquals(1, adapters().length);
        // closeAll asks about the changed XML text; answering No closes it without saving.
        answer = Dialogs.press("Saving confirmation", "No");
        multi.closeAll();
        Dialogs.join(answer);
        assertTrue(multi.isAllClosed());
        // b.xml was the last file closed, so reopenClosed brings it back.
        multi.reopenClosed();
        assertEquals("b.xml", multi.getCurrentTextEditor().getFile().getName());
    }

    @Test
    public void aSavedSessionReopensItsFilesAndSurvivesTheFileOptions() throws Exception {
        multi.openFiles(fourFiles());
        // The name typed into the session name dialog becomes the current session's name.
        named("work", multi::saveSession);
        assertEquals("work", multi.getCurrentSession().getName());
        // closing the question keeps the session
        Thread answer = Dialogs.answer("Confirm closing of session", Dialogs::close);
        // The answer thread closes the confirmation window without choosing, and the session stays
        // current and stored.
        multi.closeSession();
        Dialogs.join(answer);
        assertEquals("work", multi.getCurrentSession().getName());
        assertTrue(multi.hasSessions());

        // With the closing question off, closeSession closes every editor, starts a new session
        // and leaves no stored session.
        multi.getMultiTextOptions().setConfirmationClosingSession(false);
        multi.closeSession();
        assertTrue(multi.isAllClosed());
        assertTrue(multi.isNewSession());
        assertFalse(multi.hasSessions());

        // the session list and its files survive a restart through FileOptions
        multi.openFiles(fourFiles());
        // saveSessionAs stores the reopened files as a second session named other.
        named("other", multi::saveSessionAs);
        // FileOptions are built from the component and established on a fresh one after a
        // serialization round trip. The fresh component reopens the four files and lists the
        // stored session.
        FileOptions fileOptions = new FileOptions();
        fileOptions.buildProperties(multi);
        multi.shutdown();
        MultiTextComponent restarted = new MultiTextComponent();
        roundTrip(fileOptions).establishProperties(restarted);
        assertEquals(4, restarted.getTextEditors().length);
        // After closing everything, opening the stored session brings back its four files with the
        // same editor types.
        restarted.closeAll();
        Session session = restarted.getSessions().get(0);
        restarted.openSession(session);
        assertEquals(4, restarted.getTextEditors().length);
        assertTrue(restarted.getTextEditorAdapters()[0] instanceof JavaEditorAdapter);
        restarted.shutdown();
    }

    @Test
    public void bookmarksMoveTheCaretAndAreKeptWhenTheFileClosesAndAcrossRuns() throws Exception {
        String file = write("a.java", "line1\nline2\nline3\nline4\n");
        multi.openFiles(new String[] {file});
        // A .java file opens in a JavaEditorAdapter, which supports bookmarks.
        JavaEditorAdapter java = (JavaEditorAdapter)multi.getCurrentEditorAdapter();
        JTextComponent text = java.getTextEditor().getTextComponent();
        // The caret starts at offset 0, so the line bookmark goes on line1. Offset 12 is the start
        // of line3, since each line takes six characters with its newline.
        java.toggleBookmark();
        text.setCaretPosition(12);
        Thread answer = Dialogs.answer("Bookmark name", dialog -> {
            Dialogs.find(dialog, JTextField.class, f -> true).setText("third");
            Dialogs.click(dialog, "Yes");
        });
        // The line bookmark plus the named one make two bookmarks; the named list holds only
        // "third".
        java.addNamedBookmark();
        Dialogs.join(answer);
        assertEquals(2, java.getBookmarks().size());
        assertEquals("third", java.getNamedBookmarks().get(0).getName());

        // Offset 20 lies inside line4, which starts at 18. previousBookmark goes to 12 and then 0,
        // and nextBookmark from 0 goes back to 12.
        text.setCaretPosition(20);
        java.previousBookmark();
        assertEquals(12, text.getCaretPosition());
        java.previousBookmark();
        assertEquals(0, text.getCaretPosition());
        java.nextBookmark();
        assertEquals(12, text.getCaretPosition());
        assertTrue(java.canRemoveBookmark());

        // Closing the tab takes the bookmarks off the adapter; the component keeps them keyed by
        // the file's absolute path, and reopening puts them back.
        multi.close();
        assertFalse(java.hasBookmarks());
        String key = new File(file).getAbsolutePath();
        assertEquals(2, multi.getBookmarks().get(key).size());
        multi.reopenClosed();
        assertEquals(2, ((BookmarkSupport)multi.getCurrentEditorAdapter()).getBookmarks().size());

        // SyntaxOptions carry the kept bookmarks to a new component, where opening the same file
        // restores both bookmarks and the named one at offset 12.
        SyntaxOptions syntaxOptions = new SyntaxOptions();
        syntaxOptions.buildProperties(multi);
        MultiTextComponent restarted = new MultiTextComponent();
        roundTrip(syntaxOptions).establishProperties(restarted);
        restarted.openFiles(new String[] {file});
        BookmarkSupport reopened = (BookmarkSupport)restarted.getCurrentEditorAdapter();
        assertEquals(2, reopened.getBookmarks().size());
        assertEquals("third", reopened.getNamedBookmarks().get(0).getName());
        assertEquals(12, reopened.getNamedBookmarks().get(0).getPosition());
        restarted.shutdown();
    }

    @Test
    public void optionsChangeTheOpenEditorsAndTheirSettingsRoundTrip() throws Exception {
        multi.openFiles(fourFiles());
        MultiTextOptions options = multi.getMultiTextOptions();
        SyntaxTextComponent java = (SyntaxTextComponent)adapters()[0].getTextEditor().getTextComponent();
        JTextArea plain = (JTextArea)adapters()[3].getTextEditor().getTextComponent();
        // The font and tab size set on the options reach editors that are already open, both the
        // plain and the syntax ones.
        Font font = new Font(Font.MONOSPACED, Font.BOLD, 20);
        options.setFont(font);
        options.setTabSize(8);
        assertEquals(font, plain.getFont());
        assertEquals(8, plain.getTabSize());
        assertEquals(8, java.getTabSize());

        // Themes are given as resource paths. A name with no resource behind it leaves the
        // previous theme, black.xml, as the current theme name.
        options.setTheme("normeto/assets/default.xml");
        assertEquals(Color.WHITE, java.getBackground());
        options.setTheme("normeto/assets/black.xml");
        assertEquals(Color.BLACK, java.getBackground());
        options.setTheme("normeto/assets/missing.xml");
        assertEquals("normeto/assets/black.xml", options.getThemeFileName());

        // Turning line numbers and code folding off in the options turns them off in the open Java
        // editor too.
        options.setLineNumbersShowed(false);
        options.setCodeFoldingEnabled(false);
        assertFalse(((BookmarkSupport)adapters()[0]).isLineNumbersEnabled());
        assertFalse(((RSyntaxTextArea)java).isCodeFoldingEnabled());

        // TextOptions and SyntaxOptions are built separately and both established on the new
        // component; a Java file opened there picks up the line number setting.
        TextOptions textOptions = new TextOptions();
        textOptions.buildProperties(multi);
        SyntaxOptions syntaxOptions = new SyntaxOptions();
        syntaxOptions.buildProperties(multi);
        MultiTextComponent restarted = new MultiTextComponent();
        roundTrip(textOptions).establishProperties(restarted);
        roundTrip(syntaxOptions).establishProperties(restarted);
        MultiTextOptions restored = restarted.getMultiTextOptions();
        assertEquals(font, restored.getFont());
        assertEquals(8, restored.getTabSize());
        assertFalse(restored.isLineNumbersShowed());
        assertFalse(restored.isCodeFoldingEnabled());
        restarted.openFiles(new String[] {fourFiles()[0]});
        assertFalse(((BookmarkSupport)restarted.getCurrentEditorAdapter()).isLineNumbersEnabled());
        restarted.shutdown();
    }

    @Test
    public void backupsAreRestoredInEditorsOfTheRecordedType() throws Exception {
        multi.openFiles(fourFiles());
        // The current editor is notes.txt, the last file opened, so this is the plain-text backup
        // checked below.
        type("edited ");
        TextEditor xml = adapters()[1].getTextEditor();
        xml.getTextComponent().getDocument().insertString(0, "<!-- x -->", null);
        // Backup files are named "backup" plus the editor's backup manager id plus ".dat".
        File dir = new File("backups");
        File plainBackup = new File(dir, "backup" + adapters()[3].getTextEditor().getBackupManager().getId() + ".dat");
        File xmlBackup = new File(dir, "backup" + xml.getBackupManager().getId() + ".dat");
        // Both backups are polled for, up to 50 times at 100 ms, because each appears some time
        // after its edit.
        for (int i = 0; i < 50 && !(plainBackup.isFile() && xmlBackup.isFile()); i++) {
            Thread.sleep(100);
        }
        // Copies in the temporary folder are passed to the restore, since it deletes the files it
        // is given, as the last check shows.
        File[] backups = {copy(plainBackup), copy(xmlBackup)};

        MultiTextComponent restarted = new MultiTextComponent();
        // Each backup comes back in an editor of the type it was made in, in array order, with its
        // unsaved text and its file.
        restarted.restoreBackups(backups);
        TextEditorAdapter[] restored = restarted.getTextEditorAdapters();
        assertEquals(2, restored.length);
        assertTrue(restored[0] instanceof PlainTextAreaEditorAdapter);
        assertEquals("edited notes\n", restored[0].getTextEditor().getTextComponent().getText());
        assertTrue(restored[1] instanceof XMLEditorAdapter);
        assertEquals("<!-- x --><b/>\n", restored[1].getTextEditor().getTextComponent().getText());
        assertEquals("b.xml", restored[1].getTextEditor().getFile().getName());
        assertFalse(backups[0].exists());
        restarted.shutdown();
    }

    private File copy(File backup) throws Exception {
        // newFile creates an empty file, so the copy needs REPLACE_EXISTING or Files.copy would
        // fail because the target exists.
        File copy = folder.newFile();
        Files.copy(backup.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    @Test
    public void allEditorsAreSavedSynchronizedRevertedDeselectedAndMadeReadOnly() throws Exception {
        String[] files = fourFiles();
        multi.openFiles(files);
        // One character at the front of every document marks each editor changed, so saveAll has
        // work to do; after it nothing is left to save.
        for (TextEditor editor : multi.getTextEditors()) {
            editor.getTextComponent().getDocument().insertString(0, "1", null);
        }
        assertTrue(multi.canSaveAll());
        assertTrue(multi.saveAll());
        assertFalse(multi.canSaveAll());
        assertEquals("1notes\n", new String(Files.readAllBytes(new File(files[3]).toPath()), StandardCharsets.UTF_8));

        // The file is rewritten on disk and dated a minute ahead so it counts as changed outside
        // the editor. With confirmation off, synchronize reloads it silently and the setting stays
        // off.
        Files.write(new File(files[3]).toPath(), "changed\n".getBytes(StandardCharsets.UTF_8));
        new File(files[3]).setLastModified(System.currentTimeMillis() + 60000);
        assertTrue(multi.canSynchronize());
        multi.synchronize();
        assertEquals("changed\n", adapters()[3].getTextEditor().getTextComponent().getText());
        assertFalse(multi.getMultiTextOptions().isConfirmReloading());

        // Every editor gets an unsaved "2" and a one-character selection; revertAll drops the
        // changes back to the last loaded text, "changed\n" for notes.txt.
        for (TextEditor editor : multi.getTextEditors()) {
            editor.getTextComponent().getDocument().insertString(0, "2", null);
            editor.getTextComponent().select(0, 1);
        }
        assertTrue(multi.canRevertAll());
        multi.revertAll();
        assertEquals("changed\n", adapters()[3].getTextEditor().getTextComponent().getText());
        assertFalse(multi.canRevertAll());
        // Selecting the first three characters makes deselectAll available, and afterwards no
        // selection remains.
        adapters()[0].getTextEditor().getTextComponent().select(0, 3);
        assertTrue(multi.canDeselectAll());
        multi.deselectAll();
        assertFalse(multi.canDeselectAll());

        // A toggle sets read-only mode in every editor, and a second toggle clears it again.
        multi.toggleReadOnlyMode();
        assertTrue(multi.isReadOnlyMode());
        for (boolean state : multi.getReadOnlyModes()) {
            assertTrue(state);
        }
        multi.toggleReadOnlyMode();
        assertFalse(((ITextComponent)adapters()[0].getTextEditor().getTextComponent()).isReadOnlyMode());
    }

    @Test
    public void dialogsActOnTheComponent() throws Exception {
        multi.openFiles(fourFiles());
        // activation dialog: the chosen tab becomes current
        Thread answer = Dialogs.answer("Editor activation", dialog -> {
            // Row 1 is b.xml, which becomes current after Activate.
            Dialogs.find(dialog, JList.class, l -> true).setSelectedIndex(1);
            Dialogs.click(dialog, "Activate");
        });
        EditorActivator.showEditorActivationDialog(multi);
        Dialogs.join(answer);
        assertSame(adapters()[1], multi.getCurrentEditorAdapter());

        // perform action: Save acts on the selected editors only
        for (TextEditor editor : multi.getTextEditors()) {
            // Every editor gets an unsaved change before the perform dialog saves a subset.
            editor.getTextComponent().getDocument().insertString(0, "1", null);
        }
        // Rows 0 and 2 are a.java and Makefile. After Save, those two have nothing to save while
        // b.xml at index 1 is still changed.
        answer = Dialogs.answer("Perform action", dialog -> {
            Dialogs.find(dialog, JList.class, l -> true).setSelectedIndices(new int[] {0, 2});
            perform(dialog, "Save");
            Dialogs.click(dialog, "Close");
        });
        ActionPerformer.showActionPerformingDialog(multi);
        Dialogs.join(answer);
        assertFalse(multi.getTextEditors()[0].canSave());
        assertTrue(multi.getTextEditors()[1].canSave());
        assertFalse(multi.getTextEditors()[2].canSave());

        // several unsaved texts: the saving dialog saves them all
        answer = Dialogs.press("Saving confirmation", "Save All");
        // isTextsSaved is expected to return true once Save All answers the question, after which
        // no text is left for saving.
        assertTrue(multi.isTextsSaved());
        Dialogs.join(answer);
        assertTrue(multi.getTextsForSaving().isEmpty());

        // sessions manager opens the chosen session
        named("work", multi::saveSessionAs);
        // closeAll leaves one empty editor. The sessions manager then opens row 0, the session
        // work, bringing back its four files.
        multi.closeAll();
        assertEquals(1, multi.getTextEditors().length);
        answer = Dialogs.answer("Sessions manager", dialog -> {
            Dialogs.find(dialog, JList.class, l -> true).setSelectedIndex(0);
            Dialogs.click(dialog, "Open");
        });
        SessionsManager.showSessionManagingDialog(multi);
        Dialogs.join(answer);
        assertEquals(4, multi.getTextEditors().length);
        assertEquals("work", multi.getCurrentSession().getName());

        // perform action: after Close the list selects the current editor, and Save acts on it
        multi.getTextEditors()[1].getTextComponent().getDocument().insertString(0, "2", null);
        multi.getTextEditors()[2].getTextComponent().getDocument().insertString(0, "2", null);
        // Editors 1 and 2 now have changes. The one-element array lets the answer thread hand the
        // list selection back, since it is read inside the dialog right after Close.
        int[][] selected = new int[1][];
        answer = Dialogs.answer("Perform action", dialog -> {
            JList<?> list = Dialogs.find(dialog, JList.class, l -> true);
            // Closing rows 0 and 3 leaves two editors. The list then selects only the current one,
            // so the following Save saves just that one and the other stays changed.
            list.setSelectedIndices(new int[] {0, 3});
            perform(dialog, "Close");
            selected[0] = list.getSelectedIndices();
            perform(dialog, "Save");
            Dialogs.click(dialog, "Close");
        });
        ActionPerformer.showActionPerformingDialog(multi);
        Dialogs.join(answer);
        TextEditor[] left = multi.getTextEditors();
        assertEquals(2, left.length);
        int current = java.util.Arrays.asList(left).indexOf(multi.getCurrentTextEditor());
        assertArrayEquals(new int[] {current}, selected[0]);
        assertFalse(left[current].canSave());
        assertTrue(left[1 - current].canSave());
    }

    @Test
    public void openDirectoryOpensTheFilesMatchingTheTypedPattern() throws Exception {
        // The tree has two .txt files, one of them in a subfolder, plus names that do not match.
        // Only a.txt is expected to open, so the subfolder's file is not opened.
        File tree = folder.newFolder("tree");
        for (String name : new String[] {"a.txt", "b.java", "notxt", "sub/d.txt"}) {
            new File(tree, name).getParentFile().mkdirs();
            Files.write(new File(tree, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        // the folder is chosen first, then the pattern is typed in a second dialog of the same title
        Thread answer = new Thread(() -> {
            // The first dialog chooses the tree folder through its file chooser.
            Dialogs.join(Dialogs.answer("Open directory", dialog -> {
                JFileChooser chooser = Dialogs.find(dialog, JFileChooser.class, c -> true);
                chooser.setSelectedFile(tree);
                chooser.approveSelection();
            }));
            // The first answer is joined before the second starts, so the second cannot answer the
            // first dialog, which has the same title.
            Dialogs.join(Dialogs.answer("Open directory", dialog -> {
                Dialogs.find(dialog, JTextField.class, f -> true).setText("*.txt");
                Dialogs.click(dialog, "Yes");
            }));
        });
        // The helper thread starts before openDirectory, which blocks on both dialogs in turn.
        answer.start();
        multi.openDirectory();
        Dialogs.join(answer);
        TextEditor[] editors = multi.getTextEditors();
        assertEquals(1, editors.length);
        assertEquals("a.txt", editors[0].getFile().getName());
    }

    /** The list scrolls when it is taller than the part of it that is shown. */
    private static boolean scrolls(JList<?> list) {
        // The list's parent must be a JViewport, as inside a scroll pane, or the cast fails;
        // scrolling is compared by height only.
        return list.getPreferredSize().height > ((JViewport)list.getParent()).getExtentSize().height;
    }

    @Test
    public void dialogListsScrollAndActOnlyOnAValidSelection() throws Exception {
        // Thirty files make the activation list taller than its visible part.
        String[] files = new String[30];
        for (int i = 0; i < files.length; i++) {
            files[i] = write("f" + i + ".txt", "text\n");
        }
        multi.openFiles(files);
        // Activate with no row selected leaves the dialog open
        boolean[] checked = new boolean[3];
        // checked records three facts seen inside the dialogs: the activation list scrolls, the
        // dialog is still visible after Activate with no row selected, and the sessions list
        // scrolls.
        Thread answer = Dialogs.answer("Editor activation", dialog -> {
            JList<?> list = Dialogs.find(dialog, JList.class, l -> true);
            checked[0] = scrolls(list);
            list.clearSelection();
            Dialogs.click(dialog, "Activate");
            // This is read before Cancel, so it shows whether Activate with nothing selected left
            // the dialog open.
            checked[1] = dialog.isVisible();
            Dialogs.click(dialog, "Cancel");
        });
        EditorActivator.showEditorActivationDialog(multi);
        Dialogs.join(answer);
        assertTrue(checked[0]);
        assertTrue(checked[1]);

        // deleting the last row moves the selection onto the row that is now last
        for (int i = 0; i < 30; i++) {
            // Thirty named sessions make the sessions list scroll as well.
            Session session = new Session();
            session.setName("s" + i);
            multi.getSessions().add(session);
        }
        answer = Dialogs.answer("Sessions manager", dialog -> {
            JList<?> list = Dialogs.find(dialog, JList.class, l -> true);
            checked[2] = scrolls(list);
            // Row 29 is s29, the last. After Delete the selection moves to s28, which Open then
            // opens, leaving 29 sessions.
            list.setSelectedIndex(29);
            Dialogs.click(dialog, "Delete");
            Dialogs.click(dialog, "Open");
        });
        SessionsManager.showSessionManagingDialog(multi);
        Dialogs.join(answer);
        assertTrue(checked[2]);
        assertEquals(29, multi.getSessions().size());
        assertEquals("s28", multi.getCurrentSession().getName());
    }

    @Test
    public void restoreDialogListsOnlyReadableBackupsAndShowsAnIncompleteOne() throws Exception {
        // The backups directory is emptied so the dialog lists only the two files written here.
        File dir = new File(BackupManager.BACKUPS_DIRECTORY);
        for (File file : dir.listFiles()) {
            file.delete();
        }
        // a backup cut off after its id and class name, and one too short for its id
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "backup1.dat")))) {
            out.writeLong(1);
            out.writeObject(PlainTextArea.class.getName());
        }
        Files.write(new File(dir, "backup2.dat").toPath(), new byte[] {1, 2, 3});
        // rows receives the list size and first row, read inside the answer thread before Cancel.
        Object[] rows = new Object[2];
        Thread answer = Dialogs.answer("Restore from backup", dialog -> {
            ListModel<?> model = Dialogs.find(dialog, JList.class, l -> true).getModel();
            rows[0] = model.getSize();
            rows[1] = model.getElementAt(0);
            Dialogs.click(dialog, "Cancel");
        });
        // Cancel makes the restore dialog return null. Only backup1 is listed, and its row's text
        // contains '|'.
        assertNull(DocumentRestorer.showMultiRestoreDialog(new JFrame(), multi));
        Dialogs.join(answer);
        assertEquals(1, rows[0]);
        assertTrue(rows[1].toString().contains("|"));
    }

    @Test
    public void closedUntitledEditorsAreNotOfferedForReopening() throws Exception {
        // The untitled editor from newEditor is current, so close removes it; closeAll then closes
        // a.java.
        multi.openFiles(new String[] {write("a.java", "class A {}\n")});
        multi.newEditor();
        multi.close();
        multi.closeAll();
        // the one editor left is untitled now
        multi.closeAll();
        // Only a.java can be reopened; the untitled editors closed along the way are not offered.
        multi.reopenClosed();
        assertEquals("a.java", multi.getCurrentTextEditor().getFile().getName());
        assertFalse(multi.canReopenClosed());
    }

    @Test
    public void closingTheBookmarkNameDialogKeepsTheLineBookmark() throws Exception {
        // Each editor type whose adapter supports bookmarks gets one named bookmark at offset 0.
        // The name dialog is then closed without an answer, which must leave that single named
        // bookmark in place.
        ArrayList<BookmarkInformation> named = new ArrayList<BookmarkInformation>();
        named.add(new BookmarkInformation("kept", 0));
        for (EditorType type : EditorType.values()) {
            TextEditorAdapter adapter = EditorAdapterFactory.createTextEditorAdapterForEditorType(type);
            if (adapter instanceof BookmarkSupport) {
                BookmarkSupport bookmarks = (BookmarkSupport)adapter;
                adapter.getTextEditor().getTextComponent().setText("line\n");
                bookmarks.setBookmarks(named);
                Thread answer = Dialogs.answer("Bookmark name", Dialogs::close);
                bookmarks.addNamedBookmark();
                Dialogs.join(answer);
                // The type's name labels each assertion, so a failure shows which editor type
                // broke.
                assertEquals(type.getName(), 1, bookmarks.getNamedBookmarks().size());
                assertEquals(type.getName(), "kept", bookmarks.getNamedBookmarks().get(0).getName());
            }
        }
    }
}
