/*
 * Shows a modal dialog that edits tab size, margin, line wrap, wrap style and auto indent for
 * either a single plain text area or a multi-text component. Each static entry point creates an
 * outer instance so it can build one of two inner dialog subclasses. It then places the dialog
 * against the frame with establishBounds and shows it, which blocks until the dialog is hidden.
 * The shared base dialog lays out the fields and buttons, and each subclass copies the current
 * values into those fields in initialize. On Ok the base validates the fields, then the subclass
 * writes them back in establishValues and repaints.
 */
package normeto.dialogs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import normeto.multitext.MultiTextComponent;
import normeto.multitext.MultiTextOptions;
import normeto.text.components.plain.PlainTextArea;

/**
 * Holds no state; an instance exists only as the enclosing object needed to create its non-static
 * inner dialog classes.
 */
public class TextOptionsChooser {
    
    /**
     * Places the packed dialog centred over relativeWindow. On any axis where that position would
     * run past the screen edge, it centres the dialog on the screen instead. The dialog's size
     * must already be set by pack before this is called, because it is read here and kept
     * unchanged.
     */
    private static void establishBounds(JDialog dialog, Window relativeWindow) {

        Dimension dialogSize = dialog.getSize();
        Dimension relativeWindowSize = relativeWindow.getSize();
        Dimension screenSize = dialog.getToolkit().getScreenSize();

        // Offset inside relativeWindow that centres the dialog, clamped to 0 when the dialog is
        // larger than the window so it then starts at the window's edge. Example: a window 800
        // wide and a dialog 400 wide give 200.
        int borderX = Math.max((relativeWindowSize.width - dialogSize.width)
                / 2, 0);
        int borderY = Math.max((relativeWindowSize.height - dialogSize.height)
                / 2, 0);

        // On overflow past the right screen edge, borderX plus (centre minus borderX) leaves just
        // the screen-centred x. Example: screen 1024, dialog 400, window 800 wide at x=700 gives
        // 200+400+700=1300 > 1024, so x becomes (1024-400)/2=312. With the window at x=100, x
        // stays 200+100=300.
        if (borderX + dialogSize.width + relativeWindow.getX() > screenSize.width) {
            borderX += (screenSize.width - dialogSize.width) / 2 - borderX;
        } else {
            borderX += relativeWindow.getX();
        }

        // Same rule on the vertical axis, using the screen height and the window's y.
        if (borderY + dialogSize.height + relativeWindow.getY() > screenSize.height) {
            borderY += (screenSize.height - dialogSize.height) / 2 - borderY;
        } else {
            borderY += relativeWindow.getY();
        }

        dialog.setBounds(borderX, borderY, dialogSize.width, dialogSize.height);

    }
    
    /**
     * Opens the options dialog for a plain text area and returns only after the modal dialog has
     * been closed by Ok, Cancel or the window's close button.
     */
    public static void showPlainTextOptionsDialog(JFrame relativeFrame,
            PlainTextArea textComponent) {

        // The dialog classes are inner (non-static) classes, so an enclosing instance is needed to
        // construct them.
        TextOptionsChooser chooser = new TextOptionsChooser();
        TextOptionsDialog dialog = chooser.new PlainTextOptionsDialog(relativeFrame, 
                textComponent);
        
        // Placement comes after construction because the constructor's pack() fixes the size that
        // establishBounds reads, and before setVisible so the dialog appears at its final place.
        TextOptionsChooser.establishBounds(dialog, relativeFrame);
        // Blocks here while the modal dialog is open.
        dialog.setVisible(true);

    }
    
    /**
     * Same flow as the plain text variant, but values are read from and written to the component's
     * MultiTextOptions object.
     */
    public static void showMultiTextOptionsDialog(JFrame relativeFrame,
            MultiTextComponent multiTextComponent) {

        TextOptionsChooser chooser = new TextOptionsChooser();
        TextOptionsDialog dialog = chooser.new MultiTextOptionsDialog(
                relativeFrame, multiTextComponent);

        TextOptionsChooser.establishBounds(dialog, relativeFrame);
        dialog.setVisible(true);

    }
    
