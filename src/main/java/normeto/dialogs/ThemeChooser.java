/*
 * BUILDS A "THEME" MENU OF SEVEN MUTUALLY EXCLUSIVE RADIO ITEMS THAT READS AND WRITES THE THEME
 * FILE NAME HELD BY A MULTITEXTCOMPONENT'S OPTIONS. CREATETHEMEMENU RUNS THE PRIVATE CONSTRUCTOR,
 * WHICH WIRES THE MENU, MNEMONICS, BUTTON GROUP AND ACTION LISTENERS, AND RETURNS ONLY THE MENU.
 * CLICKING AN ITEM PASSES THAT ITEM'S RESOURCE PATH TO SETTHEME. OPENING THE MENU DOES THE
 * REVERSE, MATCHING THE CURRENT FILE NAME AGAINST THE SAME SEVEN PATHS TO MARK THE ACTIVE ITEM.
 */
package normeto.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import normeto.multitext.MultiTextComponent;

public class ThemeChooser {

    private JMenu menu = new JMenu("Theme");
    private JRadioButtonMenuItem miDefault = new JRadioButtonMenuItem("Default");
    private JRadioButtonMenuItem miBlack = new JRadioButtonMenuItem("Black");
    private JRadioButtonMenuItem miBlueprint = new JRadioButtonMenuItem("Blueprint");
    private JRadioButtonMenuItem miDark = new JRadioButtonMenuItem("Dark");
    private JRadioButtonMenuItem miEclipse = new JRadioButtonMenuItem("Eclipse");
    private JRadioButtonMenuItem miIdea = new JRadioButtonMenuItem("IDEA");
    private JRadioButtonMenuItem miVS = new JRadioButtonMenuItem("Visual Studio");
    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * SET ONCE IN THE CONSTRUCTOR; BOTH LISTENERS READ IT, SO EVERY ITEM ACTS ON THIS ONE
     * COMPONENT'S OPTIONS.
     */
    private MultiTextComponent multiTextComponent;

    /**
     * KEEPS THE MARKED ITEM IN STEP WITH THE THEME EACH TIME THE MENU OPENS, SO A THEME CHANGED
     * ELSEWHERE IS SHOWN CORRECTLY. ONLY MENUSELECTED DOES ANY WORK.
     */
    private MenuListener menuListener = new MenuListener () {

        @Override
        public void menuCanceled(MenuEvent menuEvent) {
        }

        @Override
        public void menuDeselected(MenuEvent menuEvent) {
        }

        @Override
        public void menuSelected(MenuEvent menuEvent) {

            // A NAME MATCHING NONE OF THE SEVEN PATHS FALLS THROUGH EVERY BRANCH, AND THE GROUP
            // KEEPS WHATEVER ITEM WAS MARKED BEFORE.
            String theme = multiTextComponent.getMultiTextOptions().getThemeFileName();

            // THESE STRINGS MUST BE CHARACTER FOR CHARACTER THE SAME AS THE ONES PASSED TO
            // SETTHEME BELOW; IF ONE PAIR DIFFERS, THAT THEME IS NEVER MARKED WHEN THE MENU OPENS.
            if (theme.equals("normeto/assets/default.xml")) {

                buttonGroup.setSelected(miDefault.getModel(), true);

            } else if (theme.equals("normeto/assets/blueprint.xml")) {

                buttonGroup.setSelected(miBlueprint.getModel(), true);

            } else if (theme.equals("normeto/assets/black.xml")) {

                buttonGroup.setSelected(miBlack.getModel(), true);

            } else if (theme.equals("normeto/assets/dark.xml")) {

                buttonGroup.setSelected(miDark.getModel(), true);

            } else if (theme.equals("normeto/assets/eclipse.xml")) {

                buttonGroup.setSelected(miEclipse.getModel(), true);

            } else if (theme.equals("normeto/assets/idea.xml")) {

                buttonGroup.setSelected(miIdea.getModel(), true);

            } else if (theme.equals("normeto/assets/vs.xml")) {

                buttonGroup.setSelected(miVS.getModel(), true);

            }

        }

    };


