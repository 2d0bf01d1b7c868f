/*
 * Lets the user pick a font family, a size and bold or italic style in a modal dialog, and returns
 * the resulting Font. The static entry point builds the inner dialog from the frame and the
 * initial font, positions it over the frame and shows it. After the modal wait it reads the choice
 * back before disposing the dialog; this works because the buttons only hide the dialog. Every
 * change in the name list, size list or check boxes calls updatePreview, which restyles a sample
 * line with the same font getSelectedFont returns.
 */
package normeto.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

import normeto.OpenList;

/**
 * This class defines font chooser dialog.
 */

public class FontChooser
{
  /**
   * Centres the dialog over the window, but falls back to centring on the screen along any axis
   * where that would overflow the screen. With the window at x=100 and 800 wide and a 500-wide
   * dialog, distX = 150 and the right edge 500+150+100 = 750 fits a 1920-wide screen, so x = 250.
   * When it does not fit, the distX terms cancel and x = (1920-500)/2 = 710. The window must be
   * non-null.
   */
  private static void establishBounds(JDialog dialog, Window window)
  {
    Dimension dialogSize = dialog.getSize();
    Dimension windowSize = window.getSize();
    Dimension screenSize = dialog.getToolkit().getScreenSize();
    
    int distX = Math.max ((windowSize.width - dialogSize.width) / 2, 0);
    int distY = Math.max ((windowSize.height - dialogSize.height) / 2, 0);
    
    int x = distX + (dialogSize.width + distX + window.getX() > screenSize.width ? 
                    (screenSize.width - dialogSize.width) / 2 - distX : window.getX());
    int y = distY + (dialogSize.height + distY + window.getY() > screenSize.height ? 
                    (screenSize.height - dialogSize.height) / 2 - distY : window.getY());
    
    dialog.setBounds (x, y, dialogSize.width, dialogSize.height);
  }//establishBounds(JDialog, Window)
  

  /**
   * Shows the font chooser dialog.
   * 
   * @param frame frame.
   * @param selectedFont initially selected font.
   */

  public static Font showFontDialog(JFrame frame, Font selectedFont)
  {
    Font resultFont = null;
    FontChooser fontChooser = new FontChooser();
    // The frame owns the dialog and anchors its position. selectedFont must be non-null because
    // the constructor reads its family, size and style.
    FontDialog fontDialog = fontChooser.new FontDialog(frame, selectedFont);    
    establishBounds(fontDialog, frame);

    fontDialog.setVisible(true);

    // m_option stays CLOSED_OPTION when the window is closed, so only OK returns a font. Cancel
    // and closing both return null.
    if(fontDialog.getOption() == JOptionPane.OK_OPTION)
    {
      resultFont = fontDialog.getSelectedFont();
    }//if
    
    // The dialog is disposed here, not in its own button handler, so its widgets stay readable
    // until getSelectedFont has run.
    fontDialog.dispose();

    return resultFont;
  }//showFontDialog(JFrame, Font)
  

  /**
   * This class defines font dialog.
   */

  private class FontDialog extends JDialog  implements ActionListener
  {
    /**
     * CLOSED_OPTION matches neither OK_OPTION nor CANCEL_OPTION, which marks a dialog closed
     * without a button.
     */
    protected int m_option = JOptionPane.CLOSED_OPTION;
    /**
     * Lists holding the installed family names and the preset sizes. Their selected value strings
     * feed getSelectedFont, updatePreview and validateInput.
     */
    protected OpenList m_olFontName;
    protected OpenList m_olFontSize;
    protected JCheckBox m_cbBold = new JCheckBox("Bold");
    protected JCheckBox m_cbItalic = new JCheckBox("Italic");    
    protected JTextPane m_lPreview;
    private JButton bOk = new JButton("OK"),
                      bCancel = new JButton("Cancel");
    /**
     * Height in pixels requested for the preview pane. updatePreview also uses it to centre the
     * sample vertically.
     */
    private final int PREVIEW_HEIGHT = 70;
    /**
     * Sample text of the preview, inserted again whenever the preview document is empty.
     */
    private String defaultText = "Preview Font";
    

    /** Retrieves font panel */
    
    private JPanel getFontPanel()
    {
      GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
      // Family names come from the fonts installed in the local graphics environment. The sizes
      // are a fixed set of sixteen presets held as strings.
      String[] fontNames = graphicsEnvironment.getAvailableFontFamilyNames();
      String[] fontSizes = { "8", "9", "10", "11", "12", "14", "16", "18", 
                              "20", "22", "24", "26", "28", "36", "48", "72" };

      ListSelectionListener listener = new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          updatePreview();
        }//valueChanged(ListSelectionEvent)
      };//listener
      