    /**
     * Base dialog holding every input field plus the Ok, Cancel and Defaults handling; subclasses
     * supply where values come from and go to. Subclass constructors must call initialize after
     * storing their text component, because the base constructor finishes before any subclass
     * field is assigned.
     */
    private abstract class TextOptionsDialog extends JDialog {
        
        /** Label of the tab size field. */
        protected JLabel lTabSize = new JLabel("Tab size :");
        /** Input component of tab size. */
        protected JTextField tfTabSize = new JTextField(4);
        /** Label of the margin field. */
        protected JLabel lMargin = new JLabel("Margin :");
        /** Input component of the margin. */
        protected JTextField tfMargin = new JTextField(4);
        /** Component for choice of the line wrap of the text. */
        protected JCheckBox cbLineWrap = new JCheckBox("Line wrap");
        /** Component to identify whether the line wrap is to be done on the
         * character or word boundaries. */
        protected JRadioButton rbCharacter = new JRadioButton(
                "Character      ");
        /** Component to identify whether the line wrap is to be done on the
         * character or word boundaries. */
        protected JRadioButton rbWord = new JRadioButton("Word");
        /** Group of the wrap style buttons. */
        protected ButtonGroup bgWrapStyle = new ButtonGroup();
        /** Component for choice of the auto indent mode. */
        protected JCheckBox cbAutoIndentMode = new JCheckBox("Auto indent mode");

        /** Ok button positioned on the dialog screen. */
        private JButton bOk = new JButton("Ok");
        /** Cancel button positioned on the dialog screen. */
        private JButton bCancel = new JButton("Cancel");
        /** Defaults button positioned on the dialog screen. */
        private JButton bDefaults = new JButton("Defaults");
        
        /** This action listener handles ok button click event. */
        private ActionListener alOk = new ActionListener() {
            // Ok commits only when all fields pass validation; otherwise an error message has
            // already been shown and the dialog stays open for correction. establishValues runs
            // before dispose, while the fields are still readable.
            public void actionPerformed(ActionEvent event) {
                
                if (validateInput() == true) {
                    establishValues();
                    setVisible(false);
                    dispose();
                }
            
            }
        };
        
        /** This action listener handles cancel button click event. */
        private ActionListener alCancel = new ActionListener() {
            // Closes without writing anything back, so the text component keeps its previous
            // options.
            public void actionPerformed(ActionEvent event) {
                setVisible(false);
                dispose();
            }
        };
        
