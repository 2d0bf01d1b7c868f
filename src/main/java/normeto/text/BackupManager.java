/*
 * Each manager gets its own random id at construction and writes backups to
 * "backups/backup<id>.dat", relative to the working directory. isBackupPerformed works as a
 * pending flag: persistBackup clears it, and the next timer tick then writes one backup and sets
 * it again. When a write fails, the flag stays clear and later ticks retry. Each record is, in
 * order, the id, the text component's class name, the loaded file's absolute path or "noname", a
 * Date, and then either the text as a String (syntax components) or the Swing Document object. A
 * reader must follow the same order.
 */
package normeto.text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Random;

import javax.swing.Timer;

import normeto.text.components.syntax.SyntaxTextComponent;

/**
 * Backup manager persists the text component document contents. A timer
 * periodically checks whether a new backup is pending and, if backup is
 * enabled, writes the document to the backup file.
 */
public class BackupManager {
    public static final String BACKUPS_DIRECTORY = "backups";
    public static final String BACKUP_FILE_EXTENSION = "dat";
    public static final String NONAME_FILE = "noname";

    private TextEditor textEditor = null;
    /**
     * Random value from Math.abs(nextLong()); it names the backup file and is also the first value
     * written into it.
     */
    private long id = 0;
    private boolean isEnabled = false; // backup should be turned on manually
    /**
     * True once the current content has been written; cleared by persistBackup to request the next
     * write.
     */
    private boolean isBackupPerformed = false;
    private Timer timer = null;
    private File backupsDir = null;

    private ActionListener timerListener = new ActionListener() {
        @Override
        public synchronized void actionPerformed(final ActionEvent actionEvent) {
            if (!isBackupPerformed) {
                persistDocument();
            }
        }
    };

    public BackupManager(final TextEditor textEditor) {
        super();
        this.textEditor = textEditor;
        this.id = Math.abs(new Random().nextLong());
        this.backupsDir = new File(BACKUPS_DIRECTORY);
        if (!this.backupsDir.exists()) {
            this.backupsDir.mkdir();
        }
        // Fires every 1200 ms from construction on, until backup is turned off. While backup is
        // disabled, persistDocument returns at once.
        this.timer = new Timer(1200, timerListener);
        this.timer.start();
    }

    public long getId() {
        return id;
    }

    private synchronized void persistDocument() {
        if (!isEnabled) return;
        if (!this.backupsDir.exists()) {
            this.backupsDir.mkdir();
        }
        ObjectOutputStream stream = null;
        try {
            stream = new ObjectOutputStream(new FileOutputStream(getBackupFile()));
            stream.writeLong(this.id);
            // The class name tells a reader which of the two content forms follows the date.
            stream.writeObject(this.textEditor.getTextComponent().getClass().getCanonicalName());
            if (this.textEditor.isFileLoaded()) {
                stream.writeObject(this.textEditor.getFile().getAbsolutePath());
            } else {
                stream.writeObject(NONAME_FILE);
            }
            stream.writeObject(new Date());
            // Syntax components are saved as plain text; any other component has its Document
            // serialized as an object.
            if (this.textEditor.getTextComponent() instanceof SyntaxTextComponent) {
                stream.writeObject(this.textEditor.getTextComponent().getText());
            } else {
                stream.writeObject(this.textEditor.getTextComponent().getDocument());
            }
            // Reached only when every write succeeded; an exception skips it, leaving the flag
            // false so the next tick retries.
            this.isBackupPerformed = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Call after the content changes; nothing is written here, only on the next timer tick while
     * enabled.
     */
    public synchronized void persistBackup() {
        this.isBackupPerformed = false; // update backup flag
    }

    public synchronized void setEnabled(final boolean state) {
        this.isEnabled = state;
        if (state) {
            this.timer.start();
            // Marks a backup as pending so one is written on the next tick after enabling.
            this.persistBackup();
        } else {
            // Disabling stops the timer and deletes this editor's backup file.
            this.timer.stop();
            this.getBackupFile().delete();
        }
    }

    public synchronized boolean isEnabled() {
        return this.isEnabled;
    }

    private File getBackupFile() {
        // For example, id 42 gives "backups/backup42.dat".
        return new File(BACKUPS_DIRECTORY + "/backup" + Long.toString(this.id) + "." + BACKUP_FILE_EXTENSION);
    }

    public synchronized void turnOn() {
        this.setEnabled(true);
    }

    public synchronized void turnOff() {
        this.setEnabled(false);
    }
}
