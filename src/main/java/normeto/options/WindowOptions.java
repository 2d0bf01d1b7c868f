/*
 * Captures a TextEditorWindow's settings and the global auto spelling mode as a serializable
 * snapshot, then restores it in two phases. buildProperties copies the values from a live window.
 * establishDefaults must run before the window and its text components exist, because it writes
 * the spelling mode and the saved size into statics. establishProperties then applies the
 * remaining values to the built window and places it. read and write move a sequence of
 * Serializable objects to and from a file, in the same order.
 */
package normeto.options;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import normeto.TextEditorWindow;
import normeto.dialogs.SpellingOptionsChooser;

/**
 * The window's own settings. The size and the spelling mode are established before the window and
 * its text components are built, the rest on the built window.
 */
public class WindowOptions implements Serializable {

    private boolean isConfirmExit = true;
    private boolean isSaveWindowSize = true;
    private boolean isToolBarVisible = true;
    /**
     * A fresh snapshot centers the window until buildProperties overwrites this.
     */
    private int typeOfWindowLocation = TextEditorWindow.CENTER_WINDOW_ON_SCREEN;
    /**
     * Stays null until buildProperties runs; while null, neither the size nor the position is
     * restored.
     */
    private Rectangle bounds = null;
    private String lookAndFeel = null;
    private boolean isAutoSpellingMode = false;

    public void buildProperties(final TextEditorWindow window) {
        this.isConfirmExit = window.isConfirmExit();
        this.isSaveWindowSize = window.isSaveWindowSize();
        this.isToolBarVisible = window.isToolBarVisible();
        this.typeOfWindowLocation = window.getTypeOfWindowLocation();
        // getBounds holds both the position, used by establishProperties, and the size, used by
        // establishDefaults.
        this.bounds = window.getBounds();
        this.lookAndFeel = window.getLookAndFeel();
        this.isAutoSpellingMode = SpellingOptionsChooser.isAutoSpellingMode();
    }

    /** The saved size becomes the default size of the next window. */
    public void establishDefaults() {
        SpellingOptionsChooser.setAutoSpellingMode(isAutoSpellingMode);
        // The size is copied only when saving it was enabled and bounds exist; otherwise the
        // default width and height keep their values.
        if (isSaveWindowSize && bounds != null) {
            TextEditorWindow.DEFAULT_WINDOW_WIDTH = bounds.width;
            TextEditorWindow.DEFAULT_WINDOW_HEIGHT = bounds.height;
        }
    }

    public void establishProperties(final TextEditorWindow window) {
        window.setConfirmingExit(isConfirmExit);
        window.setSavingWindowSize(isSaveWindowSize);
        window.setToolBarVisible(isToolBarVisible);
        window.setTypeOfWindowLocation(typeOfWindowLocation);
        window.setLookAndFeel(lookAndFeel);
        // SAVE with bounds moves the window to the saved x and y. SAVE without bounds falls
        // through to centering. RANDOMIZE randomizes, and any other value centers.
        if (typeOfWindowLocation == TextEditorWindow.SAVE_WINDOW_LOCATION && bounds != null) {
            window.setLocation(bounds.x, bounds.y);
        } else if (typeOfWindowLocation == TextEditorWindow.RANDOMIZE_WINDOW_LOCATION) {
            window.randomizeWindowLocation();
        } else {
            window.centerWindowOnScreen();
        }
    }

    /**
     * Reads the options written by write, in their order; null when the file is missing or
     * unreadable.
     */
    public static Object[] read(final File file, final int count) {
        // A missing path or a directory returns null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // count must not exceed the number of objects written: reading past the end throws
            // EOFException, an IOException, so the whole read returns null.
            Object[] options = new Object[count];
            for (int i = 0; i < count; i++) {
                options[i] = in.readObject();
            }
            return options;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void write(final File file, final Serializable... options) {
        // FileOutputStream truncates an existing file. A failure is printed and not thrown, so the
        // caller cannot tell that nothing was saved.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            for (Serializable option : options) {
                out.writeObject(option);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
