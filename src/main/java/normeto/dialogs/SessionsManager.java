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
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataListener;

import normeto.multitext.MultiTextComponent;
import normeto.multitext.Session;

/**
 * dialog for sessions managing
 *
 */
public class SessionsManager {

    /**
     * establishes bounds for dialog
     *
     * @param dialog for bounds establishing
     */
    private static void establishBounds(JDialog dialog) {
        // get sizes of screen and dialog
        Dimension dsize = dialog.getSize();
        // Centers the dialog on the screen, clamped at 0 when the dialog is larger than the
        // screen.
        Dimension ssize = dialog.getToolkit().getScreenSize();
        // delta between dialog and screen
        int dx = Math.max((ssize.width - dsize.width) / 2, 0);
        int dy = Math.max((ssize.height - dsize.height) / 2, 0);
        // create bounds.
        int x = 0 + dx;
        int y = 0 + dy;
        int width = dsize.width;
        int height = dsize.height;
        // set bounds
        dialog.setBounds(x, y, width, height);
    }

    /**
     * shows dialog for sessions managing
     *
     * @param multiTextComponent multiTextComponent instance
     */
    public static void showSessionManagingDialog(MultiTextComponent multiTextComponent) {
        SessionsManager sesMan = new SessionsManager();
        SessionsManagingDialog dialog = sesMan.new SessionsManagingDialog(multiTextComponent);
        // The constructor packs, so the size read here is final.
        establishBounds(dialog);
        // Modal: blocks until the dialog is closed.
        dialog.setVisible(true);
    }

    /**
     * dialog for sessions managing
     */
    private class SessionsManagingDialog extends JDialog implements ActionListener {

        protected JList lSessions = new JList();
        private JButton bOpen = new JButton("Open");
        private JButton bRename = new JButton("Rename");
        private JButton bDelete = new JButton("Delete");
        private JButton bCancel = new JButton("Cancel");
        private int currentIndex = 0;
        private MultiTextComponent multiTextComponent = null;
        private ArrayList<Session> sessions = null;
        protected int option = JOptionPane.CANCEL_OPTION;

        /**
         * The model reads the session list directly and ignores listeners, so the list never hears
         * of changes. After a rename or delete it is refreshed by hand.
         */
        protected ListModel listModel = new ListModel() {
            /**
             * adds listener
             *
             * @param listener listener
             */
            @Override
            public void addListDataListener(ListDataListener listener) {
            }

            /**
             * gets element of the list
             *
             * @param index of element
             * @return element
             */
            @Override
            public Object getElementAt(int index) {
                return sessions.get(index).getName();
            }

            /**
             * gets size of the list
             *
             * @return size of the list
             */
            @Override
            public int getSize() {
                return sessions.size();
            }

            /**
             * removes listener
             *
             * @param listener listener
             */
            @Override
            public void removeListDataListener(ListDataListener listener) {
            }
        };

