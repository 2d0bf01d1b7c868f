/*
 * Shows a modal dialog that lists every text editor of a MultiTextComponent and brings the chosen
 * editor's tab forward. The static entry point builds the inner dialog, centres it on the screen
 * and shows it. Because the dialog is modal, setVisible blocks until a button or the close box
 * disposes the dialog. The dialog copies the component's editors once into its own list. The list
 * model, the cell renderer and the Select popup all index into that copy, so row i, menu item i
 * and adapter i must describe the same editor.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataListener;

import normeto.multitext.EditorAdapterFactory;
import normeto.multitext.EditorType;
import normeto.multitext.MultiTextComponent;
import normeto.multitext.TextEditorAdapter;
import normeto.text.TextEditor;

/**
 * This class defines editor activation dialog.
 */

public class EditorActivator
{
  /**
   * Centres the dialog on the screen from its packed size, so it must run after pack(). For a
   * 1920x1080 screen and a 520x340 dialog, x = (1920-520)/2 = 700 and y = (1080-340)/2 = 370. A
   * dialog wider or taller than the screen is pinned to 0 instead of getting a negative offset.
   */
  private static void establishBounds(JDialog dialog)
  {
    Dimension dialogSize = dialog.getSize();
    Dimension screenSize = dialog.getToolkit().getScreenSize();
    
    int x = Math.max((screenSize.width - dialogSize.width) / 2, 0);
    int y = Math.max((screenSize.height - dialogSize.height) / 2, 0);
    
    dialog.setBounds (x, y, dialogSize.width, dialogSize.height);
  } 
  
  /**
   * Shows the editor activation dialog.
   *
   * @param multiTextComponent multiText component.
   */
   
  public static void showEditorActivationDialog(MultiTextComponent multiTextComponent)
  {
    // EditorActivationDialog is a non-static inner class, so a throwaway EditorActivator instance
    // serves as its enclosing instance.
    EditorActivationDialog dialog = new EditorActivator().new EditorActivationDialog(multiTextComponent);
    establishBounds(dialog);    
    dialog.setVisible(true);
  } 
  
  /**
   * This class defines modal dialog for editor activation.
   *
   */
   
  private class EditorActivationDialog extends JDialog implements ActionListener
  {
    protected JList lTexts = new JList ();
    
    private JButton bActivate = new JButton("Activate"),
                      bCurrent = new JButton("Current"),
                      bSelect = new JButton("Select"), 
                      bCancel = new JButton("Cancel");
    /**
     * Index of the editor that was current when the dialog opened. It stays 0 if no adapter
     * matches, and the Current button returns the selection to it.
     */
    private int currentIndex = 0;
    private MultiTextComponent multiTextComponent = null;
    /**
     * Snapshot of the component's editors, taken in the constructor and not changed afterwards.
     */
    private ArrayList<TextEditor> texts = null;
    private ArrayList<TextEditor> selectedTexts = null;
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem miHide = new JMenuItem("Hide");
    
    protected int option = JOptionPane.CANCEL_OPTION;   
    
