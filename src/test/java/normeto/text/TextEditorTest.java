/*
 * Tests a text editor and its text components by driving them the way a user would: opening files,
 * editing through the Swing Document, checking the change flag, undo and redo grouping, revert,
 * read-only mode, backups, and the effect of closing or answering confirmation dialogs. Each test
 * writes its input files into a JUnit temporary folder with write and then calls the editor or
 * component directly. Editor calls that show a modal dialog block the test thread, so a Dialogs
 * answerer is set up before the call and joined after it. Assertions then read the component text
 * or the file bytes back as UTF-8.
 */
package normeto.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.JFileChooser;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import normeto.Dialogs;
import normeto.text.components.plain.PlainTextArea;
import normeto.text.components.plain.PlainTextComponent;
import normeto.text.components.styled.RTFComponent;
import normeto.text.components.syntax.JavaComponent;
import normeto.text.components.syntax.SyntaxTextComponent;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextEditorTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so names like notes.txt
     * can be reused from test to test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stores the text as UTF-8 bytes so that later reads with the same charset compare exactly;
     * newFile fails on a name already used in this test's folder.
     */
    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Open, edit, revert, edit again and save, for the given component. */
    private void openEditRevertSave(JTextComponent component) throws Exception {
        // The content ends with a newline so the bytes saved at the end can be compared with an
        // exact expected string.
        File file = write("A.java", "class A {}\n");
        TextEditor editor = new TextEditor(component);
        ITextComponent text = (ITextComponent)component;
        assertTrue(editor.open(file));
        assertEquals("class A {}\n", component.getText());
        assertFalse(text.isTextChanged());
        assertFalse(editor.conditionOfSaving());

        // The edit goes through the Document, as typing would, so both the change flag and the
        // undo history record it.
        component.getDocument().insertString(0, "public ", null);
        assertTrue(text.isTextChanged());
        assertTrue(editor.canSave());
        assertTrue(editor.conditionOfSaving());
        text.revert();
        assertFalse(text.isTextChanged());
        assertEquals("class A {}\n", component.getText());

        component.getDocument().insertString(0, "final ", null);
        // Undoing back to the opened text clears the change flag, so the flag tracks the saved
        // state rather than counting edits; redo then brings back "final " for save to write.
        text.undo();
        assertFalse(text.isTextChanged());
        text.redo();
        // Saving writes to the opened file and clears the flag, after which conditionOfSaving is
        // false again.
        assertTrue(editor.save());
        assertFalse(text.isTextChanged());
        assertFalse(editor.conditionOfSaving());
        assertEquals("final class A {}\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void plainTextAreaOpensEditsRevertsAndSaves() throws Exception {
        openEditRevertSave(new PlainTextArea());
    }

    @Test
    public void javaComponentOpensHighlightedEditsRevertsAndSaves() throws Exception {
        JavaComponent component = new JavaComponent();
        openEditRevertSave(component);
        // The shared scenario runs first, then the highlighting style is checked to be Java.
        assertEquals(SyntaxConstants.SYNTAX_STYLE_JAVA, component.getSyntaxEditingStyle());
    }

    @Test
    public void syntaxComponentUndoesRedoesAndGroupsEdits() throws Exception {
        SyntaxTextComponent component = new SyntaxTextComponent();
        // Two separate inserts are two undo steps, so one undo removes only "b".
        component.getDocument().insertString(0, "a", null);
        component.getDocument().insertString(1, "b", null);
        component.undo();
        assertEquals("a", component.getText());
        component.redo();
        assertEquals("ab", component.getText());
        // After the only undone step is redone, nothing is left to redo.
        assertFalse(component.canRedo());

        // Only the outer endEdit closes the group, so isEditBegun is false after both and a single
        // undo removes "cd" together.
        component.beginEdit();
        component.getDocument().insertString(2, "c", null);
        component.beginEdit();
        component.getDocument().insertString(3, "d", null);
        component.endEdit();
        component.endEdit();
        assertFalse(component.isEditBegun());
        component.undo();
        assertEquals("ab", component.getText());
        component.redo();
        assertEquals("abcd", component.getText());

        // the editor's own undo key goes through the same history
        component.undoLastAction();
        assertEquals("ab", component.getText());
        // Revert returns to the empty starting text and clears the change flag.
        component.revert();
        assertEquals("", component.getText());
        assertFalse(component.isTextChanged());
    }

    @Test
    public void syntaxComponentReadOnlyModeBlocksEditingAndIsHeard() throws Exception {
        SyntaxTextComponent component = new SyntaxTextComponent();
        final ArrayList<ReadModeEvent> heard = new ArrayList<ReadModeEvent>();
        component.addReadModeListener(new ReadModeListener() {
            @Override
            public void readModeChanged(ReadModeEvent event) {
                heard.add(event);
            }
        });
        // an empty text cannot change its mode
        component.setReadOnlyMode(true);
        assertFalse(component.isReadOnlyMode());
        assertTrue(heard.isEmpty());

        // With text present, the toggle turns read-only on and fires exactly one event, whose
        // source is the component.
        component.setText("text");
        component.selectAll();
        component.toggleReadOnlyMode();
        assertTrue(component.isReadOnlyMode());
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).getSource() == component);
        // Read-only mode makes the component non-editable and disables cut and clear; calling
        // clear anyway leaves the text as it was.
        assertFalse(component.isEditable());
        assertFalse(component.canCut());
        assertFalse(component.canClear());
        component.clear();
        assertEquals("text", component.getText());

        // With the mode off, clear empties the text selected by selectAll.
        component.setReadOnlyMode(false);
        component.clear();
        assertEquals("", component.getText());
    }

    @Test
    public void backupIsWrittenWhileEditingAndRestored() throws Exception {
        File file = write("notes.txt", "first\n");
        TextEditor editor = new TextEditor(new PlainTextArea());
        editor.open(file);
        // Backups are enabled after opening, and the following edit should cause a backup file to
        // be written.
        editor.getBackupManager().setEnabled(true);
        editor.getTextComponent().getDocument().insertString(0, "edited ", null);
        // The expected backup name combines the manager's id with BACKUPS_DIRECTORY.
        File backup = new File(BackupManager.BACKUPS_DIRECTORY, "backup" + editor.getBackupManager().getId() + ".dat");
        // Polling allows for a write that does not happen at once: up to 50 checks 100 ms apart,
        // about five seconds, before the assertion.
        for (int i = 0; i < 50 && !backup.isFile(); i++) {
            Thread.sleep(100);
        }
        assertTrue(backup.isFile());
        // Disabling the manager deletes its backup file.
        editor.getBackupManager().setEnabled(false);
        assertFalse(backup.isFile());

        // a backup left behind by an interrupted run
        editor.getBackupManager().setEnabled(true);
        editor.getTextComponent().getDocument().insertString(0, "again ", null);
        for (int i = 0; i < 50 && !backup.isFile(); i++) {
            Thread.sleep(100);
        }
        // A second editor restores from the left-behind backup and gets the text with both edits,
        // the original file's path, and a consumed backup file.
        TextEditor restored = new TextEditor(new PlainTextArea());
        restored.restore(backup);
        assertEquals("again edited first\n", restored.getTextComponent().getText());
        assertNotNull(restored.getFile());
        assertEquals(file.getAbsolutePath(), restored.getFile().getAbsolutePath());
        assertFalse(backup.exists());
        // Stops the first editor's manager so it does not keep working after the test.
        editor.getBackupManager().turnOff();
    }

    @Test
    public void closingAConfirmationDialogChangesNothing() throws Exception {
        File file = write("notes.txt", "first\n");
        File other = write("other.txt", "other\n");
        TextEditor editor = new TextEditor(new PlainTextArea());
        editor.open(file);
        editor.getTextComponent().getDocument().insertString(0, "edited ", null);

        // Closing the reload confirmation instead of answering it keeps the edited text.
        Thread answer = Dialogs.answer("Confirm reloading", Dialogs::close);
        editor.reload();
        Dialogs.join(answer);
        assertEquals("edited first\n", editor.getTextComponent().getText());

        // Save as an existing file: the chooser comes back after the replace question is closed
        answer = new Thread(() -> {
            // The three dialogs are answered in turn on one thread: pick the existing other file,
            // close the replace question, then cancel the reopened chooser so that saveAs returns.
            Dialogs.join(Dialogs.answer("Save As", dialog -> {
                JFileChooser chooser = Dialogs.find(dialog, JFileChooser.class, c -> true);
                chooser.setSelectedFile(other);
                chooser.approveSelection();
            }));
            Dialogs.join(Dialogs.answer("Saving confirmation", Dialogs::close));
            Dialogs.join(Dialogs.answer("Save As", dialog -> Dialogs.find(dialog, JFileChooser.class, c -> true).cancelSelection()));
        });
        answer.start();
        editor.saveAs();
        Dialogs.join(answer);
        // The other file still holds its old content, so closing the question did not overwrite
        // it.
        assertEquals("other\n", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));

        // Closing the delete confirmation leaves the file on disk.
        answer = Dialogs.answer("Confirm deleting", Dialogs::close);
        editor.remove();
        Dialogs.join(answer);
        assertTrue(file.exists());

        // closing the save question keeps the editor and its text, as Cancel does
        answer = Dialogs.answer("Saving confirmation", Dialogs::close);
        // The answerer exists before isTextSaved because the save question blocks until it is
        // answered.
        assertFalse(editor.isTextSaved());
        Dialogs.join(answer);
    }

    @Test
    public void copyingIntoAFolderWithAFileOfThatNameAsksBeforeOverwriting() throws Exception {
        File file = write("notes.txt", "first\n");
        File folderWithCopy = folder.newFolder("copies");
        File existing = new File(folderWithCopy, "notes.txt");
        Files.write(existing.toPath(), "kept\n".getBytes(StandardCharsets.UTF_8));
        TextEditor editor = new TextEditor(new PlainTextArea());
        editor.open(file);
        // Choosing the folder aims the copy at a notes.txt that already exists there; pressing No
        // returns to the chooser, and cancelling it ends copy.
        Thread answer = new Thread(() -> {
            Dialogs.join(Dialogs.answer("Copy", dialog -> {
                JFileChooser chooser = Dialogs.find(dialog, JFileChooser.class, c -> true);
                chooser.setSelectedFile(folderWithCopy);
                chooser.approveSelection();
            }));
            Dialogs.join(Dialogs.press("Confirm overwriting", "No"));
            Dialogs.join(Dialogs.answer("Copy", dialog -> Dialogs.find(dialog, JFileChooser.class, c -> true).cancelSelection()));
        });
        answer.start();
        editor.copy();
        Dialogs.join(answer);
        // The existing copy keeps its content after No.
        assertEquals("kept\n", new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void everyComponentCountsAChangeAnUndoStepRevertsToTheSavedTextAndEditsAnEmptyText() throws Exception {
        for (Supplier<JTextComponent> kind : Arrays.<Supplier<JTextComponent>>asList(PlainTextArea::new,
                PlainTextComponent::new, RTFComponent::new, JavaComponent::new)) {
            // Each kind is built fresh from its constructor reference, so no state carries over
            // from one kind to the next.
            JTextComponent component = kind.get();
            ITextComponent text = (ITextComponent)component;
            Document document = component.getDocument();
            String name = component.getClass().getSimpleName();
            // nested groups are one undo step, and an empty group is none
            text.beginEdit();
            document.insertString(0, "a", null);
            text.beginEdit();
            document.insertString(1, "b", null);
            text.endEdit();
            text.endEdit();
            text.beginEdit();
            text.endEdit();
            text.undo();
            assertEquals(name, 0, document.getLength());
            assertFalse(name, text.isTextChanged());

            // undone past the saved text, revert comes back to it
            document.insertString(0, "s", null);
            // Reset here makes "s" the text that revert comes back to; undo removes it, and revert
            // restores it with the change flag clear.
            text.reset(false);
            text.undo();
            text.revert();
            assertEquals(name, "s", document.getText(0, document.getLength()));
            assertFalse(name, text.isTextChanged());

            // an empty text read while read-only can be edited
            text.setReadOnlyMode(true);
            // The editor kit's default document is empty, and the component leaves it out of
            // read-only mode.
            component.setDocument(component.getUI().getEditorKit(component).createDefaultDocument());
            assertFalse(name, text.isReadOnlyMode());
        }
    }
}
