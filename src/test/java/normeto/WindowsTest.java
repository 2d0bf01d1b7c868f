/*
 * Drives the two editor windows end to end through their menus and modal dialogs, then starts each
 * window again to check that size, options, open files, bookmarks and backups carry over. Before
 * every test, firstStart deletes both settings files and empties the backups directory, so each
 * test begins as a first start. Modal dialogs are answered by helper threads from Dialogs. Each
 * helper is started before the call that shows its dialog and joined afterwards, so the test
 * thread is never left waiting on a modal window. Every window is closed through exit.
 */
package normeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import normeto.multitext.BookmarkSupport;
import normeto.multitext.MultiTextComponent;
import normeto.multitext.adapters.syntax.JavaEditorAdapter;
import normeto.text.BackupManager;
import normeto.text.TextEditor;
import normeto.text.components.plain.PlainTextArea;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a file of that name under the rule's temporary folder,
     * replacing any earlier content, and returns the file's path for passing to start.
     */
    private String write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Before
    public void firstStart() {
        // Deleting both settings files makes the next start read no saved options; a delete of an
        // absent file only returns false.
        MultiTextEditorWindow.SETTINGS_FILE.delete();
        PlainTextEditorWindow.SETTINGS_FILE.delete();
        // listFiles returns null when the backups directory does not exist or cannot be listed, so
        // the loop then runs over an empty array instead.
        File[] backups = new File(BackupManager.BACKUPS_DIRECTORY).listFiles();
        for (File backup : backups == null ? new File[0] : backups) {
            backup.delete();
        }
    }

    /** Exits as a user does: confirms, and does not save the changed text when asked so. */
    private static void exit(BooleanSupplier close) {
        // The ordinary save question has this title; the restored-backup case passes its own title
        // instead.
        exit(close, "Saving confirmation");
    }

    private static void exit(BooleanSupplier close, String saveQuestion) {
        // Both answering threads start before close runs, because close is expected to show modal
        // questions that would otherwise hold this thread; answering No keeps the edited text out
        // of the file on disk.
        Thread confirm = Dialogs.press("Confirm exit", "Yes");
        Thread save = Dialogs.press(saveQuestion, "No");
        // a window that stays open keeps its backups, which the next start would offer
        assertTrue(close.getAsBoolean());
        // Joining waits until both helper threads have finished before the test goes on to its
        // next step.
        Dialogs.join(confirm);
        Dialogs.join(save);
    }

    @Test
    public void multiWindowStartsActsFromItsMenusAndComesBackAfterARestart() throws Exception {
        String java = write("A.java", "class A {\n}\n");
        String notes = write("notes.txt", "hello world\n");
        // Of the two files, notes.txt is given last and becomes the current tab, as the title
        // check shows.
        MultiTextEditorWindow window = MultiTextEditorWindow.start(new String[] {java, notes});
        MultiTextComponent multi = window.getMultiTextComponent();
        // The multi window has eight menus, against five in the plain window of the next test.
        assertEquals(8, window.getJMenuBar().getMenuCount());
        assertEquals(2, multi.getTextEditors().length);
        assertEquals("normeto - " + new File(notes).getAbsolutePath(), window.getTitle());

        // Offsets 0 to 5 cover "hello", so Upper case turns the text into "HELLO world\n".
        window.getTextEditor().getTextComponent().select(0, 5);
        Dialogs.choose(window, "Text", "Upper case");
        assertEquals("HELLO world\n", window.getTextEditor().getTextComponent().getText());
        // Activate previous moves from notes.txt back to the Java tab, so the bookmark toggled
        // next lands in A.java and is checked after the restart.
        Dialogs.choose(window, "Tabs", "Activate previous");
        assertTrue(multi.getCurrentEditorAdapter() instanceof JavaEditorAdapter);
        Dialogs.choose(window, "Bookmarks", "Toggle bookmark");
        Dialogs.choose(window, "Options", "Theme", "Eclipse");
        // After the Eclipse theme is applied, the editor's font must still be the one held in the
        // options.
        assertEquals(multi.getMultiTextOptions().getFont(), window.getTextEditor().getTextComponent().getFont());
        Dialogs.choose(window, "Options", "Syntax view", "Line numbers");
        // The answer thread starts before the menu item, which opens the modal Window options
        // dialog. Clicking Show tool bar turns the tool bar off, and the first child of the
        // content pane is then expected to be hidden.
        Thread answer = Dialogs.answer("Window options", dialog -> {
            Dialogs.click(dialog, "Show tool bar");
            Dialogs.click(dialog, "Ok");
        });
        Dialogs.choose(window, "Options", "Window options...");
        Dialogs.join(answer);
        assertFalse(window.getContentPane().getComponent(0).isVisible());
        Dialogs.choose(window, "Help", "Payment...");
        // The Payment dialog is found among all windows by its title and showing state, since
        // choosing the menu item gives no handle to it.
        Dialog payment = (Dialog)Arrays.stream(Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof Dialog && "Payment".equals(((Dialog)w).getTitle())).findFirst().get();
        JTextArea paymentText = Dialogs.find(payment, JTextArea.class, t -> true);
        assertFalse(paymentText.getText().isEmpty());
        assertFalse(paymentText.isEditable());
        payment.dispose();
        // This size is expected back exactly after the restart.
        window.setSize(new Dimension(800, 600));
        exit(window::close);

        // With no file arguments, the restart reopens the two files of the previous run from its
        // settings.
        window = MultiTextEditorWindow.start(new String[0]);
        multi = window.getMultiTextComponent();
        assertEquals(new Dimension(800, 600), window.getSize());
        assertEquals(2, multi.getTextEditors().length);
        // The theme, line number and tool bar choices of the first run are read back here.
        assertEquals("normeto/assets/eclipse.xml", multi.getMultiTextOptions().getThemeFileName());
        assertFalse(multi.getMultiTextOptions().isLineNumbersShowed());
        assertFalse(window.isToolBarVisible());
        // The bookmark toggled in A.java before the restart is still there.
        multi.activateTab(new File(java));
        assertEquals(1, ((BookmarkSupport)multi.getCurrentEditorAdapter()).getBookmarks().size());
        exit(window::close);
    }

    @Test
    public void plainWindowKeepsItsOptionsAndRestoresABackupOfAnInterruptedRun() throws Exception {
        String notes = write("notes.txt", "hello world\n");
        PlainTextEditorWindow window = PlainTextEditorWindow.start(new String[] {notes});
        // The plain window's text component is a JTextArea, whose tab size and line wrap the text
        // options set.
        JTextArea text = (JTextArea)window.getTextEditor().getTextComponent();
        assertEquals("hello world\n", text.getText());
        assertEquals(5, window.getJMenuBar().getMenuCount());

        Thread answer = Dialogs.answer("Text options", dialog -> {
            // The tab size field is found by its current value "4" and set to "8"; Line wrap is
            // then toggled on before Ok.
            Dialogs.find(dialog, JTextField.class, f -> "4".equals(f.getText())).setText("8");
            Dialogs.click(dialog, "Line wrap");
            Dialogs.click(dialog, "Ok");
        });
        Dialogs.choose(window, "Options", "Text options...");
        Dialogs.join(answer);
        assertEquals(8, text.getTabSize());
        assertTrue(text.getLineWrap());
        text.select(0, 5);
        Dialogs.choose(window, "Text", "Upper case");
        Dialogs.choose(window, "Edit", "Select all");
        assertEquals(text.getText().length(), text.getSelectionEnd() - text.getSelectionStart());
        // Exit answers No to saving, so the file on disk still has its original lowercase text.
        exit(window::close);
        assertEquals("hello world\n", new String(Files.readAllBytes(new File(notes).toPath()), StandardCharsets.UTF_8));

        // a run that stops while its text is edited leaves its backup
        TextEditor interrupted = new TextEditor(new PlainTextArea());
        // The editor is made outside any window and is never closed. Backups are enabled before
        // the insertion so the edit gets backed up.
        interrupted.open(new File(notes));
        interrupted.getBackupManager().setEnabled(true);
        interrupted.getTextComponent().getDocument().insertString(0, "unsaved ", null);
        // The backup is named from the backup manager's id. Polling up to 50 times at 100 ms waits
        // at most about five seconds for the file to appear after the edit.
        File backup = new File(BackupManager.BACKUPS_DIRECTORY, "backup" + interrupted.getBackupManager().getId() + ".dat");
        for (int i = 0; i < 50 && !backup.isFile(); i++) {
            Thread.sleep(100);
        }
        // The Restore question is answered by a thread started before start, which shows it while
        // the window opens.
        answer = Dialogs.press("Restore", "Ok");
        window = PlainTextEditorWindow.start(new String[0]);
        Dialogs.join(answer);
        JTextComponent restored = window.getTextEditor().getTextComponent();
        // The restored text is the inserted "unsaved " before the file's text, and the editor is
        // attached to the same file.
        assertEquals("unsaved hello world\n", restored.getText());
        assertEquals(new File(notes).getAbsolutePath(), window.getTextEditor().getFile().getAbsolutePath());
        // Tab size 8 and line wrap chosen in the first run apply to the restored editor as well.
        assertEquals(8, ((JTextArea)restored).getTabSize());
        assertTrue(((JTextArea)restored).getLineWrap());
        assertEquals(Color.BLACK, restored.getBackground());
        // a restored text is not the file's last saved state
        exit(window::close, "Update conflict");
    }
}
