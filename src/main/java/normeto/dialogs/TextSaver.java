/*
 * Asks the user which texts to save, then saves the chosen ones. The static entry point builds a
 * modal SavingConfirmationDialog, centres it on the screen and shows it. Once a button or the
 * close control hides the dialog, the chosen option and the list of editors are read back from it.
 * The dialog is then disposed and the saves run. The list shows one title per editor, built by
 * MultiTextComponent.createTitleForTextComponent in both the model and the cell renderer.
 */
package normeto.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataListener;

import normeto.multitext.MultiTextComponent;
import normeto.text.TextEditor;

/**
 * Holds no state; an instance exists only to create the inner dialog.
 */
public class TextSaver {

    /**
     * Centres the packed dialog on the screen, clamping to 0 when the dialog is larger than the
     * screen. Example: a 1280x1024 screen and a 500x350 dialog give position (390, 337).
     */
    private static void establishBounds(JDialog dialog) {

        Dimension dialogSize = dialog.getSize();
        Dimension screenSize = dialog.getToolkit().getScreenSize();

        int borderX = Math.max((screenSize.width - dialogSize.width) / 2, 0);
        int borderY = Math.max((screenSize.height - dialogSize.height) / 2, 0);

        dialog.setBounds(borderX, borderY, dialogSize.width, dialogSize.height);

    }
    
    /**
     * Returns false when the user cancels, closes the window or a save fails. Returns true after
     * No, or after Save or Save All when every chosen save succeeds.
     */
    public static boolean showSavingConfirmationDialog(JComponent c,
            ArrayList<TextEditor> textsToSave) {

        boolean result = true;

        TextSaver textSaver = new TextSaver();
        SavingConfirmationDialog confirmationDialog = textSaver.
                new SavingConfirmationDialog(textsToSave);
        establishBounds(confirmationDialog);
        // Blocks until a button hides the modal dialog or its window is closed.
        confirmationDialog.setVisible(true);
        // The option and selection are read before dispose. Closing the window leaves option at
        // its initial CANCEL_OPTION and the selection null.
        int option = confirmationDialog.getOption();
        ArrayList<TextEditor> selectedTexts = confirmationDialog.getTexts();
        confirmationDialog.dispose();
        switch (option) {
            case JOptionPane.YES_OPTION:
                // Saves in list order and stops at the first editor whose save returns false, so
                // later editors stay unsaved.
                for (TextEditor t : selectedTexts)
                    if (t.save() == false) {
                        result = false;
                        break;
                    }
                break;
            case JOptionPane.NO_OPTION:
                break;
            case JOptionPane.CANCEL_OPTION:
                result = false;
        }
        
        return result;

    }

    private class SavingConfirmationDialog extends JDialog implements ActionListener {

        /**
         * Shows one title per editor in texts, through listModel and TextsListCellRenderer.
         */
        protected JList lTexts = new JList();

        private JButton bSave = new JButton("Save");
        private JButton bSaveAll = new JButton("Save All");
        private JButton bNo = new JButton("No");
        private JButton bCancel = new JButton("Cancel");

        /**
         * Editors offered for saving, in display order; list row indices map directly into this
         * list.
         */
        private ArrayList<TextEditor> texts = null;
        /**
         * Set only by Save or Save All; null otherwise.
         */
        private ArrayList<TextEditor> selectedTexts = null;
        /**
         * Starts as CANCEL_OPTION, so closing the window counts as cancel.
         */
        protected int option = JOptionPane.CANCEL_OPTION;

