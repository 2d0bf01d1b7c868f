package normeto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import normeto.text.TextEditor;
import normeto.text.components.plain.PlainTextArea;

/**
 * dialog window for displaying payment information
 *
 *
 */
public class PaymentChooser {

    /**
     * establishes bounds for dialog
     *
     * @param dialog for bounds establishing
     */
    private static void establishBounds(JDialog dialog) {
        // get sizes of screen and dialog
        Dimension dsize = dialog.getSize();
        // Centers the dialog on the screen. Example: a 1280x800 screen and a 650x400 dialog give
        // (315, 200). Clamped at 0 when the dialog is larger than the screen.
        Dimension ssize = dialog.getToolkit().getScreenSize();
        // delta between dialog and screen
        int dx = Math.max((ssize.width - dsize.width)/2, 0);
        int dy = Math.max((ssize.height - dsize.height)/2, 0);
        // create bounds.
        int x = 0 + dx;
        int y = 0 + dy;
        int width = dsize.width;
        int height = dsize.height;
        // set bounds
        dialog.setBounds(x, y, width, height);
    }

    /**
     * shows dialog window with payment information
     *
     * @param frame frame
     * @param file payment file
     */
    public static void showPaymentDialog(JFrame frame, File file) {
        // No reference is kept. The dialog shows itself from its constructor and is disposed on
        // close.
        PaymentChooser chooser = new PaymentChooser();
        chooser.new PaymentDialog(frame, file);
    }

    /**
     * Payment dialog
     */
    private class PaymentDialog extends JDialog {

        /* width of the dialog */
        private int WIDTH = 650;
        /* height of the dialog */
        private int HEIGHT = 400;

        /* text component for displaying payment information */
        private PlainTextArea textComponent;

        /* text editor */
        private TextEditor textEditor;

        /* scroll pane */
        private JScrollPane scrollPane;

        /* print and close buttons */
        private JButton bPrint = new JButton("Print...");
        private JButton bClose = new JButton("Close");

        /**
         * obtain buttons panel
         *
         * @return panel of buttons
         */
        private JPanel getButtonsPanel() {
            bPrint.setMnemonic(KeyEvent.VK_P);
            bClose.setMnemonic(KeyEvent.VK_C);

            bPrint.setToolTipText("Print the payment information");
            bClose.setToolTipText("Abort payment chooser dialog");

            // add an action listener for the print button
            bPrint.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    try {
                        // A print failure is reported in a message box and the dialog stays open.
                        textComponent.print();
                    }
                    // if printing failed
                    catch (PrinterException e) {
                        // display error message
                        JOptionPane.showMessageDialog(getOwner(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

            // add an action listener for the close button
            bClose.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // close dialog
                    setVisible(false);
                    // Disposing releases the window, which is also what closing it from the title
                    // bar does.
                    dispose();
                }
            });

            JPanel buttonsPanel = new JPanel();
            buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
            buttonsPanel.add(Box.createHorizontalGlue());
            buttonsPanel.add(bPrint);
            buttonsPanel.add(Box.createHorizontalStrut(5));
            buttonsPanel.add(bClose);
            buttonsPanel.add(Box.createHorizontalGlue());

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(Box.createVerticalStrut(5));
            panel.add(buttonsPanel);
            panel.add(Box.createVerticalStrut(5));

            return panel;
        }

        public PaymentDialog(JFrame parent, File file) {
            super(parent);

            setTitle("Payment");
            // Fixed starting size. The dialog is never packed, so this size is what
            // establishBounds centers.
            setSize(WIDTH, HEIGHT);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // Not modal, so the payment text can stay open beside the editor.
            setModal(false);
            setAlwaysOnTop(false);
            setResizable(true);
            // Must follow setSize, since it reads the current size.
            establishBounds(this);

            // create text component
            textComponent = new PlainTextArea();
            textComponent.setMargin(new Insets(20, 20, 20, 20));
            Font f = new Font("Monospaced", Font.BOLD, 14);
            textComponent.setFont(f);

            //create scroll pane
            scrollPane = new JScrollPane();
            scrollPane.getViewport().setView(textComponent);

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(scrollPane, BorderLayout.CENTER);
            getContentPane().add(getButtonsPanel(), BorderLayout.SOUTH);

            // create text editor for payment file
            textEditor = new TextEditor(textComponent);
            // open file
            if (textEditor.open(file) == true) {
                // Opening replaces the document, which leaves read-only mode, so it is set after.
                textComponent.setEditable(false);
                setVisible(true);
            }
        }
    }
}