        /**
         * sets current index
         */
        private void setCurrentIndex() {
            // Matching uses equals. If the current session is not in the list, currentIndex stays
            // 0 and the first entry is selected.
            Session currentSession = multiTextComponent.getCurrentSession();
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).equals(currentSession)) {
                    currentIndex = i;
                    break;
                }
            }
        }

        /**
         * constructor
         *
         * @param multiTextComponent multiTextComponent instance
         */
        public SessionsManagingDialog(MultiTextComponent multiTextComponent) {
            // setup own fields
            this.setTitle("Sessions manager");
            this.setModal(true);
            this.setResizable(false);
            // Pressing Enter opens the selected session.
            this.getRootPane().setDefaultButton(bOpen);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            // set multiTextComponent and sessions list
            this.multiTextComponent = multiTextComponent;
            sessions = multiTextComponent.getSessions();

            // set current index
            setCurrentIndex();

            // setup list of texts
            lSessions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            lSessions.setModel(listModel);
            // The list area stays 400x300 whatever the number of sessions.
            Dimension size = new Dimension(400, 300);
            lSessions.setMinimumSize(size);
            lSessions.setMaximumSize(size);
            lSessions.setSelectedIndex(currentIndex);
            lSessions.setCellRenderer(new TextsListCellRenderer());

            // setup panel for list
            JPanel listPanel = new JPanel();
            listPanel.setBorder(new CompoundBorder(
                    new TitledBorder("Editor"),
                    new EmptyBorder(0, 5, 5, 5)));
            listPanel.setLayout(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(lSessions);
            // The list shows this much of itself and scrolls when it is longer.
            scrollPane.setPreferredSize(size);
            listPanel.add(scrollPane, BorderLayout.CENTER);

            // setup buttons
            bOpen.setMnemonic(KeyEvent.VK_O);
            bRename.setMnemonic(KeyEvent.VK_R);
            bDelete.setMnemonic(KeyEvent.VK_D);
            bCancel.setMnemonic(KeyEvent.VK_C);
            bOpen.addActionListener(this);
            bRename.addActionListener(this);
            bDelete.addActionListener(this);
            bCancel.addActionListener(this);
            bOpen.setToolTipText("Open the selected session");
            bRename.setToolTipText("Rename the selected session");
            bDelete.setToolTipText("Delete the selected session");
            bCancel.setToolTipText("Abort sessions managing dialog");

            // setup GUI elements with GridBagLayout
            GridBagLayout gbl = new GridBagLayout();
            this.getContentPane().setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            // The list spans five rows of column 0, and the buttons stack beside it in column 1.
            gbc.gridheight = 5;
            gbc.insets = new Insets(5, 5, 5, 0);
            this.getContentPane().add(listPanel, gbc);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            // Set after the list is added, so only the buttons are stretched to a common width.
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(10, 5, 0, 5);
            this.getContentPane().add(bOpen, gbc);
            gbc.gridy = 1;
            gbc.insets = new Insets(5, 5, 0, 5);
            this.getContentPane().add(bRename, gbc);
            gbc.gridy = 2;
            gbc.insets = new Insets(5, 5, 0, 5);
            this.getContentPane().add(bDelete, gbc);
            gbc.gridy = 3;
            this.getContentPane().add(bCancel, gbc);

            // pack all
            this.pack();
        }

        public int getOption() {
            return option;
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // pressed "open" button
            if (actionEvent.getSource() == bOpen) {
                // get index of selected session and obtain the session
                int index = lSessions.getSelectedIndex();
                if (index == -1) {
                    return;
                }
                // Uses the list selection index directly as an index into sessions.
                Session session = sessions.get(index);
                // open the session
                multiTextComponent.openSession(session);
                // close dialog
                setVisible(false);
                dispose();
            } else if (actionEvent.getSource() == bRename) {
                // get index of selected session and obtain the session
                int index = lSessions.getSelectedIndex();
                if (index == -1) {
                    return;
                }
                Session session = sessions.get(index);

                // create pane for input
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.add(new JLabel("Enter the name of session"));
                panel.add(Box.createVerticalStrut(5));
                JTextField textField = new JTextField(20);
                textField.setText(session.getName());
                panel.add(textField);
                // create dialog using the pane
                int res = JOptionPane.showConfirmDialog(this, panel, "Session name",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // if the dialog was not confirmed
                if (res != JOptionPane.YES_OPTION) {
                    return;
                }
                // if input is empty or there is no input
                if (textField.getText() == null || textField.getText().equals("")) {
                    return;
                }
                // rename the session
                session.setName(textField.getText());
                // revalidate the list
                lSessions.revalidate();
                // Forces the list to reread the model, since the model never fires change events.
                lSessions.repaint();
                lSessions.updateUI();
            } else if (actionEvent.getSource() == bDelete) {
                // get index of selected session and obtain the session
                int index = lSessions.getSelectedIndex();
                if (index == -1) {
                    return;
                }
                Session session = sessions.get(index);
                // if the session is current
                if (session.equals(multiTextComponent.getCurrentSession())) {
                    // create new session
                    multiTextComponent.setCurrentSession(new Session());
                }
                // delete it
                sessions.remove(session);
                // if no sessions left
                if (sessions.size() == 0) {
                    // close dialog
                    setVisible(false);
                    dispose();
                } else {
                    // the row after the deleted one, or the new last row, is selected
                    lSessions.setSelectedIndex(Math.min(index, sessions.size() - 1));
                    // update list
                    lSessions.revalidate();
                    lSessions.repaint();
                    lSessions.updateUI();
                }
            }

            // if cancel button pressed
            if (actionEvent.getSource() == bCancel) {
                // close dialog
                setVisible(false);
                // Kept outside the chain above. It only matches the Cancel button.
                dispose();
            }
        }

        /**
         * Renderer for list of texts
         */
        protected class TextsListCellRenderer extends JLabel implements ListCellRenderer {

            public TextsListCellRenderer() {
                // JLabel is not opaque by default, and without this the selection background would
                // not paint.
                setOpaque(true);
            }

            /**
             * Gets component as ListCellRendererComponent
             *
             * @param list list
             * @param value value
             * @param index index
             * @param isSelected selection
             * @param cellHasFocus focus
             * @return this label
             */
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // set text
                setText(sessions.get(index).getName());
                // if selected element is current
                if (sessions.get(index).equals(multiTextComponent.getCurrentSession())) {
                    // The tooltip marks the current session, compared with equals.
                    setToolTipText("The session is current");
                } else {
                    setToolTipText(null);
                }
                // if selected
                if (isSelected) {
                    // Colours follow the list's own selection colours, so the look and feel stays
                    // consistent.
                    setForeground(list.getSelectionForeground());
                    setBackground(list.getSelectionBackground());

                } // if not selected
                else {
                    setForeground(list.getForeground());
                    setBackground(list.getBackground());
                }
                return this;
            }
        }
    }
}