        public SavingConfirmationDialog(ArrayList<TextEditor> texts) {

            this.texts = texts;

            setTitle("Saving confirmation");
            setModal(true);
            setResizable(false);
            getRootPane().setDefaultButton(bSave);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            lTexts.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // listModel is a field initializer, so it is already assigned when this constructor
            // body runs, even though it is declared further down.
            lTexts.setModel(listModel);
            Dimension size = new Dimension(400, 300);
            lTexts.setMinimumSize(size);
            lTexts.setMaximumSize(size);
            // Preselecting the first entry lets Save, the default button for Enter, save that text
            // without any click in the list.
            lTexts.setSelectedIndex(0);
            lTexts.setCellRenderer(new TextsListCellRenderer());

            JPanel text = new JPanel();
            text.setBorder(new CompoundBorder(new TitledBorder("Document"),
                    new EmptyBorder(0, 5, 5, 5)));
            text.setLayout(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(lTexts);
            // The list shows this much of itself and scrolls when it is longer.
            scrollPane.setPreferredSize(size);
            text.add(scrollPane, BorderLayout.CENTER);

            bSave.setMnemonic(KeyEvent.VK_S);
            bSaveAll.setMnemonic(KeyEvent.VK_A);
            bNo.setMnemonic(KeyEvent.VK_N);
            bCancel.setMnemonic(KeyEvent.VK_C);
            bSave.addActionListener(this);
            bSaveAll.addActionListener(this);
            bNo.addActionListener(this);
            bCancel.addActionListener(this);
            bSave.setToolTipText("Save selected files");
            bSaveAll.setToolTipText("Save all files");
            bNo.setToolTipText("Do not save files");
            bCancel.setToolTipText("Abort saving confirmation dialog");

            GridBagLayout gbl = new GridBagLayout();
            getContentPane().setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 5;
            gbc.insets = new Insets(5, 5, 5, 0);
            getContentPane().add(text, gbc);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(10, 5, 0, 5);
            getContentPane().add(bSave, gbc);
            gbc.gridy = 1;
            gbc.insets = new Insets(5, 5, 0, 5);
            getContentPane().add(bSaveAll, gbc);
            gbc.gridy = 2;
            gbc.insets = new Insets(5, 5, 0, 5);
            getContentPane().add(bNo, gbc);
            gbc.gridy = 3;
            getContentPane().add(bCancel, gbc);

            pack();

        }

        public int getOption() {
            return option;
        }

        public ArrayList<TextEditor> getTexts() {
            return selectedTexts;
        }
        
        /**
         * Reads texts on every call, so the list shows the contents of that list as they are when
         * it repaints.
         */
        protected ListModel listModel = new ListModel() {

            public void addListDataListener(ListDataListener l) {

            }

            public Object getElementAt(int index) {
                return MultiTextComponent.createTitleForTextComponent(
                        texts.get(index));
            }

            public int getSize() {
                return texts.size();
            }

            public void removeListDataListener(ListDataListener l) {

            }

        };

        /**
         * Save with no selected rows returns without closing, so the dialog waits for a selection
         * or another button.
         */
        public void actionPerformed(ActionEvent event) {

            if (event.getSource() == bSave) {
                int[] indices = lTexts.getSelectedIndices();
                if (indices == null ||indices.length == 0)
                    return;
                selectedTexts = new ArrayList<TextEditor>();
                // getSelectedIndices yields ascending indices, so the selected editors are saved
                // in list order.
                for (int i = 0; i < indices.length; i++)
                    selectedTexts.add(texts.get(indices[i]));
                option = JOptionPane.YES_OPTION;
                setVisible(false);
            } else if (event.getSource() == bSaveAll) {
                // Save All passes on the same list object the caller supplied.
                selectedTexts = texts;
                option = JOptionPane.YES_OPTION;
                setVisible(false);
            } else if (event.getSource() == bNo) {
                option = JOptionPane.NO_OPTION;
                setVisible(false);
            }
            if (event.getSource() == bCancel) {
                option = JOptionPane.CANCEL_OPTION;
                setVisible(false);
            }

        }

        /* List cell renderer for lTexts. */
        protected class TextsListCellRenderer extends JLabel implements
                ListCellRenderer {

            /**
             * A JLabel is not opaque by default; without this the selection background would not
             * be painted.
             */
            public TextsListCellRenderer() {
                setOpaque(true);
            }

            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {

                // The text and tooltip come from texts by index rather than from value, giving the
                // same title the model returns.
                setText(MultiTextComponent.createTitleForTextComponent(
                        texts.get(index)));
                File file = texts.get(index).getFile();
                // Editors without a file get a fixed tooltip instead of a path.
                if (file != null)
                    setToolTipText(file.getAbsolutePath());
                else
                    setToolTipText("The text is without the file");

                if (isSelected == true) {
                    setForeground(list.getSelectionForeground());
                    setBackground(list.getSelectionBackground());
                } else {
                    setForeground(list.getForeground());
                    setBackground(list.getBackground());
                }

                return this;

            }

        }

    }

}
