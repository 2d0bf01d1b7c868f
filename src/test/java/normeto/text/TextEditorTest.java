package normeto.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.text.JTextComponent;

import normeto.text.components.plain.PlainTextArea;
import normeto.text.components.syntax.JavaComponent;
import normeto.text.components.syntax.SyntaxTextComponent;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Open, edit, revert, edit again and save, for the given component. */
    private void openEditRevertSave(JTextComponent component) throws Exception {
        File file = write("A.java", "class A {}\n");
        TextEditor editor = new TextEditor(component);
        ITextComponent text = (ITextComponent)component;
        assertTrue(editor.open(file));
        assertEquals("class A {}\n", component.getText());
        assertFalse(text.isTextChanged());
        assertFalse(editor.conditionOfSaving());

        component.getDocument().insertString(0, "public ", null);
        assertTrue(text.isTextChanged());
        assertTrue(editor.canSave());
        assertTrue(editor.conditionOfSaving());
        text.revert();
        assertFalse(text.isTextChanged());
        assertEquals("class A {}\n", component.getText());

        component.getDocument().insertString(0, "final ", null);
        text.undo();
        assertFalse(text.isTextChanged());
        text.redo();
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
        assertEquals(SyntaxConstants.SYNTAX_STYLE_JAVA, component.getSyntaxEditingStyle());
    }

    @Test
    public void syntaxComponentUndoesRedoesAndGroupsEdits() throws Exception {
        SyntaxTextComponent component = new SyntaxTextComponent();
        component.getDocument().insertString(0, "a", null);
        component.getDocument().insertString(1, "b", null);
        component.undo();
        assertEquals("a", component.getText());
        component.redo();
        assertEquals("ab", component.getText());
        assertFalse(component.canRedo());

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

        component.setText("text");
        component.selectAll();
        component.toggleReadOnlyMode();
        assertTrue(component.isReadOnlyMode());
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).getSource() == component);
        assertFalse(component.isEditable());
        assertFalse(component.canCut());
        assertFalse(component.canClear());
        component.clear();
        assertEquals("text", component.getText());

        component.setReadOnlyMode(false);
        component.clear();
        assertEquals("", component.getText());
    }

    @Test
    public void backupIsWrittenWhileEditingAndRestored() throws Exception {
        File file = write("notes.txt", "first\n");
        TextEditor editor = new TextEditor(new PlainTextArea());
        editor.open(file);
        editor.getBackupManager().setEnabled(true);
        editor.getTextComponent().getDocument().insertString(0, "edited ", null);
        File backup = new File(BackupManager.BACKUPS_DIRECTORY, "backup" + editor.getBackupManager().getId() + ".dat");
        for (int i = 0; i < 50 && !backup.isFile(); i++) {
            Thread.sleep(100);
        }
        assertTrue(backup.isFile());
        editor.getBackupManager().setEnabled(false);
        assertFalse(backup.isFile());

        // a backup left behind by an interrupted run
        editor.getBackupManager().setEnabled(true);
        editor.getTextComponent().getDocument().insertString(0, "again ", null);
        for (int i = 0; i < 50 && !backup.isFile(); i++) {
            Thread.sleep(100);
        }
        TextEditor restored = new TextEditor(new PlainTextArea());
        restored.restore(backup);
        assertEquals("again edited first\n", restored.getTextComponent().getText());
        assertNotNull(restored.getFile());
        assertEquals(file.getAbsolutePath(), restored.getFile().getAbsolutePath());
        assertFalse(backup.exists());
        editor.getBackupManager().turnOff();
    }
}