    /**
     * Read-only model over texts. A row shows the loaded file's bare name, or the component's
     * generated title for an editor without a file. Since texts does not change while the dialog
     * is open, the model keeps no listeners and fires no change events.
     */
    protected ListModel listModel = new ListModel () {
      public int getSize()
      {
        return texts.size();
      }//getSize()
  
      public Object getElementAt(int index)
      {
        if(texts.get(index).isFileLoaded()) {
          return texts.get(index).getFile().getName();
        }
        else {
          return MultiTextComponent.createTitleForTextComponent(texts.get(index));
        }          
      }//getElementAt(int)
  
      public void addListDataListener(ListDataListener l)
      {
      }//addListDataListener(ListDataListener)

      public void removeListDataListener(ListDataListener l)
      {
      }//removeListDataListener(ListDataListener)
    };//new ListModel()    
    
    
    /** This will allow to display a tabbed menus */
    private void buildPopupMenu()
    {
      // Adds one numbered item per adapter. Item i reads texts.get(i), so this relies on
      // getTextEditorAdapters() and getTextEditors() giving the editors in the same order and
      // count. It must also run after texts is filled.
      TextEditorAdapter[] textAdapters = multiTextComponent.getTextEditorAdapters();
      
      for(int i = 0; i < textAdapters.length; i++) {
        EditorType editorType = EditorAdapterFactory.getEditorTypeForTextEditorAdapter(textAdapters[i]);
        String fname = null;
        if(texts.get(i).isFileLoaded()) {
          fname = texts.get(i).getFile().getAbsolutePath();
        }
        else {
          fname = MultiTextComponent.createTitleForTextComponent(texts.get(i));
        }
        TabMenuItem tabItem = new TabMenuItem(editorType.getName(), i, fname);
        popupMenu.add(tabItem);
      }
      popupMenu.addSeparator();
      // Hide only closes the popup and leaves the list selection unchanged.
      popupMenu.add(miHide);
      miHide.setMnemonic(KeyEvent.VK_H);
      miHide.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          popupMenu.setVisible(false);
        }//actionPerformed(ActionEvent)
      });     
    }//buildPopupMenu()    
    
    
    /** Find the current selection */
    private void setCurrentIndex()
    {
      TextEditorAdapter[] textAdapters = multiTextComponent.getTextEditorAdapters();
      for(int i = 0; i < textAdapters.length; i++)
      {
        // Matches by identity against the component's current adapter and stops at the first hit.
        if(textAdapters[i] == multiTextComponent.getCurrentEditorAdapter())
        {
          currentIndex = i;
          break;
        }
      }
    }     
    
    
    /**
     * The order of steps matters here: texts is filled before buildPopupMenu reads it, and
     * currentIndex is found before the list selects it. Activate is the default button, so Enter
     * activates the selected editor.
     */
    public EditorActivationDialog (MultiTextComponent multiTextComponent)
    {
      super();
      setTitle("Editor activation");
      setModal (true);
      setResizable (false);
      getRootPane().setDefaultButton(bActivate);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      this.multiTextComponent = multiTextComponent;
      texts = new ArrayList<TextEditor>();
      TextEditor[] te = multiTextComponent.getTextEditors();
      for(int i = 0; i < te.length; i++)
      {
        texts.add(te[i]);
      }
      
      buildPopupMenu();
      setCurrentIndex();
      
      lTexts.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
      lTexts.setModel(listModel);
      
      // The list area gets one fixed size, and pack() sizes the dialog from it.
      Dimension dimension = new Dimension (400, 300);
      lTexts.setMinimumSize(dimension);
      lTexts.setMaximumSize(dimension);
      lTexts.setSelectedIndex(currentIndex);
      // The renderer replaces the model's plain string with a label that also carries a tooltip.
      lTexts.setCellRenderer(new TextsListCellRenderer());

      JPanel mainPanel = new JPanel();
      mainPanel.setBorder(new CompoundBorder(new TitledBorder ("Editor"), new EmptyBorder(0, 5, 5, 5)));
      mainPanel.setLayout (new BorderLayout());
      JScrollPane scrollPane = new JScrollPane(lTexts);
      // The list shows this much of itself and scrolls when it is longer.
      scrollPane.setPreferredSize (dimension);
      mainPanel.add (scrollPane, BorderLayout.CENTER);

      bActivate.setMnemonic(KeyEvent.VK_A);
      bCurrent.setMnemonic(KeyEvent.VK_U);
      bSelect.setMnemonic(KeyEvent.VK_S);
      bCancel.setMnemonic(KeyEvent.VK_C);
      bActivate.addActionListener (this);
      bCurrent.addActionListener (this);
      bSelect.addActionListener (this);
      bCancel.addActionListener (this);
      bActivate.setToolTipText("Activate the selected editor");
      bCurrent.setToolTipText("Select the current text editor");
      bSelect.setToolTipText("Select the editor from a menu");
      bCancel.setToolTipText("Abort editor activation dialog");
      
      GridBagLayout gbLayout = new GridBagLayout();
      getContentPane().setLayout(gbLayout); 
      GridBagConstraints gbConstraints = new GridBagConstraints();

      // The editor panel spans five grid rows in column 0. The four buttons take rows 0 to 3 of
      // column 1 and are stretched horizontally to one common width.
      gbConstraints.gridx = 0;
      gbConstraints.gridy = 0;
      gbConstraints.gridheight = 5;
      gbConstraints.insets = new Insets (5, 5, 5, 0);
      getContentPane().add (mainPanel, gbConstraints);
      gbConstraints.gridx = 1;
      gbConstraints.gridy = 0;
      gbConstraints.gridheight = 1;
      gbConstraints.fill = GridBagConstraints.HORIZONTAL;
      gbConstraints.insets = new Insets (10, 5, 0, 5);
      getContentPane().add (bActivate, gbConstraints);
      gbConstraints.gridy = 1;
      gbConstraints.insets = new Insets (5, 5, 0, 5);
      getContentPane().add (bCurrent, gbConstraints);
      gbConstraints.gridy = 2;
      gbConstraints.insets = new Insets (5, 5, 0, 5);
      getContentPane().add (bSelect, gbConstraints);
      gbConstraints.gridy = 3;
      getContentPane().add (bCancel, gbConstraints);

      // pack() sizes the dialog to its preferred layout, and establishBounds then reads that size
      // to centre it.
      pack();
    }//EditorActivationDialog(MultiTextComponent)

    public int getOption ()
    {
      return option;
    }//getOption()

    public ArrayList<TextEditor> getTexts ()
    {
      return selectedTexts;
    }//getTexts()

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e)
    {
      // If nothing is selected, Activate returns early and leaves the dialog open. Otherwise the
      // component activates the chosen editor's tab, and the dialog is hidden and disposed, which
      // ends the modal wait in showEditorActivationDialog.
      if(e.getSource() == bActivate) {
        int selectedInd = lTexts.getSelectedIndex();
        if (selectedInd == -1)
          return;
        multiTextComponent.activateTab(texts.get(selectedInd));
        
        setVisible(false);
        dispose();
      }//if
      else if(e.getSource() == bCurrent) {
        // Only moves the list selection back to the editor that was current when the dialog
        // opened; nothing is activated until Activate is pressed.
        lTexts.setSelectedIndex(currentIndex);
      }//if
      else if(e.getSource() == bSelect) {
        popupMenu.show(bSelect, bSelect.getWidth() / 2, bSelect.getHeight() / 2);
      }//if
      
      // Cancel closes without touching the component; the close box does the same through
      // DISPOSE_ON_CLOSE.
      if (e.getSource() == bCancel)
      {
        setVisible(false);
        dispose();
      }//if
    }//actionPerformed(ActionEvent)
    
    
    /** This will be used in the tabbed menu */
    public class TabMenuItem extends JMenuItem
    {
      /**
       * Zero-based row of the editor this item selects. The label numbers from 1, so index 0 shows
       * as "1 " followed by the editor type name.
       */
      private int index = 0;

      private ActionListener actionListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Choosing an item only moves the list selection; the user still has to press Activate.
          lTexts.setSelectedIndex(index);
        }//actionPerformed(ActionEvent)
      };

      public TabMenuItem(String text, int index, String fname)
      {
        super(Integer.toString(index + 1) + " " + text);
        this.index = index;
        setToolTipText(fname);
        addActionListener(actionListener);
      }//TabMenuItem(String, int, String)
    }//TabMenuItem    
    

    /**
     * Describes a text list cell renderer.
     */

    protected class TextsListCellRenderer extends JLabel implements
        ListCellRenderer
    {
      public TextsListCellRenderer()
      {
        // A JLabel is transparent by default, so without this the selection background set below
        // would not be painted.
        setOpaque(true);
      }//TextsListCellRenderer()

      public Component getListCellRendererComponent(JList list, Object value, 
          int index, boolean isSelected, boolean cellHasFocus)
      {
        // The text is rebuilt from texts by index rather than taken from value, so the tooltip can
        // be set with it: the absolute path for a file-backed editor, a fixed note otherwise.
        String text = null;
        if(texts.get(index).isFileLoaded()) {
          File file = texts.get(index).getFile();
          text = file.getName();
          setToolTipText(file.getAbsolutePath());
        }
        else {
          text = MultiTextComponent.createTitleForTextComponent(texts.get(index));
          setToolTipText("The text is without the file");
        }
        
        setText(text);

        // One label is reused for every row, so both colour pairs are set each time; otherwise an
        // earlier row's selection colours would carry over.
        if (isSelected)
        {
          setForeground(list.getSelectionForeground());
          setBackground(list.getSelectionBackground());
        }//if
        else
        {
          setForeground(list.getForeground());
          setBackground(list.getBackground());
        }//else

        return this;
      }//getListCellRendererComponent(JList, Object, int, boolean, boolean)
    }//TextsListCellRenderer
  }//EditorActivationDialog
}//EditorActivator
