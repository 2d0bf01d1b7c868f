package normeto.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import normeto.multitext.EditorAdapterFactory;
import normeto.multitext.EditorType;
import normeto.multitext.MultiTextComponent;

/**
 * Chooses the type of an editor: a menu of new editors, and a dialog for changing the current
 * editor's type.
 */
public class EditorChooser {

    private EditorChooser() {
    }

    /**
     * A "New" menu with one item per editor type; each opens a new editor of its type.
     */
    public static JMenu createEditorMenu(final MultiTextComponent multiTextComponent) {
        JMenu menu = new JMenu("New");
        for (final EditorType editorType : EditorType.values()) {
            JMenuItem item = new JMenuItem(editorType.getName());
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    multiTextComponent.newEditor(EditorAdapterFactory.createTextEditorAdapterForEditorType(editorType));
                }
            });
            menu.add(item);
        }
        return menu;
    }

    /**
     * Asks for an editor type; returns it, or null on Cancel.
     */
    public static EditorType showChangeEditorDialog() {
        EditorType[] types = EditorType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].getName();
        }
        Object name = JOptionPane.showInputDialog(null, "Editor type", "Change editor",
                JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        for (int i = 0; i < types.length; i++) {
            if (names[i].equals(name)) {
                return types[i];
            }
        }
        return null;
    }
}