      // Refreshing on key release makes keyboard input in either list update the preview, not only
      // selection changes.
      KeyListener keyListener = new KeyListener()
      {
        public void keyTyped(KeyEvent ke)
        {
        }//keyTyped(KeyEvent)

        public void keyReleased(KeyEvent ke)
        {
          updatePreview();
        }//keyReleased(KeyEvent)

        public void keyPressed(KeyEvent ke)
        {
        }//keyPressed(KeyEvent)
      };//keyListener
      
      m_olFontName = new OpenList("Name:");
      m_olFontName.setSize(230, 190);
      m_olFontName.setDisplayedMnemonic(KeyEvent.VK_N);
      m_olFontName.setFixedSelectedValue(true);
      m_olFontName.setListData(fontNames, true);
      m_olFontName.addListSelectionListener(listener);
      m_olFontName.addKeyListener(keyListener);

      m_olFontSize = new OpenList("Size:");
      m_olFontSize.setSize(230, 190);
      m_olFontSize.setDisplayedMnemonic(KeyEvent.VK_S);
      m_olFontSize.setFixedSelectedValue(false);
      m_olFontSize.setListData(fontSizes, false);
      m_olFontSize.addListSelectionListener (listener);
      m_olFontSize.addKeyListener(keyListener);

      JPanel fontPanel = new JPanel(new GridLayout(1, 2, 10, 2));
      fontPanel.setBorder(new TitledBorder(new EtchedBorder(), "Font"));
      fontPanel.add(m_olFontName);
      fontPanel.add(m_olFontSize);

