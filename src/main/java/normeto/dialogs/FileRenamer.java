/*
 * Asks the user for a new name for one file and renames the file within its own folder. The static
 * entry point rejects a null file with a warning, builds the inner modal dialog, centres it and
 * blocks in setVisible until the dialog disposes itself. It then returns the dialog's renamedFile,
 * which is set only when the rename succeeded, so Cancel, the close box and a failed rename all
 * yield null.
 */
package normeto.dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * This class defines a file renames dialog.
 */

public class FileRenamer
{
  /**
   * Centres the packed dialog on the screen and pins it to 0 on any axis where it is larger than
   * the screen.
   */
  private static void establishBounds(JDialog dialog)
  {
    Dimension dialogSize = dialog.getSize();
    Dimension screenSize = dialog.getToolkit().getScreenSize();
    
    int x = Math.max((screenSize.width - dialogSize.width) / 2, 0);
    int y = Math.max((screenSize.height - dialogSize.height) / 2, 0);
    
    dialog.setBounds (x, y, dialogSize.width, dialogSize.height);
  }//establishBounds(JDialog)
    
  
  /** Shows file rename dialog */
  
  public static File showFileRenameDialog(File fileToChange)
  {
    if(fileToChange == null) {
      JOptionPane.showMessageDialog(null, 
                            "File is not set", 
                            "Warning", 
                            JOptionPane.WARNING_MESSAGE);
      return null;
    }
    
    FileRenamer fileRenamer = new FileRenamer();
    FileRenameDialog fileRenameDialog = 
        fileRenamer.new FileRenameDialog(fileToChange);
    establishBounds(fileRenameDialog);
    
    fileRenameDialog.setVisible(true);
    
    return fileRenameDialog.renamedFile;
  }//showFileRenameDialog(File)
  
  
  /** This defines modal file rename dialog */
  
  private class FileRenameDialog extends JDialog implements ActionListener
  {
    private JLabel lFile = new JLabel();
    private JTextField tfFile = new JTextField(30);
    private JButton bOk = new JButton("Ok"),
                    bCancel = new JButton("Cancel");
    
    private File file = null;
    /**
     * Stays null unless File.renameTo reported success; showFileRenameDialog reads it after the
     * modal wait ends.
     */
    public File renamedFile = null;
    
    public FileRenameDialog(File fileToChange)
    {
      file = fileToChange;
      
      setTitle("Rename file");    
      setModal(true);    
      setResizable(false);    
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      
      getContentPane().add(getMainPanel());
      pack();
    }//FileRenameDialog(File)
    
    private JPanel getMainPanel()
    {
      // Only the first 15 characters of the name go into the label, so "quarterly-report.txt" (20
      // characters) shows as "quarterly-repor". The text field below still holds the full name.
      String sLabelsMessage = file.getName();
      if(sLabelsMessage.length() > 15) {
        sLabelsMessage = sLabelsMessage.substring(0, 15);
      }//if

      lFile.setText("Rename file "+sLabelsMessage+" to");
      lFile.setLabelFor(tfFile);
      lFile.setDisplayedMnemonic(KeyEvent.VK_R);
      
      tfFile.setText(file.getName());
      // The whole name is preselected so that typing replaces it.
      tfFile.selectAll();
      tfFile.grabFocus();
      
      JPanel mainPanel = new JPanel();
      mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      GridBagLayout gbLayout = new GridBagLayout();
      mainPanel.setLayout(gbLayout);
      GridBagConstraints gbConstraints = new GridBagConstraints();
      
      gbConstraints.gridx = 0;
      gbConstraints.gridy = 0;
      gbConstraints.anchor = GridBagConstraints.WEST;
      gbConstraints.insets = new Insets (0, 0, 5, 0);
      mainPanel.add(lFile, gbConstraints);
      gbConstraints.gridx = 0;
      gbConstraints.gridy = 1;
      gbConstraints.anchor = GridBagConstraints.WEST;
      gbConstraints.insets = new Insets (0, 0, 5, 0);
      mainPanel.add(tfFile, gbConstraints);
      gbConstraints.gridx = 0;
      gbConstraints.gridy = 3;
      // Row 3 holds the buttons panel, aligned to the right of the single column.
      gbConstraints.anchor = GridBagConstraints.EAST;
      gbConstraints.insets = new Insets (0, 0, 0, 0);
      mainPanel.add(getButtonsPanel(), gbConstraints);    
      
      return mainPanel;
    }//getMainPanel
    
    private JPanel getButtonsPanel()
    {
      bOk.setMnemonic(KeyEvent.VK_O);
      bCancel.setMnemonic(KeyEvent.VK_C);
      bOk.setToolTipText("Rename file");
      bCancel.setToolTipText("Abort rename file dialog");
      // Ok is the default button, so Enter starts the rename.
      getRootPane().setDefaultButton(bOk);
      bOk.addActionListener(this);
      bCancel.addActionListener(this);
      
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(bOk);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(bCancel);
      
      return buttonPanel;
    }//getButtonsPanel()
      
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ae)
    {
      Object source = ae.getSource();
      
      // Events from any other source are ignored.
      if(source != bOk && source != bCancel) {
        return;
      }//if
      
      if(source == bOk) {
        try {
          // The parent folder is the absolute path with the file name cut off, which keeps the
          // trailing separator. For /home/u/notes.txt it is /home/u/, and the typed name is
          // appended to it.
          String fileFolder = file.getAbsolutePath();
          fileFolder = fileFolder.substring(
                              0, 
                              file.getAbsolutePath().length() - 
                              file.getName().length());
          File filenew = new File(fileFolder + tfFile.getText());
          // renameTo reports failure by returning false, so both a false result and a
          // SecurityException end in an error message.
          boolean isRenamed = file.renameTo(filenew);
          
          if(isRenamed) {
            renamedFile = filenew;
          }//if
          else {
            JOptionPane.showMessageDialog(
                getParent(), 
                "Can not rename the file", 
                "Error", 
                JOptionPane.ERROR_MESSAGE);
          }//else
        }//try
        catch(SecurityException se) {
          JOptionPane.showMessageDialog(
              getParent(), 
              se.getMessage(), 
              "Error", 
              JOptionPane.ERROR_MESSAGE);
        }//catch
      }//if
      
      // The dialog closes after Cancel and after every rename attempt, successful or not; a
      // failure leaves renamedFile null.
      setVisible(false);
      dispose();
    }//actionPerformed(ActionEvent)
    }//FileRenameDialog
}//FileRenamer
