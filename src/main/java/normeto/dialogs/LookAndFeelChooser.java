package normeto.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import normeto.TextEditorWindow;

/**
 * menu for choosing look and feel
 *
 */
public class LookAndFeelChooser {

    /* menu */
    private JMenu menu;

    /* group of buttons */
    private ButtonGroup buttonGroup;

    /* list of menu items */
    private ArrayList<LookAndFeelMenuItem> menuItems;

    /* owner */
    private TextEditorWindow owner;

    /* private constructor */
    private LookAndFeelChooser(TextEditorWindow owner) {
        // The menuListener field is declared below, but field initializers run before this body,
        // so it is already set.
        this.owner = owner;

        // create menu
        menu = new JMenu("Look And Feel");
        menu.addMenuListener(menuListener);

        // create group and menu items
        buttonGroup = new ButtonGroup();
        menuItems = new ArrayList<>();
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            LookAndFeelMenuItem item = new LookAndFeelMenuItem(info.getName(), info.getClassName());
            buttonGroup.add(item);
            menuItems.add(item);
            // Preselect the item whose class name matches the active look and feel.
            if (info.getClassName().equals(UIManager.getLookAndFeel().getClass().getCanonicalName())) {
                // The button group keeps at most one item selected.
                buttonGroup.setSelected(item.getModel(), true);
            }
            menu.add(item);
        }
    }

    /**
     * creates menu for choosing look and feel
     * 
     * @param owner window whose look and feel is changed
     * @return created menu
     */
    public static JMenu createLookAndFeelMenu(TextEditorWindow owner) {
        LookAndFeelChooser chooser = new LookAndFeelChooser(owner);
        return chooser.menu;
    }

    /* listener for menu */
    private MenuListener menuListener = new MenuListener() {

        @Override
        public void menuSelected(MenuEvent menuEvent) {
            // select item according to current look and feel
            for (LookAndFeelMenuItem item : menuItems) {
                // Resynced every time the menu opens, in case the look and feel was changed
                // elsewhere.
                if (item.getClassName().equals(UIManager.getLookAndFeel().getClass().getCanonicalName())) {
                    buttonGroup.setSelected(item.getModel(), true);
                }
            }
        }

        @Override
        public void menuDeselected(MenuEvent menuEvent) {
        }

        @Override
        public void menuCanceled(MenuEvent menuEvent) {
        }
    };

    /**
     * menu item for choosing look and feel. This item holds class name of look and feel
     */
    public class LookAndFeelMenuItem extends JRadioButtonMenuItem implements ActionListener {

        /* class name of look and feel */
        private String className;

        public LookAndFeelMenuItem(String text, String className) {
            super(text);
            this.className = className;
            addActionListener(this);
        }

        public String getClassName() {
            return className;
        }

        // Implements ActionListener interface

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // The item holds only the class name. The switch itself is left to the owner window.
            owner.setLookAndFeel(className);
        }
    }
}
