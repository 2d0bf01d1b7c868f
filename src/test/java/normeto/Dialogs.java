package normeto;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Drives modal dialogs from another thread: waits for a showing dialog, then acts on it on the
 * event thread.
 */
public class Dialogs {

    /** Starts a thread that waits for the next showing dialog whose title starts so, and acts on it. */
    public static Thread answer(final String title, final Consumer<Dialog> action) {
        Thread thread = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog && window.isShowing() && ((Dialog)window).getTitle() != null
                            && ((Dialog)window).getTitle().startsWith(title)) {
                        try {
                            // A dialog counts as showing before show has posted its shown event, and a
                            // JOptionPane clears its answer when that event is handled. show holds the
                            // tree lock until it has posted the event, so waiting for the lock queues
                            // the answer behind it.
                            synchronized (window.getTreeLock()) {
                            }
                            SwingUtilities.invokeAndWait(() -> action.accept((Dialog)window));
                        } catch (Exception e) {
                            // a failed answer closes the dialog, so the test fails instead of waiting
                            window.dispose();
                            throw new IllegalStateException(e);
                        }
                        return;
                    }
                }
                sleep(50);
            }
        });
        thread.start();
        return thread;
    }

    /** Answers the next dialog with that title by pressing the button. */
    public static Thread press(String title, String button) {
        return answer(title, dialog -> click(dialog, button));
    }

    /** Closes a dialog as its window's close button does. */
    public static void close(Dialog dialog) {
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    }

    public static void click(Container container, String text) {
        find(container, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container)component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses a menu item as a user does: each menu on the path opens first, so its items are enabled by their checks. */
    public static void choose(JFrame window, String... path) {
        MenuElement menu = window.getJMenuBar();
        for (String text : path) {
            JMenuItem item = null;
            for (MenuElement element : menu.getSubElements()) {
                for (MenuElement child : element instanceof JPopupMenu ? element.getSubElements() : new MenuElement[] {element}) {
                    if (child instanceof JMenuItem && text.equals(((JMenuItem)child).getText())) {
                        item = (JMenuItem)child;
                    }
                }
            }
            if (item instanceof JMenu) {
                ((JMenu)item).setSelected(true);
                ((JMenu)item).setSelected(false);
                menu = item;
            } else {
                item.doClick();
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void join(Thread thread) {
        try {
            thread.join(10000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
