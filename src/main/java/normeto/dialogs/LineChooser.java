package normeto.dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * dialog window for choosing line
 *
 *
 */
public class LineChooser {

    /**
     * Centers the dialog over the parent, but on each axis where that would run past the screen
     * edge it centers on the screen instead. Example: parent 800 wide at x=1000, dialog 300,
     * screen 1280: dx=250, and 250+300+1000=1550 > 1280, so x = 250 + (1280-300)/2 - 250 = 490.
     * With the parent at x=100 the result is x = 350.
     */
    private static void establishBounds(JDialog dialog, Window parent) {
        // get sizes of screen, dialog and parent
        Dimension dsize = dialog.getSize();
        Dimension psize = parent.getSize();
        Dimension ssize = dialog.getToolkit().getScreenSize();
        // delta between dialog and parent
        int dx = Math.max((psize.width - dsize.width)/2, 0);
        int dy = Math.max((psize.height - dsize.height)/2, 0);
        // create bounds.
        int x = dx;
        int y = dy;
        int width = dsize.width;
        int height = dsize.height;
        // check new x coord
        if (x + width + parent.getX() > ssize.width) {
            x += (ssize.width - width)/2 - dx;
        }
        else {
            x += parent.getX();
        }
        // check new y coord
        if (y + height + parent.getY() > ssize.height) {
            y += (ssize.height - height)/2 - dy;
        }
        else {
            y += parent.getY();
        }
        // set bounds
        dialog.setBounds(x, y, width, height);
    }

