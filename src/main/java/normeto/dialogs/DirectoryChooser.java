package normeto.dialogs;

import java.awt.Container;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Asks for a directory.
 */
public class DirectoryChooser {

    private DirectoryChooser() {
    }

    /**
     * Shows a directory chooser starting at the current directory; returns the chosen directory,
     * or null on Cancel.
     */
    public static File showDirectoryDialog(Container parent, File currentDirectory) {
        JFileChooser chooser = new JFileChooser(currentDirectory);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle("Open directory");
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }
}