      return fontPanel;
    }//getFontPanel()
    

    /** Retrieves effects panel */
    
    private JPanel getEffectsPanel()
    {
      m_cbBold.setMnemonic(KeyEvent.VK_B);
      m_cbItalic.setMnemonic(KeyEvent.VK_I);
      
      ActionListener previewListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          updatePreview();
        }//actionPerformed(ActionEvent)
      };//previewListener
      
      m_cbBold.addActionListener(previewListener);
      m_cbItalic.addActionListener(previewListener);
      
      JPanel effectsPanel = new JPanel(new GridLayout(1, 2, 10, 5));
      effectsPanel.setBorder(new TitledBorder(new EtchedBorder(), "Effects"));
      effectsPanel.add(m_cbBold);
      effectsPanel.add(m_cbItalic);

      return effectsPanel;
    }//getEffectsPanel()
    

    /** Retrieves preview panel */
    
    private JPanel getPreviewPanel()
    {
      JPanel previewPanel = new JPanel(new BorderLayout());
      previewPanel.setBorder(new TitledBorder(new EtchedBorder(), "Preview"));    
      m_lPreview = new JTextPane ();
      // The RTF editor kit gives the pane a styled document, whose paragraph attributes
      // updatePreview sets.
      m_lPreview.setEditorKit(new RTFEditorKit());
      try {
        m_lPreview.getStyledDocument().insertString(0, defaultText, null);
      } catch(BadLocationException e) {
        e.printStackTrace();
      }
      m_lPreview.setBackground(Color.white);
      m_lPreview.setForeground(Color.black);
      m_lPreview.setOpaque(true);
      m_lPreview.setBorder(new LineBorder(Color.black));
      // Only the height is fixed; the zero preferred width leaves the width to the wider panels in
      // the vertical box.
      m_lPreview.setPreferredSize(new Dimension (0, PREVIEW_HEIGHT));
      previewPanel.add(m_lPreview, BorderLayout.CENTER);
      
      return previewPanel;
    }//getPreviewPanel()
    

    /** Retrieves buttons panel */
    
    private JPanel getButtonsPanel()
    {
      bOk.addActionListener(this);
      bOk.setToolTipText("Set font");
      bOk.setMnemonic(KeyEvent.VK_O);
      getRootPane().setDefaultButton(bOk);
      
      bCancel.setMnemonic(KeyEvent.VK_C);
      bCancel.setToolTipText("Abort font choosing dialog");
      bCancel.addActionListener(this);
      
      JPanel buttonsPanel = new JPanel(new FlowLayout());
      // The inner GridLayout gives both buttons the same width, and the outer FlowLayout centres
      // the pair.
      JPanel panel1 = new JPanel (new GridLayout(1, 2, 10, 2));
      panel1.add(bOk);
      panel1.add(bCancel);
      buttonsPanel.add(panel1);

      return buttonsPanel;
    }//getButtonsPanel()
    

    /** Initializes components */
    
    private void initialize(Font actualFont)
    {
      // Preselects the entries that match the initial font. The size is matched as its decimal
      // string, so a 12-point font selects "12".
      m_olFontName.setSelectedValue(actualFont.getFamily());
      m_olFontSize.setSelectedValue(Integer.toString(actualFont.getSize()));
      m_cbBold.setSelected(actualFont.isBold());
      m_cbItalic.setSelected(actualFont.isItalic());
    }//initialize(Font)
      

    public FontDialog (JFrame frame, Font actualFont)
    {
      super (frame, "Font", true);
      
      getContentPane().setLayout (new BoxLayout(getContentPane (), BoxLayout.Y_AXIS));
      getContentPane().add (getFontPanel());
      getContentPane().add (getEffectsPanel());
      getContentPane().add (Box.createVerticalStrut (5));
      getContentPane().add (getPreviewPanel());
      getContentPane().add (getButtonsPanel());
      
      // initialize runs only after every panel exists, because it writes into the lists and check
      // boxes. updatePreview follows so that the sample opens in the initial font.
      pack();
      setResizable(false);
      initialize(actualFont);
      updatePreview();
    }//FontDialog(JFrame, Font)

    public Font getSelectedFont()
    {
      // A size that is not a positive integer falls back to 16, so "abc" or "-3" gives a 16-point
      // font. Bold and italic are OR-ed into the style, giving Font.BOLD | Font.ITALIC when both
      // are checked.
      String fontName = m_olFontName.getSelectedValue();
      int fontSize = 0;

      try
      {
        fontSize = Integer.parseInt(m_olFontSize.getSelectedValue());
        if(fontSize <= 0) {
          throw new NumberFormatException ("Size mast be positive");
        }//if
      }//try
      catch (NumberFormatException nfe) {
        fontSize = 16;
      }//catch

      int fontStyle = 0;
      if(m_cbBold.isSelected()) {
        fontStyle |= Font.BOLD;
      }//if
      if(m_cbItalic.isSelected()) {
        fontStyle |= Font.ITALIC;
      }//if

      return new Font(fontName, fontStyle, fontSize);
    }//getSelectedFont()

    public int getOption ()
    {
      return m_option;
    }//getOption()

    protected void updatePreview() {
      // The pane is editable, so the user can delete its text; the sample is restored before
      // styling.
      if(m_lPreview.getStyledDocument().getLength() == 0) {
        try {
          m_lPreview.getStyledDocument().insertString(0, defaultText, null);
        } catch(BadLocationException e) {
          e.printStackTrace();
        }
      }
      
      int fontSize = 0;

      try {
        fontSize = Integer.parseInt(m_olFontSize.getSelectedValue());
        if(fontSize <= 0) {
          throw new NumberFormatException("Size mast be positive");
        }//if
      }//try
      catch (NumberFormatException nfe) {
        fontSize = 16;
      }//catch
      
      SimpleAttributeSet attributeSet = new SimpleAttributeSet();
      StyleConstants.setAlignment(attributeSet, StyleConstants.ALIGN_CENTER);
      // Centres the paragraph and pushes it down by half the space the font leaves in the pane.
      // Size 12 gives (70 - 12) / 2 = 29, and size 72 gives -1 by integer division.
      StyleConstants.setSpaceAbove(attributeSet, ((PREVIEW_HEIGHT - fontSize) / 2));
      m_lPreview.getStyledDocument().setParagraphAttributes(0, 
          m_lPreview.getStyledDocument().getLength(), attributeSet, false);
      m_lPreview.setFont(getSelectedFont ());
      m_lPreview.repaint();
    }//updatePreview()
      

    /**
     * Validates the input data.
     * 
     * @return if true, the input is correct; otherwise, the input is incorrect
     */

    private boolean validateInput ()
    {
      try
      {
        // Only the size needs checking, since the name is picked from the list. On failure an
        // error is shown and the dialog stays open.
        int size = Integer.parseInt(m_olFontSize.getSelectedValue());
        if (size > 0) {
          return true;
        }//if
        
        JOptionPane.showMessageDialog(
            getParent(), 
            "Font size mast be positive integer", 
            "Error message", 
            JOptionPane.ERROR_MESSAGE);
        return false;
      }//try
      catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(
            getParent(), 
            "Font size mast be positive integer", 
            "Error message", 
            JOptionPane.ERROR_MESSAGE);
      }//catch
      
      return false;
    }//validateInput()
      

    /**
     * Invoked when an action occurs. 
     */

    public void actionPerformed (ActionEvent e)
    {
      if (e.getSource () == bOk)
      {
        if (validateInput ())
        {
          // OK closes only after validation succeeds. Hiding instead of disposing keeps the chosen
          // values readable for showFontDialog.
          m_option = JOptionPane.OK_OPTION;
          setVisible (false);
        }//if
      }//if
      else if (e.getSource () == bCancel)
      {
        // Cancel records CANCEL_OPTION and hides the dialog; showFontDialog then returns null.
        m_option = JOptionPane.CANCEL_OPTION;
        setVisible (false);
      }//if
    }//actionPerformed(ActionEvent)
  }//FontDialog
}//FontChooser