    private ActionListener listener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {

            // THE SOURCE IS COMPARED BY IDENTITY AGAINST THE ITEM FIELDS; ONE SHARED LISTENER
            // SERVES ALL SEVEN ITEMS, AND AN EVENT FROM ANY OTHER SOURCE DOES NOTHING.
            if (e.getSource() == miDefault) {

                multiTextComponent.getMultiTextOptions().setTheme("normeto/assets/default.xml");

            } else if (e.getSource() == miBlack) {

                multiTextComponent.getMultiTextOptions().setTheme("normeto/assets/black.xml");

            } else if (e.getSource() == miBlueprint) {

                multiTextComponent.getMultiTextOptions().setTheme("normeto/assets/blueprint.xml");

            } else if (e.getSource() == miDark) {

                multiTextComponent.getMultiTextOptions().setTheme("normeto/assets/dark.xml");

            } else if (e.getSource() == miEclipse) {

                multiTextComponent.getMultiTextOptions().setTheme("normeto/assets/eclipse.xml");

            } else if (e.getSource() == miIdea) {

                multiTextComponent.getMultiTextOptions().setTheme("normeto/assets/idea.xml");

            } else if (e.getSource() == miVS) {

                multiTextComponent.getMultiTextOptions().setTheme("normeto/assets/vs.xml");

            }

        }

    };


    /**
     * PRIVATE, SO CREATETHEMEMENU IS THE ONLY WAY IN. THE MENU LISTENER IS REGISTERED FIRST, BUT
     * IT ONLY FIRES LATER, WHEN THE MENU OPENS.
     */
    private ThemeChooser(MultiTextComponent multiTextComponent) {

        this.multiTextComponent = multiTextComponent;

        menu.addMenuListener(menuListener);
        buildMenu();
        buildMnemonics();
        buildButtonGroup();
        buildActions();

    }

    private void buildMenu() {

        menu.add(miDefault);
        menu.add(miBlack);
        menu.add(miBlueprint);
        menu.add(miDark);
        menu.add(miEclipse);
        menu.add(miIdea);
        menu.add(miVS);

    }

    private void buildMnemonics() {

        miDefault.setMnemonic(KeyEvent.VK_D);
        // D ALREADY BELONGS TO DEFAULT, SO BLACK TAKES A AND DARK TAKES R.
        miBlack.setMnemonic(KeyEvent.VK_A);
        miBlueprint.setMnemonic(KeyEvent.VK_B);
        miDark.setMnemonic(KeyEvent.VK_R);
        miEclipse.setMnemonic(KeyEvent.VK_E);
        miIdea.setMnemonic(KeyEvent.VK_I);
        miVS.setMnemonic(KeyEvent.VK_V);

    }

    private void buildButtonGroup() {

        buttonGroup.add(miDefault);
        buttonGroup.add(miBlack);
        buttonGroup.add(miBlueprint);
        buttonGroup.add(miDark);
        buttonGroup.add(miEclipse);
        buttonGroup.add(miIdea);
        buttonGroup.add(miVS);

        // DEFAULT IS MARKED UNTIL THE MENU FIRST OPENS AND MENUSELECTED SHOWS THE REAL THEME.
        buttonGroup.setSelected(miDefault.getModel(), true);

    }

    private void buildActions() {

        miDefault.addActionListener(listener);
        miBlack.addActionListener(listener);
        miBlueprint.addActionListener(listener);
        miDark.addActionListener(listener);
        miEclipse.addActionListener(listener);
        miIdea.addActionListener(listener);
        miVS.addActionListener(listener);

    }

    public static JMenu createThemeMenu(MultiTextComponent multiTextComponent) {

        // THE THEMECHOOSER INSTANCE ITSELF IS NOT KEPT BY THE CALLER; IT STAYS REACHABLE THROUGH
        // THE LISTENERS REGISTERED ON THE RETURNED MENU AND ITS ITEMS.
        return new ThemeChooser(multiTextComponent).menu;

    }

}
