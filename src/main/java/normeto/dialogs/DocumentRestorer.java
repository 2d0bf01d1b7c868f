/*
 * Finds backup files in the backups directory, drops those that belong to the open editor or
 * editors, and lets the user restore or delete the rest through a modal dialog. The static show
 * methods gather the list with getBackups and report a missing directory or an empty list in a
 * message box. Otherwise they open RestoreDialog (one file) or MultiRestoreDialog (several), wait
 * until it hides, and then read back its option and selection. Both dialogs share the list, the
 * Clear, Clear All and Cancel buttons, the list model and the rescan logic of
 * AbstractRestoreDialog. Each backup is read as an object stream that starts with a long id;
 * getId, getTextComponentClassName and getBackupInformation each read a longer prefix of that
 * stream.
 */
package normeto.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import normeto.text.BackupManager;
import normeto.text.TextEditor;

public class DocumentRestorer{

  /**
   * Centres the already packed dialog over its parent, and falls back to centring it on the screen
   * along any axis where it would run past the screen edge. Example: parent at x=100, width 800,
   * dialog width 400, screen width 1280. The offset is (800-400)/2=200, and 200+400+100=700 fits,
   * so x=300. With the parent at x=1000 the sum is 1600, which is too wide, so x becomes
   * (1280-400)/2=440.
   */
  private static void establishBounds(JDialog dialog, Window parent) {
		
		Dimension dSize = dialog.getSize();
		Dimension pSize = parent.getSize();
		Dimension sSize = dialog.getToolkit().getScreenSize();
		// Clamped at 0 so that a dialog larger than its parent starts at the parent's left or top
		// edge.
		int x = Math.max((pSize.width - dSize.width) / 2, 0);
		int y = Math.max((pSize.height - dSize.height) / 2, 0);

		if (x + dSize.width + parent.getX() > sSize.width)
			x += (sSize.width - dSize.width) / 2 - x;
		else
			x += parent.getX();
		if (y + dSize.height + parent.getY() > sSize.height)
			y += (sSize.height - dSize.height) / 2 - y;
		else
			y += parent.getY();
		dialog.setBounds(x, y, dSize.width, dSize.height);
	}
  
