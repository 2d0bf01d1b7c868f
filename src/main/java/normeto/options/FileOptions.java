/*
 * Captures the file-handling settings of an editor into a Serializable snapshot and later writes
 * them back. The buildProperties overloads copy values out of a live TextEditor or
 * MultiTextComponent, and the matching establishProperties overloads push them back in. The
 * TextEditor pair carries only the confirmation flags, the backup flag and the encoding. The
 * MultiTextComponent pair also carries sessions, the open file list, the active file and the
 * current directory. The encoding is stored as a charset name, so restoring it goes through
 * Charset.forName, which throws for an unknown or illegal name.
 */
package normeto.options;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

import normeto.multitext.MultiTextComponent;
import normeto.multitext.MultiTextOptions;
import normeto.multitext.Session;
import normeto.multitext.TextInfo;
import normeto.text.TextEditor;

public class FileOptions implements Serializable {
    
    private boolean isConfirmReloading = true;
    private boolean isConfirmRemoving = true;
    private boolean isConfirmOverwriting = true;
    private boolean isConfirmClosingSession = true;
    private boolean isPersistCurrentFiles = true;
    private boolean isPersistBackup = true;
    /**
     * Starts as the platform default charset name; only the name is kept, not the Charset object.
     */
    private String encoding = Charset.defaultCharset().name();
    private ArrayList<Session> sessions = new ArrayList<Session>();
    private Session session = new Session();
    /**
     * Left null when persisting current files is switched off; establishProperties reads null as
     * "reopen nothing".
     */
    private ArrayList<TextInfo> m_currentFiles = null;
    /**
     * Assigned only when a file is loaded in the current editor at capture time.
     */
    private File m_currentFile = null;
    private File m_currentDirectory = null;
    
    public FileOptions() {
        super();
    }

    /**
     * Leaves sessions, open files, current directory, the closing-session flag and the
     * persist-current-files flag at their previous values.
     */
    public void buildProperties(final TextEditor textEditor) {
        this.isConfirmReloading = textEditor.isConfirmReloading();
        this.isConfirmRemoving = textEditor.isConfirmRemoving();
        this.isConfirmOverwriting = textEditor.isConfirmOverwriting();
        this.isPersistBackup = textEditor.getBackupManager().isEnabled();
        this.encoding = textEditor.getEncoding().name();
    }
    
    /**
     * Writes back only what the TextEditor overload of buildProperties captured.
     */
    public void establishProperties(final TextEditor textEditor) {
        textEditor.setConfirmationReloading(isConfirmReloading);
        textEditor.setConfirmationRemoving(isConfirmRemoving);
        textEditor.setConfirmationOverwriting(isConfirmOverwriting);
        textEditor.getBackupManager().setEnabled(isPersistBackup);
        textEditor.setEncoding(Charset.forName(encoding));
    }
    
    public void buildProperties(final MultiTextComponent multiText) {
        final MultiTextOptions options = multiText.getMultiTextOptions();
        final TextEditor textEditor = multiText.getCurrentTextEditor();
        this.isConfirmReloading = options.isConfirmReloading();
        this.isConfirmRemoving = options.isConfirmRemoving();
        this.isConfirmOverwriting = options.isConfirmOverwriting();
        this.isConfirmClosingSession = options.isConfirmClosingSession();
        this.isPersistCurrentFiles = options.isPersistCurrentFiles();
        this.isPersistBackup = options.isPersistBackups();
        this.encoding = options.getEncoding().name();
        this.sessions = multiText.getSessions();
        this.session = multiText.getCurrentSession();
        // The list is captured only when persistence is on; otherwise it is set to null so that a
        // later restore opens no files.
        if (options.isPersistCurrentFiles()) {
            this.m_currentFiles = multiText.getCurrentFiles();
            if (textEditor.isFileLoaded()) {
                this.m_currentFile = textEditor.getFile();
            }
        } else {
            this.m_currentFiles = null;
        }
        this.m_currentDirectory = textEditor.getCurrentDirectory();
    }
    
    /**
     * Option flags are set first, then sessions, then files, so the persistence check below sees
     * the restored flag.
     */
    public void establishProperties(final MultiTextComponent multiText) {
        final MultiTextOptions options = multiText.getMultiTextOptions();
        options.setConfirmationReloading(this.isConfirmReloading);
        options.setConfirmationRemoving(this.isConfirmRemoving);
        options.setConfirmationOverwriting(this.isConfirmOverwriting);
        options.setConfirmationClosingSession(this.isConfirmClosingSession);
        options.setPersistBackups(this.isPersistBackup);
        options.setPersistingCurrentFiles(this.isPersistCurrentFiles);
        options.setEncoding(Charset.forName(this.encoding));
        multiText.setSessions(this.sessions);
        multiText.setCurrentSession(this.session);
        if (m_currentFiles != null) {
            // Both conditions must hold: a saved list exists, and the restored persistence flag
            // (set just above) is still on.
            if (options.isPersistCurrentFiles()) {
                // Files are opened before activating a tab so that the saved active file can be
                // found among them.
                multiText.openFiles(m_currentFiles);
                if (m_currentFile != null) {
                    multiText.activateTab(m_currentFile);
                }
            }
        }
        // Runs whether or not files were reopened; a null saved directory is passed through
        // unchanged.
        multiText.setCurrentDirectory(m_currentDirectory);
    }
}