        /** This action listener handles defaults button click event. */
        private ActionListener alDefaults = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Only refills the fields; nothing reaches the text component until Ok is pressed.
                defaults();
            }
        };
        
        /** Sets the text options fields to their default values. */
        private void defaults() {
            // Defaults are tab size 4, margin 10, no line wrap, word wrap style and auto indent
            // on. Unchecking line wrap also fires the change listener added in initialize, which
            // disables the wrap style buttons.
            tfTabSize.setText(Integer.toString(4));
            tfMargin.setText(Integer.toString(10));
            cbLineWrap.setSelected(false);
            rbWord.setSelected(true);
            cbAutoIndentMode.setSelected(true);
        }
        
        /** Validates values of the text options fields.
         * 
         * @return <code>true</code> if values of the text options fields are
         * correct; <code>false</code> otherwise.
         */
        private boolean validateInput() {
            
            // Checks run in this order: parse tab size, parse margin, tab range, margin range. The
            // first failure shows its message and returns false, so only one error is reported at
            // a time. Example: tab "0" with margin "x" reports the margin as not a number, since
            // both parses happen before any range check.
            int tabSize;
            try {
                tabSize = Integer.parseInt(tfTabSize.getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,
                        "Tab size is not a number", "Error message",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            int margin;
            try {
                margin = Integer.parseInt(tfMargin.getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,
                        "Margin is not a number", "Error message",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Tab sizes from 1 to 99 inclusive are accepted.
            if (tabSize < 1 || tabSize > 99) {
                JOptionPane.showMessageDialog(this,
                        "Tab size mast be in interval from 1 to 99", "Error message",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Margins from 0 to 99 inclusive are accepted, so unlike the tab size, zero is
            // allowed.
            if (margin < 0 || margin > 99) {
                JOptionPane.showMessageDialog(this,
                        "Margin mast be in inteval from 0 to 99", "Error message",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            return true;
        
        }
        
        /**
         * Fills the fields from the target component; each subclass constructor calls it once its
         * component reference is set.
         */
        protected abstract void initialize();
        
        /**
         * Writes the field values to the target component. The Ok handler calls it only after
         * validateInput returned true, so the parsing inside it gets numeric text within range.
         */
        protected abstract void establishValues();
        
        /**
         * Builds the layout and window behaviour but leaves the fields empty; values come from the
         * subclass's initialize afterwards.
         */
        public TextOptionsDialog(JFrame relativeFrame) {

            super(relativeFrame);

            setTitle("Text options");

            JPanel bodyPanel = new JPanel();
            bodyPanel.setBorder(new EmptyBorder(5, 0, 5, 5));
            bodyPanel.setLayout(new FlowLayout());
            bodyPanel.add(getMainPanel());
            getContentPane().add(bodyPanel);            
            // Pressing Enter in a field triggers Ok, which still goes through validation.
            getRootPane().setDefaultButton(bOk);
            // pack() sizes the dialog to the laid-out components; establishBounds later relies on
            // this size.
            pack();
            setResizable(false);
            // Modal, so setVisible(true) in the static entry points blocks until the dialog is
            // hidden.
            setModal(true);
            // Closing the window disposes it without calling establishValues, which has the same
            // effect as Cancel.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        }
        
        /** Returns a panel which contains the text options preferences fields. 
         * 
         * @return a panel which contains the text options preferences fields.
         */
        private JPanel getMainPanel() {

            // Two columns: the editing panel on the left and the button column on the right, both
            // anchored to the top so the buttons line up with the top of the option fields.
            JPanel mainPanel = new JPanel();

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            mainPanel.setLayout(gbl);
            
            gbc.gridx = 0;
            gbc.gridy = 0;        
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(0, 5, 0 ,0);
            mainPanel.add(getEditingPanel(), gbc);
            
            gbc.gridx = 1;
            gbc.gridy = 0;        
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5, 10, 0 ,0);
            mainPanel.add(getButtonsPanel(), gbc);

            return mainPanel;

        }
        
        private JPanel getEditingPanel() {

            // Initialization of the some components.
            lTabSize.setLabelFor(tfTabSize);
            // setLabelFor together with the displayed mnemonic lets Alt+T move focus to the tab
            // size field; the margin label does the same with Alt+M.
            lTabSize.setDisplayedMnemonic(KeyEvent.VK_T);
            lMargin.setLabelFor(tfMargin);
            lMargin.setDisplayedMnemonic(KeyEvent.VK_M);
            cbAutoIndentMode.setMnemonic(KeyEvent.VK_A);
            cbAutoIndentMode.setToolTipText("Set auto indentation mode");

            JPanel textPanel = new JPanel();
            TitledBorder tbText = new TitledBorder("Text");
            CompoundBorder cbText = new CompoundBorder(tbText,
                    new EmptyBorder(0, 5, 5, 5)); 
            GridBagLayout gblText = new GridBagLayout();
            GridBagConstraints gbcText = new GridBagConstraints();
            textPanel.setBorder(cbText);
            textPanel.setLayout(gblText);

            // Rows 0 and 1 hold label and field pairs in columns 0 and 1, left-aligned by the WEST
            // anchor.
            gbcText.gridx = 0;
            gbcText.gridy = 0;
            gbcText.anchor = GridBagConstraints.WEST;
            gbcText.insets = new Insets(0, 5, 5, 5);
            textPanel.add(lTabSize, gbcText);
            gbcText.gridx = 1;
            gbcText.insets = new Insets(0, 5, 5, 5);
            textPanel.add(tfTabSize, gbcText);

            gbcText.gridx = 0;
            gbcText.gridy = 1;
            gbcText.insets = new Insets(0, 5, 5, 5);
            textPanel.add(lMargin, gbcText);
            gbcText.gridx = 1;
            gbcText.insets = new Insets(0, 5, 5, 5);
            textPanel.add(tfMargin, gbcText);

            gbcText.gridx = 0;
            gbcText.gridy = 2;
            // From here gridwidth stays 2, so both the auto indent check box and the wrap panel in
            // row 3 span both columns.
            gbcText.gridwidth = 2;
            gbcText.insets = new Insets(0, 0, 5, 0);
            textPanel.add(cbAutoIndentMode, gbcText);

            gbcText.gridy = 3;
            gbcText.insets = new Insets(0, 0, 0, 0);
            textPanel.add(getWrapPanel(), gbcText);
            
            return textPanel;

        }

        private JPanel getWrapPanel() {
            
            // Mnemonics initialization.
            cbLineWrap.setMnemonic(KeyEvent.VK_L);
            // Mnemonics L, H and W do not clash with T, M, A, O, C and D used elsewhere in this
            // dialog.
            rbCharacter.setMnemonic(KeyEvent.VK_H);
            rbWord.setMnemonic(KeyEvent.VK_W);

            JPanel wsPanel = new JPanel();
            TitledBorder wsTBorder = new TitledBorder("Wrap style");
            BoxLayout wsBoxLayout = new BoxLayout(wsPanel,
                    BoxLayout.Y_AXIS);
            wsPanel.setBorder(wsTBorder);
            wsPanel.setLayout(wsBoxLayout);
            wsPanel.add(rbCharacter);
            wsPanel.add(Box.createVerticalStrut(5));
            wsPanel.add(rbWord);
            // The group makes the two radio buttons mutually exclusive. It does not enable or
            // disable them; the change listener in initialize does that.
            bgWrapStyle.add(rbCharacter);
            bgWrapStyle.add(rbWord);
            
            JPanel lwPanel = new JPanel();
            TitledBorder lwTBorder = new TitledBorder("Line wrap");
            BoxLayout lwBoxLayout = new BoxLayout(lwPanel,
                    BoxLayout.Y_AXIS);
            lwPanel.setBorder(lwTBorder);
            lwPanel.setLayout(lwBoxLayout);
            lwPanel.add(cbLineWrap);
            lwPanel.add(Box.createVerticalStrut(5));
            // The wrap style panel sits inside the line wrap panel, below its check box.
            lwPanel.add(wsPanel);
            
            return lwPanel;
            
        }
        
        private JPanel getButtonsPanel() {
            
            // Buttons initialization.
            bOk.setToolTipText("Set options");
            bDefaults.setToolTipText("Select default values");
            bCancel.setToolTipText("Abort text options dialog");
            bOk.setMnemonic(KeyEvent.VK_O);
            bCancel.setMnemonic(KeyEvent.VK_C);
            bDefaults.setMnemonic(KeyEvent.VK_D);
            // Listeners are attached here, and the constructor builds this panel only once, so
            // each click fires its handler once.
            bOk.addActionListener(alOk);
            bCancel.addActionListener(alCancel);
            bDefaults.addActionListener(alDefaults);
            
            JPanel buttonsPanel = new JPanel();
            // Three rows, one column and a 5 pixel vertical gap give all buttons the same width
            // and height.
            buttonsPanel.setLayout(new GridLayout(3, 1, 0, 5));
            buttonsPanel.add(bOk);
            buttonsPanel.add(bCancel);
            buttonsPanel.add(bDefaults);
            return buttonsPanel;

        }

    }
    
    /**
     * Edits the options held in a MultiTextComponent's MultiTextOptions object rather than a
     * single text area.
     */
    private class MultiTextOptionsDialog extends TextOptionsDialog {

        /** Text Component from which the desired properties are taken. */
        private MultiTextComponent multiTextComponent;
        
        
        /**
         * Copies the current options into the fields, then ties the wrap style buttons to the line
         * wrap check box.
         */
        protected void initialize() {

            // Getting multi text options.
            MultiTextOptions mto = multiTextComponent.getMultiTextOptions();

            // Initialization of text properties components.
            tfTabSize.setText(Integer.toString(mto.getTabSize()));
            tfMargin.setText(Integer.toString(mto.getMargin()));
            cbAutoIndentMode.setSelected(mto.isAutoIndentMode());
            cbLineWrap.setSelected(mto.getLineWrap());
            // Only one radio button is set; the button group clears the other.
            if (mto.getWrapStyleWord() == true)
                rbWord.setSelected(true);
            else
                rbCharacter.setSelected(true);
            
            // Listener to refresh enabling/disabling state of the line wrap
            // options panel.
            cbLineWrap.addChangeListener(new ChangeListener() {
                // Keeps the wrap style choice enabled only while line wrap is checked.
                public void stateChanged(ChangeEvent event) {
                    boolean selected = cbLineWrap.isSelected();
                    rbCharacter.setEnabled(selected);
                    rbWord.setEnabled(selected);
                }
            });
            
            // Enabling/disabling of the line wrap options panel.
            boolean selected = cbLineWrap.isSelected();
            // The listener reacts only to later changes, so the initial enabled state is set here
            // from the value just loaded.
            rbCharacter.setEnabled(selected);
            rbWord.setEnabled(selected);
            
        }
        
        /**
         * Parses the validated fields, writes all five options into MultiTextOptions, then
         * repaints the text component of the current editor.
         */
        protected void establishValues() {

            int tabSize = Integer.parseInt(tfTabSize.getText());
            int margin = Integer.parseInt(tfMargin.getText());

            MultiTextOptions mto = multiTextComponent.getMultiTextOptions();

            mto.setTabSize(tabSize);
            mto.setMargin(margin);
            mto.setLineWrap(cbLineWrap.isSelected());
            mto.setWrapStyleWord(rbWord.isSelected());
            mto.setAutoIndentMode(cbAutoIndentMode.isSelected());

            // Repainting of the current text area.
            multiTextComponent.getCurrentTextEditor().getTextComponent().repaint();
            
        }

        public MultiTextOptionsDialog(JFrame relativeFrame,
                MultiTextComponent multiTextComponent) {
            super(relativeFrame);
            this.multiTextComponent = multiTextComponent;
            // initialize must follow the field assignment, since it reads multiTextComponent.
            initialize();
        }
        
    }
    
    /**
     * Edits a single PlainTextArea directly through its own getters and setters.
     */
    private class PlainTextOptionsDialog extends TextOptionsDialog {

        /** Text Component from which the desired properties are taken. */
        private PlainTextArea textComponent;
        
        /** Initializes the components of this dialog from the text component. */
        protected void initialize() {

            // Initialization of text properties components.
            tfTabSize.setText(Integer.toString(textComponent.getTabSize()));
            // The margin field shows only the left inset of the area's margin.
            tfMargin.setText(Integer.toString(textComponent.getMargin().left));
            cbAutoIndentMode.setSelected(textComponent.isAutoIndentMode());
            cbLineWrap.setSelected(textComponent.getLineWrap());
            if (textComponent.getWrapStyleWord() == true)
                rbWord.setSelected(true);
            else
                rbCharacter.setSelected(true);

            // Listener to refresh enabling/disabling state of the line wrap
            // options panel.
            cbLineWrap.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    boolean selected = cbLineWrap.isSelected();
                    rbCharacter.setEnabled(selected);
                    rbWord.setEnabled(selected);
                }
            });

            // Enabling/disabling of the line wrap options panel.
            boolean selected = cbLineWrap.isSelected();
            rbCharacter.setEnabled(selected);
            rbWord.setEnabled(selected);
            
        }
        
        /**
         * Writes the validated values straight to the text area and repaints it so the changes
         * show at once.
         */
        protected void establishValues() {
            
            // Setting text options.
            int tabSize = Integer.parseInt(tfTabSize.getText());
            int margin = Integer.parseInt(tfMargin.getText());
            textComponent.setTabSize(tabSize);
            // One margin value becomes all four insets. Example: 10 gives Insets(10, 10, 10, 10),
            // replacing any different top, right or bottom inset.
            textComponent.setMargin(new Insets(margin, margin, margin, margin));
            textComponent.setLineWrap(cbLineWrap.isSelected());
            textComponent.setWrapStyleWord(rbWord.isSelected());
            textComponent.setAutoIndentMode(cbAutoIndentMode.isSelected());
            textComponent.repaint();
            
        }
        
        public PlainTextOptionsDialog(JFrame relativeFrame,
                PlainTextArea textComponent) {
            super(relativeFrame);
            this.textComponent = textComponent;
            // Runs after the field assignment because initialize reads textComponent.
            initialize();
        }
        
    }

}
