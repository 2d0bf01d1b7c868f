/*
 * SHOWS A MODAL "WINDOW OPTIONS" DIALOG THAT EDITS A TEXTEDITORWINDOW'S EXIT CONFIRMATION, TOOL
 * BAR VISIBILITY, WINDOW SIZE SAVING AND LOCATION TYPE. SHOWWINDOWOPTIONSDIALOG BUILDS THE INNER
 * DIALOG, WHOSE CONSTRUCTOR LAYS OUT THE CONTROLS, PACKS THEM AND COPIES THE WINDOW'S CURRENT
 * VALUES INTO THEM. IT THEN PLACES THE PACKED DIALOG WITH ESTABLISHBOUNDS AND SHOWS IT. NOTHING
 * REACHES THE WINDOW UNTIL OK RUNS ESTABLISHVALUES; CANCEL, CLOSING THE DIALOG AND DEFAULTS LEAVE
 * THE WINDOW UNTOUCHED.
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import normeto.TextEditorWindow;

public class WindowOptionsChooser {

    // PLACES A DIALOG CENTERED OVER ITS PARENT WINDOW, OR CENTERED ON SCREEN IF IT WOULD NOT FIT
    private static void establishBounds(JDialog dialog, Window parentWindow) {

        // THE DIALOG MUST ALREADY BE PACKED, SINCE ITS CURRENT SIZE DRIVES EVERY OFFSET BELOW.
        Dimension dialogDimension = dialog.getSize();
        Dimension parentWindowDimension = parentWindow.getSize();
        Dimension screenDimension = dialog.getToolkit().getScreenSize();

        // COORDS
        int cx; // CHILD
        int cy;

        // OFFSETS THAT CENTER THE DIALOG IN THE PARENT WINDOW
        cx = Math.max((parentWindowDimension.width - dialogDimension.width) / 2, 0);
        // MATH.MAX CLAMPS TO ZERO WHEN THE DIALOG IS WIDER OR TALLER THAN THE PARENT, SO IT THEN
        // LINES UP WITH THE PARENT'S LEFT OR TOP EDGE INSTEAD OF STARTING BEFORE IT. EXAMPLE:
        // PARENT 800X600, DIALOG 400X300 GIVES CX 200, CY 150.
        cy = Math.max((parentWindowDimension.height - dialogDimension.height) / 2, 0);

        // SET X LOCATION
        if (cx + dialogDimension.width + parentWindow.getX() > screenDimension.width) {

            // EXAMPLE: PARENT AT X 1700 ON A SCREEN 1920 WIDE WITH CX 200 AND A DIALOG 400 WIDE
            // GIVES 200+400+1700 = 2300 > 1920, SO CX BECOMES (1920-400)/2 = 760. THE TWO AXES ARE
            // DECIDED SEPARATELY, SO ONE CAN CENTER ON SCREEN WHILE THE OTHER FOLLOWS THE PARENT.
            cx = (screenDimension.width - dialogDimension.width) / 2;

        } else {

            // EXAMPLE: PARENT AT X 100 WITH CX 200 GIVES 700, WHICH FITS ON A 1920 SCREEN, SO THE
            // DIALOG GOES TO X 300.
            cx = cx + parentWindow.getX();

        }

        // SET Y LOCATION
        if (cy + dialogDimension.height + parentWindow.getY() > screenDimension.height) {

            cy = (screenDimension.height - dialogDimension.height) / 2;

        } else {

            cy = cy + parentWindow.getY();

        }

        dialog.setBounds(cx, cy, dialogDimension.width, dialogDimension.height);

    }

    public static void showWindowOptionsDialog(TextEditorWindow textEditorWindow) {

        final WindowOptionsChooser windowOptionsChooser = new WindowOptionsChooser();
        // THE INNER CLASS IS NOT STATIC, SO IT NEEDS AN ENCLOSING WINDOWOPTIONSCHOOSER TO BE
        // CREATED.
        final WindowOptionsDialog dialog = windowOptionsChooser.new WindowOptionsDialog(textEditorWindow);

        // BOUNDS ARE SET AFTER CONSTRUCTION BECAUSE THE CONSTRUCTOR PACKS THE DIALOG, WHICH GIVES
        // IT THE SIZE ESTABLISHBOUNDS READS.
        establishBounds(dialog, textEditorWindow);
        // THE DIALOG IS MODAL, SO THIS CALL BLOCKS UNTIL OK, CANCEL OR THE CLOSE BOX DISPOSES IT.
        dialog.setVisible(true);

    }

    // INNER DIALOG CLASS
    private class WindowOptionsDialog extends JDialog {

        // CHECKBOX
        private JCheckBox cbSaveWindowSize = new JCheckBox("Save window size");
        private JCheckBox cbConfirmExit = new JCheckBox("Confirm exit when closing window");
        private JCheckBox cbShowToolBar = new JCheckBox("Show tool bar");

        // RADIO BUTTONS
        private JRadioButton rbCenterWindowOnScreen = new JRadioButton("Center window on screen");
        private JRadioButton rbSaveWindowLocation = new JRadioButton("Save window location");
        private JRadioButton rbRandomizeWindowLocation = new JRadioButton("Randomize window location");
        private ButtonGroup bgWindowLocation = new ButtonGroup();

        // BUTTONS
        private JButton bOk = new JButton("Ok");
        private JButton bCancel = new JButton("Cancel");
        private JButton bDefaults = new JButton("Defaults");

        // REFERENCE TO WINDOW OBJECT
        private TextEditorWindow window = null;

        // ACTION LISTENERS
        private ActionListener alOk = new ActionListener() {

            // VALUES ARE APPLIED BEFORE DISPOSE, WHILE THE CONTROLS STILL HOLD THE USER'S CHOICES.
            public void actionPerformed(ActionEvent e) {
                // MAKE REFLECT ANY CHANGES TO WINDOW
                establishValues();
                setVisible(false);
                dispose();
            }

        };
        private ActionListener alCancel = new ActionListener() {

            // CLOSES WITHOUT CALLING ESTABLISHVALUES, SO ANY EDITS, INCLUDING THOSE MADE BY
            // DEFAULTS, ARE DROPPED.
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }

        };
        private ActionListener alDefaults = new ActionListener() {

            // ONLY RESETS THE CONTROLS; THE WINDOW CHANGES ONLY IF OK IS PRESSED AFTERWARD.
            public void actionPerformed(ActionEvent e) {
                defaults();
            }

        };

        // GET WINDOW OBJECT
        private TextEditorWindow getWindow() {
            return window;
        }

        // GETS CURRENT WINDOW'S VALUES AND APPLIES THEM TO COMPONENTS IN DIALOG
        private void initialize() {

            cbConfirmExit.setSelected(getWindow().isConfirmExit());
            cbShowToolBar.setSelected(getWindow().isToolBarVisible());
            cbSaveWindowSize.setSelected(getWindow().isSaveWindowSize());

            // A VALUE OTHER THAN THE THREE LOCATION TYPES LEAVES NO LOCATION BUTTON SELECTED.
            // ESTABLISHVALUES THEN LEAVES THE WINDOW'S LOCATION TYPE UNCHANGED.
            if (getWindow().getTypeOfWindowLocation() == TextEditorWindow.SAVE_WINDOW_LOCATION) {

                rbSaveWindowLocation.setSelected(true);

            } else if (getWindow().getTypeOfWindowLocation() == TextEditorWindow.CENTER_WINDOW_ON_SCREEN) {

                rbCenterWindowOnScreen.setSelected(true);

            } else if (getWindow().getTypeOfWindowLocation() == TextEditorWindow.RANDOMIZE_WINDOW_LOCATION) {

                rbRandomizeWindowLocation.setSelected(true);

            }

        }

        /**
         * THE THREE CHECKBOXES ARE TURNED ON AND CENTER ON SCREEN IS CHOSEN. SELECTING THE CENTER
         * BUTTON CLEARS THE OTHER TWO ONLY BECAUSE GETWINDOWPANEL HAS ALREADY PUT ALL THREE IN
         * BGWINDOWLOCATION.
         */
        private void defaults() {

            cbConfirmExit.setSelected(true);
            cbShowToolBar.setSelected(true);
            cbSaveWindowSize.setSelected(true);

            rbCenterWindowOnScreen.setSelected(true);

        }

        // ESTABLISH VALUES AFTER THE USER CLICKS OK
        private void establishValues() {

            // APPLY USER'S VALUES
            getWindow().setConfirmingExit(cbConfirmExit.isSelected());
            getWindow().setSavingWindowSize(cbSaveWindowSize.isSelected());
            getWindow().setToolBarVisible(cbShowToolBar.isSelected());

            // CHECK WHICH RADIO BUTTON WAS SELECTED TO
            // SEE WHAT KIND OF WINDOW LOCATION TO USE
            if (rbSaveWindowLocation.isSelected()) {

                getWindow().setTypeOfWindowLocation(TextEditorWindow.SAVE_WINDOW_LOCATION);

            } else if (rbCenterWindowOnScreen.isSelected()) {

                getWindow().setTypeOfWindowLocation(TextEditorWindow.CENTER_WINDOW_ON_SCREEN);

            } else if (rbRandomizeWindowLocation.isSelected()) {

                getWindow().setTypeOfWindowLocation(TextEditorWindow.RANDOMIZE_WINDOW_LOCATION);

            }

        }

        public WindowOptionsDialog(TextEditorWindow textEditorWindow) {

            super();

            // MUST BE SET BEFORE INITIALIZE, WHICH READS EVERY VALUE THROUGH GETWINDOW.
            window = textEditorWindow;
            setTitle("Window options"); // TITLE

            JPanel panel = new JPanel();
            panel.setBorder(new EmptyBorder(5, 5, 5, 5));
            panel.setLayout(new FlowLayout());
            // GETMAINPANEL ALSO REGISTERS MNEMONICS, BUTTON LISTENERS AND THE LOCATION BUTTON
            // GROUP, SO IT RUNS HERE, BEFORE INITIALIZE SELECTS ANY BUTTON.
            panel.add(getMainPanel());

            getContentPane().add(panel);

            // PRESSING ENTER ANYWHERE IN THE DIALOG ACTS AS OK AND APPLIES THE VALUES.
            getRootPane().setDefaultButton(bOk);
            pack();
            // SELECTING CONTROLS DOES NOT CHANGE THEIR SIZE, SO RUNNING THIS AFTER PACK LEAVES THE
            // LAYOUT AS PACKED.
            initialize();

            // SET PROPERTIES
            setResizable(false);
            // MUST BE SET BEFORE SETVISIBLE IN SHOWWINDOWOPTIONSDIALOG FOR THAT CALL TO BLOCK.
            setModal(true);
            // THE CLOSE BOX DISPOSES WITHOUT CALLING ESTABLISHVALUES, SO IT ACTS LIKE CANCEL.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        }

        private JPanel getMainPanel() {

            JPanel panel = new JPanel();
            GridBagLayout grid = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            panel.setLayout(grid);

            // THE OPTIONS PANEL TAKES COLUMN 0 AND THE BUTTON COLUMN TAKES COLUMN 1 OF ONE ROW;
            // NORTH ANCHORING KEEPS THE BUTTONS AT THE TOP BESIDE THE TALLER OPTIONS PANEL.
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;

            gbc.insets = new Insets(0, 5, 0, 0);
            panel.add(getWindowPanel(), gbc);

            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5, 10, 0, 0);
            panel.add(getButtonsPanel(), gbc);

            return panel;
        }

        private JPanel getWindowPanel() {

            cbConfirmExit.setMnemonic(KeyEvent.VK_N); // ALT + n
            cbShowToolBar.setMnemonic(KeyEvent.VK_B);
            cbSaveWindowSize.setMnemonic(KeyEvent.VK_V);

            rbCenterWindowOnScreen.setMnemonic(KeyEvent.VK_E);
            rbSaveWindowLocation.setMnemonic(KeyEvent.VK_S);
            rbRandomizeWindowLocation.setMnemonic(KeyEvent.VK_Z);

            // GROUPING MAKES THE THREE LOCATION CHOICES MUTUALLY EXCLUSIVE, WHICH ESTABLISHVALUES
            // RELIES ON WHEN IT PICKS ONE LOCATION TYPE.
            bgWindowLocation.add(rbSaveWindowLocation);
            bgWindowLocation.add(rbCenterWindowOnScreen);
            bgWindowLocation.add(rbRandomizeWindowLocation);

            JPanel locationPanel = new JPanel();
            BoxLayout boxLayout = new BoxLayout(locationPanel, BoxLayout.Y_AXIS);
            TitledBorder tb = new TitledBorder("Location");
            locationPanel.setBorder(tb);
            locationPanel.setLayout(boxLayout);

            locationPanel.add(rbCenterWindowOnScreen);
            locationPanel.add(Box.createHorizontalStrut(5));
            locationPanel.add(rbSaveWindowLocation);
            locationPanel.add(Box.createHorizontalStrut(5));
            locationPanel.add(rbRandomizeWindowLocation);

            JPanel panel = new JPanel();
            tb = new TitledBorder("Window");
            panel.setLayout(new GridBagLayout());
            panel.setBorder(tb);
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;

            // THE BOTTOM INSET SPACES THE THREE CHECKBOX ROWS; IT IS RESET TO ZERO FOR THE
            // LOCATION PANEL IN THE LAST ROW.
            gbc.insets = new Insets(0, 0, 5, 0);
            panel.add(cbConfirmExit, gbc);

            gbc.gridy = 1;
            panel.add(cbShowToolBar, gbc);

            gbc.gridy = 2;
            panel.add(cbSaveWindowSize, gbc);

            gbc.gridy = 3;
            gbc.insets = new Insets(0, 0, 0, 0);
            panel.add(locationPanel, gbc);

            return panel;
        }

        private JPanel getButtonsPanel() {

            bOk.setToolTipText("Set options");
            bDefaults.setToolTipText("Select default values");
            bCancel.setToolTipText("Abort window options dialog");

            bOk.setMnemonic(KeyEvent.VK_O);
            bCancel.setMnemonic(KeyEvent.VK_C);
            bDefaults.setMnemonic(KeyEvent.VK_D);

            // LISTENERS ARE ADDED EACH TIME THIS RUNS; THE CONSTRUCTOR CALLS IT ONCE THROUGH
            // GETMAINPANEL, SO EACH BUTTON GETS ONE LISTENER.
            bOk.addActionListener(alOk);
            bCancel.addActionListener(alCancel);
            bDefaults.addActionListener(alDefaults);

            JPanel panel = new JPanel();
            // ONE COLUMN OF THREE ROWS WITH A 5 PIXEL VERTICAL GAP GIVES THE THREE BUTTONS THE
            // SAME WIDTH AND HEIGHT.
            panel.setLayout(new GridLayout(3, 1, 0, 5));
            panel.add(bOk);
            panel.add(bCancel);
            panel.add(bDefaults);

            return panel;
        }

    } // END INNER DIALOG CLASS

}