    /**
     * shows dialog window for choosing line
     *
     * @param frame frame
     * @param comp text component
     */
    public static void showGoToLineDialog(JFrame frame, JTextComponent comp) {
        // An empty text has nothing to go to, so a warning is shown and the dialog is never built.
        if (comp.getDocument().getLength() == 0) {
            JOptionPane.showMessageDialog(frame, "Text is empty", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        LineChooser chooser = new LineChooser();
        LineChooser.GoToLineDialog dialog = chooser.new GoToLineDialog(frame, comp);
        // Must follow construction, because the constructor packs the dialog and this reads the
        // packed size.
        establishBounds(dialog, frame);
        // The dialog is modal, so this call blocks until it is closed.
        dialog.setVisible(true);
    }

    /**
     * Go To Line dialog
     */
    private class GoToLineDialog extends JDialog implements ActionListener {

        private JLabel lLine = new JLabel();
        private JTextField tfLine = new JTextField(20);
        private JButton bOk = new JButton("Ok");
        private JButton bCancel = new JButton("Cancel");
        private JTextComponent textComponent;

        public GoToLineDialog(JFrame parent, JTextComponent comp) {
            super(parent);

            this.textComponent = comp;

            setTitle("Go to line");
            setModal(true);
            setResizable(false);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            getContentPane().add(getMainPanel());

            pack();
        }

        /**
         * obtain main panel
         * 
         * @return panel
         */
        private JPanel getMainPanel() {
            // obtain number of current line
            int n = textComponent.getDocument().getDefaultRootElement().getElementIndex(textComponent.getCaretPosition())+1;
            // obtain number of lines
            int lines = textComponent.getDocument().getDefaultRootElement().getElementCount();
            // set displayed text for line specifier
            String text = "Line number (1 - " + lines + ") :";
            // Example: a 12 line document gives "Line number (1 - 12) :".
            lLine.setText(text);
            lLine.setLabelFor(tfLine);
            lLine.setDisplayedMnemonic(KeyEvent.VK_L);
            // set document for text field that prohibits not number
            tfLine.setDocument(new GoToLineDialog.NumberDocument());
            // set displayed text for text field
            String stringN = "" + n;
            // The document is replaced first; setting the text before the new document would lose
            // it. The caret's 0-based element index plus one gives the 1-based line shown here.
            tfLine.setText(stringN);
            // Select the prefilled number so typing replaces it.
            tfLine.selectAll();
            tfLine.grabFocus();

            JPanel panel = new JPanel();
            panel.setBorder(new EmptyBorder(5, 5, 5, 5));
            panel.setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0; gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 0);
            panel.add(lLine, gbc);
            gbc.gridx = 0; gbc.gridy = 1; gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 5, 0);
            panel.add(tfLine, gbc);
            gbc.gridx = 0; gbc.gridy = 3; gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(0, 0, 0, 0);
            panel.add(getButtonsPanel(), gbc);

            return panel;
        }

        /**
         * obtain button panel
         *
         * @return button panel
         */
        private JPanel getButtonsPanel() {
            bOk.setMnemonic(KeyEvent.VK_O);
            bCancel.setMnemonic(KeyEvent.VK_C);
            bOk.setToolTipText("Go to line");
            bCancel.setToolTipText("Abort go to line dialog");
            // Pressing Enter triggers Ok.
            getRootPane().setDefaultButton(bOk);
            // add listeners for buttons
            bOk.addActionListener(this);
            bCancel.addActionListener(this);

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(Box.createHorizontalGlue());
            panel.add(bOk);
            panel.add(Box.createHorizontalStrut(5));
            panel.add(bCancel);

            return panel;
        }

        // Implements ActionListener interface

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // obtain pressed button
            if (actionEvent.getSource() == bOk || actionEvent.getSource() == bCancel) {
                // if pressed OK
                if (actionEvent.getSource() == bOk) {
                    // obtain number of line
                    int n;
                    // counter of lines
                    int lines = textComponent.getDocument().getDefaultRootElement().getElementCount();
                    // check on valid number specified
                    try {
                        // Only digits can be typed, so this fails only for an empty field or a
                        // number beyond int range, such as "99999999999". On any error the dialog
                        // stays open.
                        n = Integer.parseInt(tfLine.getText());
                    }
                    catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(getOwner(), "Line number is not valid", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // check on the number less than one
                    if (n < 1) {
                        // Only "0" or "00" and the like reach this, since a minus sign cannot be
                        // typed.
                        JOptionPane.showMessageDialog(getOwner(), "Line number is less than one", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // check on the number more than number of  lines in the document
                    if (n > lines) {
                        JOptionPane.showMessageDialog(getOwner(), "Line number is greater than number of  lines in document", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // obtain position of specified line
                    int pos = textComponent.getDocument().getDefaultRootElement().getElement(n - 1).getStartOffset();
                    // go to specified line
                    textComponent.setCaretPosition(pos);
                }
                // hide dialog
                setVisible(false);
                // destruct the dialog
                dispose();
            }
        }

        /**
         * class of documents that prohibits not number
         */
        private class NumberDocument extends PlainDocument {

            /**
             * checks if the text contains only digits
             * 
             * @param string text for checking
             * @return result of checking
             */
            private boolean isNumber(String string) {
                // Accepts only ASCII '0' to '9' (codes 48 to 57). An empty string passes.
                int symbol;
                for (char c : string.toCharArray()) {
                    symbol = c;
                    // if not number
                    if (symbol < 48 || symbol > 57) {
                        // returns false
                        return false;
                    }
                }
                // returns true if only numerical values
                return true;
            }

            // Overrides base methods

            @Override
            public void replace(int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
                // Replacing nothing with nothing is ignored. A null text with a nonzero length
                // still goes through as a plain deletion.
                if (length == 0 && (text == null || text.length() == 0)) {
                    return;
                }
                // if the text is not number
                if (text != null && !isNumber(text)) {
                    // do nothing
                    return;
                }
                // otherwise call base method
                super.replace(offset, length, text, attributes);
            }

            @Override
            public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
                // if empty text or text is not number
                if (text == null || text.length() == 0 || !isNumber(text)) {
                    // do nothing
                    return;
                }
                // otherwise call base method
                super.insertString(offset, text, attributes);
            }
        }
    }
}