  /**
   * Lists backups other than the one owned by this editor's BackupManager, so that the document
   * being edited is never offered as its own backup. Returns null, after an error box, when the
   * directory is missing.
   */
  private static ArrayList<File> getBackups(Window parent, TextEditor textEditor){

    File f = new File(BackupManager.BACKUPS_DIRECTORY);
    if (!f.isDirectory()){
      JOptionPane.showMessageDialog(parent, "Can not locate backups directory", "Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }
    ArrayList<File> backups = new ArrayList<File>();
    File[] files = f.listFiles();
    for (int i = 0; i < files.length; i++){
      File file = files[i];
      // Matches any name ending in the extension, with or without a dot before it.
      if (file.isFile() && (file.getAbsolutePath().endsWith(BackupManager.BACKUP_FILE_EXTENSION))){
        long id = getId(file);
        // A negative id means getId could not read the file, so the file is skipped.
        if (id >= 0 && id != textEditor.getBackupManager().getId())
          backups.add(file);
      }
    }
    return backups;
  }
  
  /**
   * A file is listed only if its id is readable and matches none of the open editors' backup ids.
   */
  private static ArrayList<File> getBackups(Window parent, MultiTextComponent multiTextComponent){
    
    File f = new File(BackupManager.BACKUPS_DIRECTORY);
    if (!f.isDirectory()){
      JOptionPane.showMessageDialog(parent, "Can not locate backups directory", "Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }
    ArrayList<File> backups = new ArrayList<File>();
    File[] files = f.listFiles();
    for (int i = 0; i < files.length; i++){
      File file = files[i];
      if (file.isFile() && (file.getAbsolutePath().endsWith(BackupManager.BACKUP_FILE_EXTENSION))){
        long id = getId(file);
        // Unreadable files start out excluded; the loop then excludes readable ones whose id
        // matches any open editor.
        boolean copyFile = id >= 0;
        for(TextEditor textEditor : multiTextComponent.getTextEditors()){
          if (id >= 0 && id == textEditor.getBackupManager().getId()){
            copyFile = false;
            break;
          }
        }
        if (copyFile)
          backups.add(file);
      }
    }
    return backups;
  }

  /**
   * Returns the chosen backup, or null when the directory is missing, there are no backups, the
   * user cancels, or the user clears the list.
   */
  public static File showRestoreDialog(JFrame window, TextEditor textEditor){

    ArrayList<File> backups = getBackups(window, textEditor);
    if (backups == null)
      return null;
    if (backups.isEmpty()){
      JOptionPane.showMessageDialog(window, "There is no backups", "Message", JOptionPane.INFORMATION_MESSAGE);
      return null;
    }
    
    File result = null;
    
    // The dialogs are inner classes, so they need an enclosing instance to be created.
    DocumentRestorer docRestorer = new DocumentRestorer();
    RestoreDialog rd = docRestorer.new RestoreDialog(window, backups, textEditor);
    establishBounds(rd, window);
    // The dialog is modal, so this call blocks until an action handler hides it or the window is
    // closed.
    rd.setVisible(true);
    if (rd.getOption() == JOptionPane.OK_OPTION)
      result = rd.getSelectedBackup();
    // Disposed only after the selection has been read from it.
    rd.dispose();
    return result;
  }
  
  /**
   * Same flow as showRestoreDialog, but the result holds every chosen file, or null on any cancel
   * path.
   */
  public static File[] showMultiRestoreDialog(JFrame window, MultiTextComponent multiTextComponent){
    
    ArrayList<File> backups = getBackups(window, multiTextComponent);
    if (backups == null)
      return null;
    if (backups.isEmpty()){
      JOptionPane.showMessageDialog(window, "There is no backups", "Message", JOptionPane.INFORMATION_MESSAGE);
      return null;
    }
    
    File[] result = null;
    
    DocumentRestorer docRestorer = new DocumentRestorer();
    MultiRestoreDialog mrd = docRestorer.new MultiRestoreDialog(window, backups, multiTextComponent);
    establishBounds(mrd, window);
    mrd.setVisible(true);
    if (mrd.getOption() == JOptionPane.OK_OPTION)
      result = mrd.getSelectedBackups();
    mrd.dispose();
    return result;
  }
  
  /**
   * Uses the same filter as the single-editor getBackups but stops at the first match, so a check
   * costs one read per file at most. A missing directory gives false, with no message box.
   */
  public static boolean hasBackup(TextEditor textEditor){

    File f = new File(BackupManager.BACKUPS_DIRECTORY);
    if (!f.isDirectory())
      return false;
    File[] files = f.listFiles();
    for (int i = 0; i < files.length; i++){
      File file = files[i];
      if (file.isFile() && (file.getAbsolutePath().endsWith(BackupManager.BACKUP_FILE_EXTENSION))){
        long id = getId(file);
        if (id >= 0 && id != textEditor.getBackupManager().getId())
          return true;
      }
    }
    return false;
  }
  
  /**
   * Returns true as soon as a readable backup file's id matches none of the open editors' ids.
   */
  public static boolean hasBackup(MultiTextComponent multiTextComponent){
    
    File f = new File(BackupManager.BACKUPS_DIRECTORY);
    if (!f.isDirectory())
      return false;
    File[] files = f.listFiles();
    for (int i = 0; i < files.length; i++){
      File file = files[i];
      if (file.isFile() && (file.getAbsolutePath().endsWith(BackupManager.BACKUP_FILE_EXTENSION))){
        long id = getId(file);
        // Mirrors the listing filter in getBackups, but inverted into a skip flag.
        boolean skipFile = id < 0;
        for(TextEditor textEditor : multiTextComponent.getTextEditors()){
          if (id >= 0 && id == textEditor.getBackupManager().getId()){
            skipFile = true;
            break;
          }
        }
        if (!skipFile)
          return true;
      }
    }
    return false;
  }
  
  @SuppressWarnings("resource")
  private static long getId(File src){
    
    long result = -1;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try{
        
        ois = new ObjectInputStream(fis = new FileInputStream(src));
        try{
        result = ois.readLong();
        }catch(EOFException e){
          // EOFException is an IOException, so catching it here keeps result at -1 instead of
          // letting the outer handler run.
          e.printStackTrace();
        }
    }catch(FileNotFoundException e){
      result = -1;
    }catch(IOException e){
      result = -1;
    }finally{
      try{
        // Closing the object stream also closes the file stream beneath it. The file stream is
        // closed directly only when the object stream header could not be read.
        if(ois != null)ois.close();
        else if(fis != null)fis.close();
      }catch(IOException e){
        result = -1;
      }
    }
    return result;
    
  }
  
  /**
   * Skips the id and returns the second object as a String. Returns null for any missing, short or
   * unreadable file.
   */
  public static String getTextComponentClassName(File src){
    
    String result = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try{
        ois = new ObjectInputStream(fis = new FileInputStream(src));
        try{
          ois.readLong();
          result = (String)ois.readObject();
        }catch(EOFException e){
          e.printStackTrace();
        }
    }catch(FileNotFoundException e){
      result = null;
    }catch(IOException e){
      result = null;
    }catch (ClassNotFoundException e) {
      result = null;
    }finally{
      try{
        if(ois != null)ois.close();
        else if(fis != null)fis.close();
      }catch(IOException e){
        result = null;
      }
    }
    return result;
  }
  
  /**
   * Lets the user pick any number of backups, take all of them, or delete some or all of them.
   */
  private class MultiRestoreDialog extends AbstractRestoreDialog implements ActionListener{
    
    private JButton bRestore = new JButton("Restore");
    private JButton bRestoreAll = new JButton("Restore All");
    
    /**
     * Stays null unless Restore or Restore All closes the dialog.
     */
    protected File[] selectedBackups = null;
    
    public MultiRestoreDialog(JFrame window, List<File> backups, MultiTextComponent multiTextComponent){
      super(window);
      // backups is the live list shown through listModel, so Clear changes it in place.
      this.backups = backups;
      this.multiTextComponent = multiTextComponent;
      
      setTitle("Restore from backup");
      setModal(true);
      setResizable(false);
      getRootPane().setDefaultButton(bRestore);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      
      lBackups.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      lBackups.setModel(listModel);
      Dimension d = new Dimension(400, 300);
      lBackups.setMinimumSize(d);
      lBackups.setMaximumSize(d);
      // The caller has already ensured the list is not empty, so index 0 exists.
      lBackups.setSelectedIndex(0);
      lBackups.setCellRenderer(new RestoreListCellRenderer());
      JPanel p = new JPanel();
      p.setBorder(new CompoundBorder(new TitledBorder("Backup"), new EmptyBorder(0, 5, 5, 5)));
      p.setLayout(new BorderLayout());
      JScrollPane scrollPane = new JScrollPane(lBackups);
      // The list shows this much of itself and scrolls when it is longer.
      scrollPane.setPreferredSize(d);
      p.add(scrollPane, BorderLayout.CENTER);
      
      bRestore.setMnemonic('R');
      bRestoreAll.setMnemonic('A');
      bClear.setMnemonic('C');
      bClearAll.setMnemonic('L');
      bCancel.setMnemonic('N');
      bRestore.addActionListener(this);
      bRestoreAll.addActionListener(this);
      bClear.addActionListener(this);
      bClearAll.addActionListener(this);
      bCancel.addActionListener(this);
      GridBagLayout gbl = new GridBagLayout();
      getContentPane().setLayout(gbl);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      // The list panel spans six rows on the left, while the five buttons stack in column 1, rows
      // 0 to 4.
      gbc.gridheight = 6;
      gbc.insets = new Insets(5, 5, 5, 0);
      getContentPane().add(p, gbc);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(10, 5, 0, 5);
      getContentPane().add(bRestore, gbc);
      gbc.gridy = 1;
      gbc.insets = new Insets(5, 5, 0, 5);
      getContentPane().add(bRestoreAll, gbc);
      gbc.gridy = 2;
      gbc.insets = new Insets(5, 5, 0, 5);
      getContentPane().add(bClear, gbc);
      gbc.gridy = 3;
      getContentPane().add(bClearAll, gbc);
      gbc.gridy = 4;
      getContentPane().add(bCancel, gbc);
      pack();
    }
    
    public File[] getSelectedBackups(){
      return selectedBackups;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == bRestore){
        // Indices come in ascending order, so the result keeps the list order of the selected
        // rows.
        int indexes[] = lBackups.getSelectedIndices();
        if (indexes == null || indexes.length == 0)
          return;
        selectedBackups = new File[indexes.length];
        for (int i = 0; i < indexes.length; i++)
          selectedBackups[i] =  backups.get(indexes[i]);
        option = JOptionPane.OK_OPTION;
        setVisible(false);
      }else if (e.getSource() == bRestoreAll){
        selectedBackups = new File[backups.size()];
        for (int i = 0; i < selectedBackups.length; i++)
          selectedBackups[i] = backups.get(i);
        option = JOptionPane.OK_OPTION;
        setVisible(false);
      }else if (e.getSource() == bClear){
        int indexes[] = lBackups.getSelectedIndices();
        if (indexes == null || indexes.length == 0)
          return;
        // The files are collected first and removed together, because removing by index inside the
        // loop would shift the later indices. With selected indices 1 and 3, removing index 1
        // first would move the file at 3 to index 2.
        ArrayList<File> list = new ArrayList<File>();
        for (int i = 0; i < indexes.length; i++){
          backups.get(indexes[i]).delete();
          list.add(backups.get(indexes[i]));
        }
        backups.removeAll(list);
        // Clearing the last backup closes the dialog as cancelled, so the caller gets null.
        if (backups.isEmpty()){
          option = JOptionPane.CANCEL_OPTION;
          setVisible(false);
        }
        // The model keeps no listeners, so the list only shows the change because of this repaint.
        lBackups.repaint();
      }else if (e.getSource() == bClearAll){
        // Deletes every listed file and closes as cancelled, so nothing is restored.
        for (File file : backups)
          file.delete();
        option = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }else if (e.getSource() == bCancel){
        option = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
        
    }
    
  }
    
  /**
   * The single-selection dialog: the user picks one backup with Ok, or deletes the selected one or
   * all of them.
   */
  private class RestoreDialog extends AbstractRestoreDialog implements ActionListener{
    
    private JButton bOk = new JButton("Ok");
    
    /**
     * Stays null unless Ok closes the dialog with a row selected.
     */
    protected File selectedBackup = null;
    
    public RestoreDialog(JFrame window, List<File> backups, TextEditor textEditor) {
      super(window);
      this.textEditor = textEditor;
      this.backups = backups;
      setTitle("Restore");
      setModal(true);
      setResizable(false);
      getRootPane().setDefaultButton(bOk);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      
      lBackups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      lBackups.setModel(listModel);
      Dimension d = new Dimension(400, 300);
      lBackups.setMinimumSize(d);
      lBackups.setMaximumSize(d);
      lBackups.setSelectedIndex(0);
      lBackups.setCellRenderer(new RestoreListCellRenderer());
      JPanel p = new JPanel();
      p.setBorder(new CompoundBorder(new TitledBorder("Backup"), new EmptyBorder(0, 5, 5, 5)));
      p.setLayout(new BorderLayout());
      JScrollPane scrollPane = new JScrollPane(lBackups);
      // The list shows this much of itself and scrolls when it is longer.
      scrollPane.setPreferredSize(d);
      p.add(scrollPane, BorderLayout.CENTER);
      
      bOk.setMnemonic('O');
      bClear.setMnemonic('C');
      bClearAll.setMnemonic('A');
      bCancel.setMnemonic('N');
      bOk.addActionListener(this);
      bClear.addActionListener(this);
      bClearAll.addActionListener(this);
      bCancel.addActionListener(this);
      GridBagLayout gbl = new GridBagLayout();
      getContentPane().setLayout(gbl);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      // Five rows for the list panel, beside four buttons in rows 0 to 3.
      gbc.gridheight = 5;
      gbc.insets = new Insets(5, 5, 5, 0);
      getContentPane().add(p, gbc);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(10, 5, 0, 5);
      getContentPane().add(bOk, gbc);
      gbc.gridy = 1;
      gbc.insets = new Insets(5, 5, 0, 5);
      getContentPane().add(bClear, gbc);
      gbc.gridy = 2;
      getContentPane().add(bClearAll, gbc);
      gbc.gridy = 3;
      getContentPane().add(bCancel, gbc);
      pack();
    }
    
    public File getSelectedBackup(){
      return selectedBackup;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == bOk){
        int index = lBackups.getSelectedIndex();
        if (index == -1)
          return;
        selectedBackup = backups.get(index);
        option = JOptionPane.OK_OPTION;
        setVisible(false);
      }else if (e.getSource() == bClear){
        int index = lBackups.getSelectedIndex();
        if (index == -1)
          return;
        // The file is deleted before its entry is dropped, so the index still refers to that file.
        backups.get(index).delete();
        backups.remove(index);
        if (backups.isEmpty()){
          option = JOptionPane.CANCEL_OPTION;
          setVisible(false);
        }
        lBackups.repaint();
      }else if (e.getSource() == bClearAll){
        for (File file : backups)
          file.delete();
        option = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }else if (e.getSource() == bCancel){
        option = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
        
    }
    
  }
  
  /**
   * Holds the state both dialogs share. Only one of textEditor or multiTextComponent is set, and
   * that choice decides which getBackups overload refreshModel calls.
   */
  private class AbstractRestoreDialog extends JDialog{
    protected JList lBackups = new JList();
    protected JButton bClear = new JButton("Clear");
    protected JButton bClearAll = new JButton("Clear All");
    protected JButton bCancel = new JButton("Cancel");
    /**
     * Starts as cancel, so closing the window without a button reports cancel.
     */
    protected int option = JOptionPane.CANCEL_OPTION;
    protected List<File> backups = null;
    protected TextEditor textEditor = null;
    protected MultiTextComponent multiTextComponent = null;
    /**
     * Reads backups on every call instead of copying it, so changing or reassigning backups
     * changes what the list shows once it is repainted or revalidated.
     */
    protected ListModel listModel = new ListModel(){
      @Override
      public void addListDataListener(ListDataListener l) {
      }
      @Override
      public Object getElementAt(int i) {
        // Each row painted reopens and reads its file through getBackupInformation.
        return getBackupInformation(backups.get(i));
      }
      @Override
      public int getSize() {
        return backups.size();
      }
      @Override
      public void removeListDataListener(ListDataListener l) {
      }
    };
    
    public AbstractRestoreDialog(JFrame window){
      super(window);
    }
    
    // Backup file layout: id, component class name, description, date
    @SuppressWarnings("resource")
    protected String getBackupInformation(File src){
      // Returns "description|date" for the list renderer to split. An unreadable file gives
      // "null|", because result stays null and date is empty.
      String result = null;
      Date date = null;
      FileInputStream fis = null;
      ObjectInputStream ois = null;
      try{
          ois = new ObjectInputStream(fis = new FileInputStream(src));
          try{
          ois.readLong();
          ois.readObject();
          result = (String)ois.readObject();
          date = (Date)ois.readObject();
          }catch(EOFException e){
            e.printStackTrace();
          }
      }catch(FileNotFoundException e){
        result = null;
      }catch(IOException e){
        result = null;
      }catch (ClassNotFoundException e) {
        result = null;
      }finally{
        try{
          if(ois != null)ois.close();
          else if(fis != null)fis.close();
        }catch(IOException e){
          result = null;
        }
      }
      // A file whose id no longer reads, or that is gone, makes a rescan, so that it drops out of
      // the list. One whose id still reads would be listed again, so it stays without a rescan.
      if (result == null && getId(src) < 0)
        refreshModel();
      return result + "|" + (date == null ? "" : date.toGMTString());
    }
    
    /**
     * Rebuilds backups from the directory with the same filter used to open the dialog. It selects
     * the first entry again, or closes the dialog as cancelled when nothing is left.
     */
    protected void refreshModel(){
      if (textEditor != null)
        backups = DocumentRestorer.getBackups(getOwner(), textEditor);
      else
        backups = DocumentRestorer.getBackups(getOwner(), multiTextComponent);
      if (!backups.isEmpty())
        lBackups.setSelectedIndex(0);
      else{
        option = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
      lBackups.revalidate();
      lBackups.repaint();
    }
    
    public int getOption(){
      return option;
    }
    
    /**
     * Splits the model's "description|date" string at its first bar: the row shows the
     * description, and the tooltip shows the description, a space, then the date. Example:
     * "draft|X" shows "draft" with the tooltip "draft X".
     */
    protected class RestoreListCellRenderer extends JLabel implements ListCellRenderer {
      public RestoreListCellRenderer() {
        // Without opacity the JLabel would not paint the selection background colours set below.
        setOpaque(true);
      }
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String temp = value.toString();
        setText(temp.substring(0, temp.indexOf('|')));
        setToolTipText(temp.substring(0, temp.indexOf('|')) + ' ' + temp.substring(temp.indexOf('|') + 1));
        if (isSelected) {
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
