package normeto.multitext;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import normeto.dialogs.DirectoryChooser;
import normeto.dialogs.DocumentRestorer;
import normeto.dialogs.EditorChooser;
import normeto.dialogs.TextSaver;
import normeto.multitext.adapters.plain.PlainTextAreaEditorAdapter;
import normeto.text.FileChangeEvent;
import normeto.text.FileChangeEventType;
import normeto.text.FileChangeListener;
import normeto.text.ITextComponent;
import normeto.text.TextEditor;
import normeto.text.components.plain.PlainTextArea;
import normeto.text.components.plain.PlainTextComponent;
import normeto.text.components.syntax.SyntaxTextComponent;

/**
 * This component is container for editors to be shown them as one tabbed page.
 * Provide specified functions of a text editor on the fly. Can manipulate
 * text editors in a group. It contains reference to the current editor and
 * can change the editor.
 */
public class MultiTextComponent extends JComponent implements SessionSupport,
                                                              NavigationSupport {
    /**
     * List of contained text components.
     */
    protected ArrayList<TextEditorAdapter> m_components = null;
    /**
     * Tabbed pane which used to show many text componets.
     */
    private JTabbedPane m_tabbedPane = null;
    /**
     * List of listeners for editor changes.
     */
    private ArrayList<EditorChangeListener> editorChangeListeners = null;
    /**
     * Popup menu which cab be used to manipulate text editors.
     */
    private JPopupMenu popupMenu = null;
    /**
     * Popup menu which to be shown if a popup menu is associated eith a
     * text component rather than with multiple tabbed pane.
     */
    private JPopupMenu popupMenuForTextComponents = null;
    private File currentDirectory = null;
    /**
     * Contains references to the currently closed files. Need for action
     * Reopen closed.
     */
    private Stack<File> closingStack = new Stack<File>();
    /**
     * Remember bookmarks for all editings. If an editor has closed then
     * its bookmarks restore after opening.
     */
    private Hashtable<String, ArrayList<BookmarkInformation>> m_bookmarks = null;
    /**
     * Object contains options and settings of the component.
     */
    private MultiTextOptions multiTextOptions = null;
    /**
     * The list of sessions.
     */
    private ArrayList<Session> sessions = new ArrayList<Session>();
    /**
     * The currently active session.
     */
    private Session currentSession = new Session();
    /**
     * Read-only mode applied to the text components located within this
     * component. Need to save the property (display mode) between
     * opening and closing of the editors.
     */
    private boolean isReadOnlyMode = false;



    /**
     * File filter matching the file name pattern, used to open from directory.
     */
    private FileFilter fileFilter = new FileFilter() {
        public boolean accept(File pathname) {
            // The regular expression is rebuilt from fileNamePattern on every call, so each
            // listing uses whichever pattern was assigned last. Pattern.matches must match the
            // whole file name, and only existing regular files are accepted.
            // A star becomes .* (any run of characters, including none) and a question mark
            // becomes .? (one character or none). For example, a?c becomes a.?c, which matches
            // both ac and abc.
            String patternString = fileNamePattern.replaceAll("\\.", "\\\\.");
            patternString = patternString.replaceAll("\\*", ".*");
            patternString = patternString.replaceAll("\\?", ".?");
            boolean result = Pattern.matches(patternString, pathname.getName());
            if (pathname.exists() && pathname.isFile() && result) {
                return true;
            } else {
                return false;
            }
        }
    };



    /**
     * Pattern of the file names to open from directory.
     */
    private String fileNamePattern = "";




    /**
     * Implement the listener. It repaints the tab title if the file has
     * been changed.
     */
    private FileChangeListener fileListener = new FileChangeListener() {
        // Copies the choice an editor just made in its own prompt into the shared options.
        // establishSettings hands those options to every editor created later, so they inherit the
        // choice. The listener then retitles that editor's tab.
        public void fileChanged(FileChangeEvent event) {
            if (event.getType() == FileChangeEventType.RELOADING) {
                /*
                 * Save the confirmation option, because the event appeared
                 * indeed this option is already used.
                 */
                multiTextOptions.
                    setConfirmationReloading(event.getSource().
                                            isConfirmReloading());
            }
            if (event.getType() == FileChangeEventType.REMOVING) {
                multiTextOptions.
                    setConfirmationRemoving(event.getSource().
                                            isConfirmRemoving());
            }
            if (event.getType() == FileChangeEventType.COPING ||
                event.getType() == FileChangeEventType.MOVING) {
                multiTextOptions.setConfirmationOverwriting(event.getSource().
                                                            isConfirmOverwriting());
            }
            // In single mode the editor sits directly in this component, so there is no tab title
            // to update.
            if (isSingleTextComponent()) {
                return;
            }
            for (int i = 0; i < m_tabbedPane.getTabCount(); i++) {
                TextEditorAdapter adapter =
                    (TextEditorAdapter)m_tabbedPane.getComponentAt(i);
                TextEditor editor = adapter.getTextEditor();
                // The source is matched by identity, and only the first matching tab is retitled.
                if (editor == event.getSource()) {
                    m_tabbedPane.setTitleAt(i, createTitleForTextComponent(editor));
                    break;
                }
            }
        }
    };


    /**
    * Initialization.
    */
    public MultiTextComponent() {
        m_components = new ArrayList<TextEditorAdapter>();
        // The options are created before establishSettings below, which reads them. They receive
        // the live component list, not a copy.
        multiTextOptions = new MultiTextOptions(this, m_components);
        TextEditorAdapter adapter = new PlainTextAreaEditorAdapter();
        // The list starts with one plain editor and is never empty afterwards.
        m_components.add(adapter);
        establishSettings(adapter);
        // create tabbed pane
        m_tabbedPane = new JTabbedPane();
        setLayout(new BorderLayout());
        // With one editor, the adapter is the direct child. The tabbed pane replaces it only when
        // a second editor is added (see newEditor).
        add(adapter, BorderLayout.CENTER);

        // This list must exist before any tab change fires, because fireEditorChanged iterates it.
        editorChangeListeners = new ArrayList<EditorChangeListener>();

        // Notice when one of the pane was selected
        m_tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Fire an event (for example, to change menu)
                fireEditorChanged(EditorChangeEventType.SELECTED);
            }
            
        });
        // add mouse listener to show context menu
        m_tabbedPane.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // The menu is shown only for the right button, on release, and only while a menu
                // is set.
                if (popupMenu != null && e.getButton() == MouseEvent.BUTTON3) {
                    popupMenu.show(m_tabbedPane, e.getX(), e.getY());
                }
            }
            
        });

        createDefaultPopupMenu();
        m_bookmarks = new Hashtable<String, ArrayList<BookmarkInformation>>();
    }


    ///////////////////////////////////////////////////////////////////////////
    ////////////////////// Session methods
    ///////////////////////////////////////////////////////////////////////////
    
    public void newSession() {
        currentSession = new Session();
    }

    public boolean isNewSession() {
        return !currentSession.isNamed();
    }

    public boolean canCreateSession() {
        return !isNewSession();
    }

    public void saveSession() {
        if (!isNewSession()) {
            currentSession.setTexts(getCurrentFiles());
        } else {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(new JLabel("Enter the name of session"));
            panel.add(Box.createVerticalStrut(5));
            JTextField nameOfSessionTextField = new JTextField(20);
            panel.add(nameOfSessionTextField);
            // No and closing the dialog cancel here, and an empty name cancels below.
            if (JOptionPane.showConfirmDialog(this, panel,
                                              "Session name",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                // No clicked, or the dialog closed
                return;
            }
            if (nameOfSessionTextField.getText() == null
                || nameOfSessionTextField.getText().equals("")) {
                return;
            }
            // Naming the current session makes it a named one, so later saves take the first
            // branch without a prompt.
            currentSession.setName(nameOfSessionTextField.getText());
            currentSession.setTexts(getCurrentFiles());
            // add with new name
            if (!sessions.contains(currentSession)) {
                sessions.add(currentSession);
            }
        }
    }

    public void saveSessionAs() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel("Enter the name of session"));
        panel.add(Box.createVerticalStrut(5));
        JTextField nameOfSessionTextField = new JTextField(20);
        panel.add(nameOfSessionTextField);
        // Same rule as in saveSession: only Yes goes on, and an empty name cancels below.
        if (JOptionPane.showConfirmDialog(this, panel,
                                          "Session name",
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            // No clicked, or the dialog closed
            return;
        }
        if (nameOfSessionTextField.getText() == null
            || nameOfSessionTextField.getText().equals("")) {
            return;
        }
        // This always creates a new session. The previous current session keeps the files last
        // saved into it.
        Session session = new Session();
        sessions.add(session);
        session.setName(nameOfSessionTextField.getText());
        session.setTexts(getCurrentFiles());
        currentSession = session;
    }

    public boolean canRenameSession() {
        return !isNewSession();
    }

    public void renameSession() {
        if (!canRenameSession()) {
            return;
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel("Enter the name of session"));
        panel.add(Box.createVerticalStrut(5));
        JTextField nameOfSessionTextField = new JTextField(20);
        nameOfSessionTextField.setText(currentSession.getName());
        panel.add(nameOfSessionTextField);
        // Same rule as in saveSession: only Yes goes on, and an empty name leaves the old name.
        if (JOptionPane.showConfirmDialog(this, panel,
                                          "Session name",
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            // No clicked, or the dialog closed
            return;
        }
        if (nameOfSessionTextField.getText() == null
            || nameOfSessionTextField.getText().equals("")) {
            return;
        }
        currentSession.setName(nameOfSessionTextField.getText());
    }

    public boolean canCloseSession() {
        return currentSession.isNamed();
    }

    public void closeSession() {
        if (!canCloseSession()) {
            return;
        }
        if (multiTextOptions.isConfirmClosingSession()) {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(new JLabel("Do you want to close the current session?"));
            panel.add(Box.createVerticalStrut(5));
            JCheckBox alwaysConfirmCheckBox =
                new JCheckBox("Always close the session without prompt");
            panel.add(alwaysConfirmCheckBox);
            int result = JOptionPane.showConfirmDialog(this.getParent(), panel,
                                              "Confirm closing of session",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE);
            // The checkbox choice is stored even when the answer is No or the dialog is closed.
            multiTextOptions.
                setConfirmationClosingSession(!alwaysConfirmCheckBox.isSelected());
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
        }
        closeAll();
        // In saveable files exists and user choise has not been made
        if (!isAllClosed()) {
            // If the user kept unsaved text open, the session is neither removed nor replaced.
            return;
        }
        // After removal the list holds no record of this session, and a new unnamed one becomes
        // current.
        sessions.remove(currentSession);
        newSession();
    }

    /**
     * Return true if only one text component opened and it does not
     * contain text.
     * 
     * @return
     */
    public boolean isAllClosed() {
        // canClear is false for the one remaining editor when it holds nothing. Callers use this
        // to learn that every close prompt was accepted.
        return isSingleTextComponent() && !getCurrentTextEditor().canClear();
    }


    /**
     * Return true if at least one session exists.
     */
    @Override
    public boolean hasSessions() {
        return sessions.size() > 0;
    }

    @Override
    public void openSession(Session session) {
        closeAll();
        // In saveable files exists and user choise has not been made
        if (!isAllClosed()) {
            return;
        }
        // The files open into new editors. The first one replaces the single editor left empty by
        // closeAll.
        openFiles(session.getTexts());
        currentSession = session;
    }

    @Override
    public Session getCurrentSession() {
        return currentSession;
    }

    @Override
    public void setCurrentSession(Session session) {
        if (session == null) {
            return;
        }
        // Unnamed sessions become current without being listed. saveSession lists them once they
        // are named.
        if (!sessions.contains(session) && session.isNamed()) {
            sessions.add(session);
        }
        currentSession = session;
    }

    @Override
    public void setSessions(ArrayList<Session> sessions) {
        if (sessions == null) {
            return;
        }
        // The list is kept by reference, so sessions added or removed here also change the
        // caller's list.
        this.sessions = sessions;
    }

    @Override
    public ArrayList<Session> getSessions() {
        return sessions;
    }

    /**
     * Set bookmarks (need when to load)
     */
    public void setBookmarks(Hashtable<String, ArrayList<BookmarkInformation>> bookmarks) {
        if (bookmarks == null) {
            return;
        }
        // The table is kept by reference and becomes the store that closing editors write into.
        // Editors already open with a loaded file pick up their entries now, keyed by absolute
        // path.
        m_bookmarks = bookmarks;
        for (TextEditorAdapter adapter : m_components) {
            if (!(adapter instanceof BookmarkSupport)) {
                continue;
            }
            if (!adapter.getTextEditor().isFileLoaded()) {
                continue;
            }
            String key = adapter.getTextEditor().getFile().getAbsolutePath();
            if (m_bookmarks.containsKey(key)) {
                BookmarkSupport bookmarkSupport = (BookmarkSupport)adapter;
                bookmarkSupport.setBookmarks(m_bookmarks.get(key));
            }
        }
    }

    public Hashtable<String, ArrayList<BookmarkInformation>> getBookmarks() {
        // Refreshes the table from every open editor before returning it. An open file without
        // bookmarks loses its entry, so the result holds the open editors plus files closed
        // earlier.
        for (TextEditorAdapter adapter : m_components) {
            if (!(adapter instanceof BookmarkSupport)) {
                continue;
            }
            if (!adapter.getTextEditor().isFileLoaded()) {
                continue;
            }
            BookmarkSupport bookmarkSupport = (BookmarkSupport)adapter;
            String key = adapter.getTextEditor().getFile().getAbsolutePath();
            if (bookmarkSupport.hasBookmarks()) {
                m_bookmarks.put(key, bookmarkSupport.getBookmarks());
            } else if (m_bookmarks.containsKey(key)) {
                m_bookmarks.remove(key);
            }
        }
        return m_bookmarks;
    }

    /**
     * Stores one editor's bookmarks under its file's absolute path, or drops the entry if the
     * editor has none. Editors without a loaded file leave the table untouched.
     */
    private void addBookmarks(TextEditorAdapter adapter) {
        if (!(adapter instanceof BookmarkSupport)) {
            return;
        }
        if (adapter.getTextEditor().isFileLoaded()) {
            if (m_bookmarks.
                containsKey(adapter.getTextEditor().getFile().getAbsolutePath()) &&
                !((BookmarkSupport)adapter).hasBookmarks()) {
                m_bookmarks.
                remove(adapter.getTextEditor().getFile().getAbsolutePath());
            }
            if (((BookmarkSupport)adapter).hasBookmarks()) {
                m_bookmarks.
                put(adapter.getTextEditor().getFile().getAbsolutePath(),
                                     ((BookmarkSupport)adapter).getBookmarks());
            }
        }
    }
        
    public boolean hasFavorites() {
        // getBookmarks refreshes the table first. Removing keys while walking them relies on
        // Hashtable's keys() Enumeration, which does not fail fast the way an iterator does.
        for (Enumeration<String> e = getBookmarks().keys(); e.hasMoreElements();) {
            String path = e.nextElement();
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                // File has been deleted,
                // then should delete from bookmarks too.
                m_bookmarks.remove(path);
            }
        }
        return m_bookmarks.size() > 0;
    }


    public MultiTextOptions getMultiTextOptions() {
        return multiTextOptions;
    }


    //////////////////////////////////////////////////////////////
    ////////////////////// Popup menu ////////////////////////////
    //////////////////////////////////////////////////////////////

    /**
     * Create the default context menu.
     */
    protected void createDefaultPopupMenu() {
        JMenu newEditorMenu = EditorChooser.createEditorMenu(this);
        final JMenuItem pmiActivatePrevious = new JMenuItem("Activate Previous");
        final JMenuItem pmiActivateNext = new JMenuItem("Activate Next");
        final JMenuItem pmiMoveLeft = new JMenuItem("Move Left");
        final JMenuItem pmiMoveRight = new JMenuItem("Move Right");
        final JMenuItem pmiClose = new JMenuItem("Close");
        final JMenuItem pmiCloseOthers = new JMenuItem("Close Others");
        final JMenuItem pmiCloseAll = new JMenuItem("Close All");
        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
                                           // The enable states are recomputed each time the menu
                                           // opens, because the tabs change between showings.
                                           public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                               pmiActivatePrevious.setEnabled(canActivatePrevious());
                                               pmiActivateNext.setEnabled(canActivateNext());
                                               pmiMoveLeft.setEnabled(canMoveLeft());
                                               pmiMoveRight.setEnabled(canMoveRight());
                                               pmiClose.setEnabled(canClose());
                                               pmiCloseOthers.setEnabled(canCloseOthers());
                                               pmiCloseAll.setEnabled(canCloseAll());
                                           }

                                           public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                                           }

                                           public void popupMenuCanceled(PopupMenuEvent e) {
                                           }
                                       });
        popupMenu.add(newEditorMenu);
        popupMenu.addSeparator();
        popupMenu.add(pmiActivatePrevious);
        popupMenu.add(pmiActivateNext);
        popupMenu.addSeparator();
        popupMenu.add(pmiMoveLeft);
        popupMenu.add(pmiMoveRight);
        popupMenu.addSeparator();
        popupMenu.add(pmiClose);
        popupMenu.add(pmiCloseOthers);
        popupMenu.add(pmiCloseAll);
        // Mnemonics
        newEditorMenu.setMnemonic('N');
        pmiActivatePrevious.setMnemonic('P');
        pmiActivateNext.setMnemonic('N');
        pmiMoveLeft.setMnemonic('L');
        pmiMoveRight.setMnemonic('R');
        pmiClose.setMnemonic('C');
        pmiCloseOthers.setMnemonic('O');
        pmiCloseAll.setMnemonic('A');
        // Add listeners
        ActionListener listener = new ActionListener() {
                                      public void actionPerformed(ActionEvent e) {
                                          // One listener serves all items and dispatches on the
                                          // source's identity.
                                          if (e.getSource() == pmiActivatePrevious) {
                                              activatePrevious();
                                          } else if (e.getSource() == pmiActivateNext) {
                                              activateNext();
                                          } else if (e.getSource() == pmiMoveLeft) {
                                              moveLeft();
                                          } else if (e.getSource() == pmiMoveRight) {
                                              moveRight();
                                          } else if (e.getSource() == pmiClose) {
                                              close();
                                          } else if (e.getSource() == pmiCloseOthers) {
                                              closeOthers();
                                          } else if (e.getSource() == pmiCloseAll) {
                                              closeAll();
                                          }
                                      }
                                  };
        pmiActivatePrevious.addActionListener(listener);
        pmiActivateNext.addActionListener(listener);
        pmiMoveLeft.addActionListener(listener);
        pmiMoveRight.addActionListener(listener);
        pmiClose.addActionListener(listener);
        pmiCloseOthers.addActionListener(listener);
        pmiCloseAll.addActionListener(listener);
    }

    /**
     * Set the popup menu for the tabbed pane.
     * @param popupMenu
     */
    public void setPopupMenu(JPopupMenu popupMenu) {
        // Replaces the menu shown on right-click over the tabs. Null turns that menu off, because
        // the mouse handler checks for null.
        this.popupMenu = popupMenu;
    }

    /**
     * Set the popup menu for the text components.
     */
    public void setPopupMenuForTextComponents(JPopupMenu popupMenuForTextComponents) {
        // Null is ignored, so once set, the text popup cannot be removed here. Editors added later
        // receive it in establishSettings.
        if (popupMenuForTextComponents == null) {
            return;
        }
        this.popupMenuForTextComponents = popupMenuForTextComponents;
        for (TextEditorAdapter adapter : m_components) {
            TextEditor editor = adapter.getTextEditor();
            JTextComponent component = editor.getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ((ITextComponent)component).
                    setPopupMenu(this.popupMenuForTextComponents);
            }
        }
    }


    private boolean isTextEmpty(JTextComponent textComponent) {
        // Empty means a document of length zero. Whitespace counts as text.
        return (textComponent.getDocument().getLength() == 0);
    }


    ///////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods to close text components or tabs
    ///////////////////////////////////////////////////////////////////////////

    public boolean canClose() {
        TextEditor editor = getCurrentTextEditor();
        // This is false in one case only: a single editor with no file and no text, where closing
        // would change nothing.
        return !isSingleTextComponent() ||
            editor.isFileLoaded() ||
            !isTextEmpty(editor.getTextComponent());
    }

    public boolean canCloseOthers() {
        return !isSingleTextComponent();
    }

    /**
     * Same condition as canClose.
     */
    public boolean canCloseAll() {
        TextEditor editor = getCurrentTextEditor();
        return !isSingleTextComponent() ||
            editor.isFileLoaded() ||
            !isTextEmpty(editor.getTextComponent());
    }


    /**
     * Methods return the active text editor.
     *
     * @return reference to current text editor.
     */
    public TextEditor getCurrentTextEditor() {
        return getCurrentEditorAdapter().getTextEditor();
    }


    /**
     * Return the adapter of a text editor which is now active.
     *
     * @return adapter of current text editor.
     */
    public TextEditorAdapter getCurrentEditorAdapter() {
        // In single mode there are no tabs, so the list is the only source.
        if (isSingleTextComponent()) {
            return m_components.get(0);
        }
        int index = m_tabbedPane.getSelectedIndex();
        if (index == -1) {
            // No tab is selected, fall back to the first component.
            return m_components.get(0);
        } else {
            // The current component is taken from the tabbed pane,
            // because it can be selected by setSelectedComponent(),
            // addTab() or insertTab().
            return (TextEditorAdapter)m_tabbedPane.getComponentAt(index);
        }
    }

    /**
     * Apply settings to the text editor.
     *
     * @param adapter
     */
    protected void establishSettings(TextEditorAdapter adapter) {
        // Pushes the shared options to one editor. Every editor passes through here before it is
        // shown, so an editor added later matches the others.
        TextEditor editor = adapter.getTextEditor();
        // margin
        int textMargin = multiTextOptions.getMargin();
        editor.getTextComponent().
            setMargin(new Insets(textMargin, textMargin, textMargin, textMargin));
        // backup manager
        editor.getBackupManager().setEnabled(multiTextOptions.isPersistBackups());
        // encoding
        editor.setEncoding(multiTextOptions.getEncoding());
        // Current directory
        editor.setCurrentDirectory(currentDirectory);
        // confirmations
        editor.setConfirmationReloading(multiTextOptions.isConfirmReloading());
        editor.setConfirmationRemoving(multiTextOptions.isConfirmRemoving());
        editor.setConfirmationOverwriting(multiTextOptions.isConfirmOverwriting());
        // listeners
        // remove first listener to protect the add to many listeners
        editor.removeFileChangeListener(fileListener);
        editor.addFileChangeListener(fileListener);
        // Apply settings if this is JTextArea instance
        if (editor.getTextComponent() instanceof JTextArea) {
            JTextArea textComponent = (JTextArea)editor.getTextComponent();
            textComponent.setFont(multiTextOptions.getFont());
            textComponent.setForeground(multiTextOptions.getForeground());
            textComponent.setCaretColor(multiTextOptions.getForeground());
            // The selection is drawn in the foreground colour with its text in the background
            // colour, so selected text appears inverted.
            textComponent.setSelectionColor(multiTextOptions.getForeground());
            textComponent.setBackground(multiTextOptions.getBackground());
            textComponent.setSelectedTextColor(multiTextOptions.getBackground());
            textComponent.setTabSize(multiTextOptions.getTabSize());
            // set wrapping
            textComponent.setLineWrap(multiTextOptions.getLineWrap());
            textComponent.setWrapStyleWord(multiTextOptions.getWrapStyleWord());
        }
        // PlainTextArea
        if (editor.getTextComponent() instanceof PlainTextArea) {
            ((PlainTextArea)editor.getTextComponent()).
                setAutoIndentMode(multiTextOptions.isAutoIndentMode());
        }
        // Check next instance
        if (editor.getTextComponent() instanceof PlainTextComponent) {
            // These type checks are independent, so a component matching several of them receives
            // each group of settings in turn.
            PlainTextComponent textComponent =
                (PlainTextComponent)editor.getTextComponent();
            textComponent.
                setAutoIndentMode(multiTextOptions.isAutoIndentMode());
            textComponent.setFont(multiTextOptions.getFont());
            textComponent.setForeground(multiTextOptions.getForeground());
            textComponent.setCaretColor(multiTextOptions.getForeground());
            textComponent.setSelectionColor(multiTextOptions.getForeground());
            textComponent.setBackground(multiTextOptions.getBackground());
            textComponent.setSelectedTextColor(multiTextOptions.getBackground());
        }
        // Check next instance
        if (editor.getTextComponent() instanceof SyntaxTextComponent) {
            SyntaxTextComponent textComponent =
                (SyntaxTextComponent)editor.getTextComponent();
            textComponent.setCodeFoldingEnabled(multiTextOptions.isCodeFoldingEnabled());
            textComponent.
                setHighlightCurrentLine(multiTextOptions.isCurrentLineHighlighted());
            textComponent.
                setBracketMatchingEnabled(multiTextOptions.isBracketMatchingAnimated());
            textComponent.setMarkOccurrences(multiTextOptions.isOccurrencesMarked());
            textComponent.setPaintTabLines(multiTextOptions.isTabLinesPainted());
            // The theme is applied after the individual flags above.
            multiTextOptions.setThemeForTextComponent(textComponent);
        }
        
        // Implements ITextComponent interface
        if (editor.getTextComponent() instanceof ITextComponent) {
            ITextComponent textComponent =
                (ITextComponent)editor.getTextComponent();
            // popup menu
            if (popupMenuForTextComponents != null) {
                textComponent.setPopupMenu(popupMenuForTextComponents);
            }
        }

        // Create bookmarks
        if (adapter instanceof BookmarkSupport) {
            BookmarkSupport syntaxAdapter = (BookmarkSupport)adapter;
            syntaxAdapter.setLineNumbersEnabled(multiTextOptions.isLineNumbersShowed());
            syntaxAdapter.setBookmarksEnabled(multiTextOptions.isBookmarksEnabled());
            // This keeps the stored bookmarks in step with this editor's file events (see
            // BookmarkChangeListener).
            BookmarkChangeListener bookmarkListener = new BookmarkChangeListener(adapter);
            adapter.getTextEditor().addFileChangeListener(bookmarkListener);
        }
    }

    /**
     * If a single, only empty text component opened, then we can replace
     * it with another editor.
     * @return true if we can change current text editor
     */
    protected boolean canChangeEditor() {
        // True when the current editor cannot be cleared, meaning it holds nothing. In tabbed mode
        // this applies to the selected tab only.
        return !getCurrentTextEditor().canClear();
    }

    /**
     * Replace the active text editor with new one.
     * @param adapter
     */
    protected void changeEditor(TextEditorAdapter adapter) {
        // The replaced editor is discarded, so its backups are stopped before the switch.
        getCurrentTextEditor().getBackupManager().turnOff();
        establishSettings(adapter);
        if (isSingleTextComponent()) {
            remove(m_components.get(0));
            m_components.clear();
            m_components.add(adapter);
            add(adapter, BorderLayout.CENTER);
            adapter.revalidate();
            adapter.repaint();
        } else {
            TextEditorAdapter currentAdapter = getCurrentEditorAdapter();
            // The list index and the selected tab index address the same adapter because both
            // orders match.
            int index = m_components.indexOf(currentAdapter);
            m_components.set(index, adapter);
            int tabIndex = m_tabbedPane.getSelectedIndex();
            m_tabbedPane.removeTabAt(tabIndex);
            // Reinserting at the same index keeps the tab's position. The title comes from the new
            // editor.
            m_tabbedPane.insertTab(createTitleForTextComponent(adapter.getTextEditor()),
                                   null, adapter, null, tabIndex);
            m_tabbedPane.setSelectedIndex(tabIndex);
            m_tabbedPane.revalidate();
            m_tabbedPane.repaint();
        }
    }
    
    /**
     * Replace current editor with another. This method differs 
     * from changeEditor and from newEditor. In case of newEditor
     * the new editor will be created as a new tab, 
     * in case of changeEditor the old editor will be just replaced by new one.
     * In this case the file will be kept opened in the new editor.
     * 
     * @param adapter
     */
    public void replaceEditor(TextEditorAdapter adapter) {
        // keep reference to the current file
        File file = getCurrentEditorAdapter().getTextEditor().getFile();
        
        // The file was captured before this call because afterwards the current adapter is the new
        // one. Only the file reference carries over, and the new editor opens it itself.
        changeEditor(adapter);
        // open the current file in the new editor
        if (file != null) {
            adapter.getTextEditor().open(file);
        }
        // fire the event
        fireEditorChanged(EditorChangeEventType.REPLACED);
    }

    /**
     * Add an empty text editor. If only one clean text component opened,
     * then it will be replaced.
     */
    public void newEditor() {
        newEditor(new PlainTextAreaEditorAdapter());
    }


    /**
     * Add an empty text editor. If only one clean text component opened,
     * then it will be replaced.
     */
    public void newEditor(TextEditorAdapter adapter) {
        // canChangeEditor does not look at the number of editors, so an empty current tab among
        // several is also replaced in place rather than joined by a new tab.
        if (canChangeEditor()) {
            changeEditor(adapter);
        } else {
            TextEditor editor = adapter.getTextEditor();
            establishSettings(adapter);
            if (isSingleTextComponent()) {
                // Switching from single to tabbed mode. The existing editor becomes tab 0 and the
                // new one tab 1, and then the tabbed pane takes the adapter's place as this
                // component's child.
                TextEditorAdapter firstAdapter = m_components.get(0);
                m_tabbedPane.addTab(createTitleForTextComponent(m_components.
                                                                get(0).getTextEditor()),
                                    firstAdapter);
                m_tabbedPane.addTab(createTitleForTextComponent(editor), adapter);
                remove(firstAdapter);
                add(m_tabbedPane, BorderLayout.CENTER);
                // Selection changes fire SELECTED through the tab change listener before ADDED is
                // fired below.
                m_tabbedPane.setSelectedIndex(1);
            } else {
                m_tabbedPane.addTab(createTitleForTextComponent(editor), adapter);
                m_tabbedPane.setSelectedIndex(m_tabbedPane.getTabCount() - 1);
            }
            // The list is extended only after the tabs exist. While the first two tabs are being
            // created, isSingleTextComponent still holds, so SELECTED events fired by the tab
            // listener report the first editor.
            m_components.add(adapter);
            m_tabbedPane.revalidate();
            m_tabbedPane.repaint();
        }
        fireEditorChanged(EditorChangeEventType.ADDED);
    }


    /**
     * Make the string for the tab title.
     * @param editor
     * @return
     */
    public static String createTitleForTextComponent(TextEditor editor) {
        if (!editor.isFileLoaded()) {
            return "noname";
        }
        String fileName = editor.getFile().getName();
        // Truncate for too long file names
        if (fileName.length() >= 40) {
            fileName = fileName.substring(0, 39) + "...";
        }
        return fileName;
    }


    /**
     * Return true if only one text component opened. It can be true
     * if tab does not opened. In this case only one text component
     * opened.
     * @return true if one text editor opened
     */
    public boolean isSingleTextComponent() {
        // This decides the mode of the whole class. With one entry, that adapter is this
        // component's direct child and there are no tabs. With more entries, tab i holds
        // m_components.get(i), an order that newEditor, changeEditor, moveLeft and moveRight keep
        // in step.
        return m_components.size() == 1;
    }


    /**
     * Called after a tab and its list entry have been removed. With one tab left, the tabbed pane
     * is swapped back for that adapter, returning to single mode. Otherwise the pane is only laid
     * out again.
     */
    protected void replaceTabbedPaneOnScrollPane() {
        // if only one text editor remained then remove tabbed pane
        if (m_tabbedPane.getTabCount() == 1) {
            TextEditorAdapter adapter = m_components.get(0);
            m_tabbedPane.removeTabAt(0);
            // replace tabbed pane with a text component
            remove(m_tabbedPane);
            add(adapter, BorderLayout.CENTER);
            adapter.revalidate();
            adapter.repaint();
        } else {
            m_tabbedPane.revalidate();
            m_tabbedPane.repaint();
        }
    }

    /**
     * Close an active text editor.
     */
    public void close() {
        // Closes the current editor. If isTextSaved returns false, nothing changes. Otherwise the
        // file, if it has one, is pushed for reopenClosed and the bookmarks are stored before the
        // editor goes away.
        TextEditorAdapter adapter = getCurrentEditorAdapter();
        TextEditor editor = adapter.getTextEditor();
        if (!editor.isTextSaved()) {
            return;
        }
        // Save to a stack file name; an untitled editor has none to reopen
        if (editor.isFileLoaded()) {
            closingStack.push(editor.getFile());
        }
        // Add bookmarks
        addBookmarks(adapter);
        // If only one text component present - then close fully
        if (isSingleTextComponent()) {
            // The last editor is cleared rather than removed, because the component list must
            // always keep one entry.
            editor.clear();
        } else {
            // Turn off backup manager of the closed text component
            editor.getBackupManager().turnOff();
            // close
            m_components.remove(adapter);
            int index = m_tabbedPane.getSelectedIndex();
            // Check if tab was not closed yet
            if (index != -1) {
                m_tabbedPane.removeTabAt(index);
            }
            // Check for conditions to replace the tabbed pane
            // with last text component
            replaceTabbedPaneOnScrollPane();
            // Focus goes to whichever editor is current after the removal.
            getCurrentTextEditor().getTextComponent().grabFocus();
        }
        fireEditorChanged(EditorChangeEventType.CLOSED);
        System.gc();
    }

    /**
     * Close all but the current editor.
     * 
     * @return true when the others are closed
     */
    public boolean closeOthers() {
        if (isSingleTextComponent()) {
            return true;
        }
        // Retrieve the editor adapter which will not be closed
        TextEditor editor = getCurrentTextEditor();
        // Close others
        for (int i = 0; i < m_tabbedPane.getTabCount(); i++) {
            TextEditorAdapter adapter =
                (TextEditorAdapter)m_tabbedPane.getComponentAt(i);
            TextEditor textEditor = adapter.getTextEditor();
            // Try to close text editor
            if (textEditor != editor) {
                // Activate the tab if its text was modified
                if (textEditor.conditionOfSaving()) {
                    // Brings the modified editor to the front so its save prompt refers to the
                    // text the user can see.
                    activateTab(textEditor);
                    if (!textEditor.isTextSaved()) {
                        // Returns at the first editor whose save prompt is not settled. Editors
                        // already closed earlier in this loop stay closed, and the caller sees
                        // false.
                        return false;
                    }
                }
                // Turn off backup manager
                textEditor.getBackupManager().turnOff();
                // Save to a stack file name; an untitled editor has none to reopen
                if (textEditor.isFileLoaded()) {
                    closingStack.push(textEditor.getFile());
                }
                // Add bookmarks
                addBookmarks(adapter);
                // close
                m_components.remove(adapter);
                m_tabbedPane.removeTabAt(i);
                // removeTabAt has shifted every later tab down by one. Stepping back makes the
                // loop look again at the tab that is now at i instead of skipping it.
                i--;
                fireEditorChanged(EditorChangeEventType.CLOSED);
            }
        }
        // Check for conditions to replace the tabbed pane
        // with last text component
        replaceTabbedPaneOnScrollPane();
        getCurrentTextEditor().getTextComponent().grabFocus();
        System.gc();

        return true;
    }

    /**
     * Close all components attempting save modified or untitled files.
     */
    public void closeAll() {
        // When it succeeds, exactly one editor is left, so the steps below treat it as the single
        // editor.
        if (!closeOthers()) {
            return;
        }
        TextEditor editor = getCurrentTextEditor();
        // If current file does not saved then user choice has not been made
        if (!editor.isTextSaved()) {
            return;
        }
        // Save to a stack file name; an untitled editor has none to reopen
        if (editor.isFileLoaded()) {
            closingStack.push(editor.getFile());
        }
        // Add bookmarks
        addBookmarks(getCurrentEditorAdapter());
        // Only one text component present - close fully
        editor.clear();
        getCurrentTextEditor().getTextComponent().grabFocus();
        fireEditorChanged(EditorChangeEventType.CLOSED);
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods to handle the full temporary list
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Return text editors opened in this component.
     */
    public TextEditor[] getTextEditors() {
        TextEditor[] editors = new TextEditor[m_components.size()];
        // In tabbed mode the array follows tab order, which matches the list, and its length
        // equals the tab count.
        if (isSingleTextComponent()) {
            editors[0] = m_components.get(0).getTextEditor();
        } else {
            for (int i = 0; i < m_tabbedPane.getTabCount(); i++) {
                editors[i] =
                        ((TextEditorAdapter)m_tabbedPane.getComponentAt(i)).
                        getTextEditor();
            }
        }
        return editors;
    }


    /**
     * Return adapters of the text editors opened in this component.
     */
    public TextEditorAdapter[] getTextEditorAdapters() {
        TextEditorAdapter[] adapters = new TextEditorAdapter[m_components.size()];
        if (isSingleTextComponent()) {
            adapters[0] = m_components.get(0);
        } else {
            for (int i = 0; i < m_tabbedPane.getTabCount(); i++) {
                adapters[i] =
                        ((TextEditorAdapter)m_tabbedPane.getComponentAt(i));
            }
        }
        return adapters;
    }


    public boolean canDuplicate() {
        return getCurrentTextEditor().canClear();
    }

    /**
     * Duplicate the file opened in the current editor. Create another editor
     * with the same file.
     */
    public void duplicate() {
        // Pending changes must be settled first, because the copy is opened from the file, not
        // from the editor's text.
        if (!getCurrentTextEditor().isTextSaved()) {
            return;
        }
        try {
            // Creates a fresh instance of the current adapter class through its no-argument
            // constructor. When canDuplicate holds, the current editor is not empty, so newEditor
            // adds a tab, and that tab is current when the file is opened.
            String className = getCurrentEditorAdapter().getClass().getCanonicalName();
            File file = getCurrentTextEditor().getFile();
            newEditor((TextEditorAdapter)Class.forName(className).newInstance());
            getCurrentTextEditor().open(file);
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Check if any files is closed.
     */
    public boolean canReopenClosed() {
        return !closingStack.empty();
    }


    /**
     * Reopen a file closed last time.
     */
    public void reopenClosed() {
        if (!canReopenClosed()) {
            return;
        }
        // The last file closed is the first reopened. The entry is popped even if creating the
        // editor or opening the file fails below.
        File file = closingStack.pop();
        String fileName = file.getName();
        // The extension is the text after the last dot, so notes.txt gives txt. A name without a
        // dot, such as Makefile, is passed whole because lastIndexOf returns -1 and the substring
        // starts at 0.
        String classNameAdapter =
            EditorAdapterFactory.getTextEditorAdapterClassNameForFileExtension(fileName.
            substring(fileName.lastIndexOf('.') + 1));
        try {
            newEditor((TextEditorAdapter)Class.forName(classNameAdapter).newInstance());
            getCurrentTextEditor().open(file);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////////
    ////////////////////// Navigation methods ////////////////////
    //////////////////////////////////////////////////////////////

    /**
     * Select the tab which contain the specified text editor.
     *
     * @param editor
     */
    public void activateTab(TextEditor editor) {
        // Only tabs are searched, so in single mode this method does nothing.
        if (editor == null) {
            return;
        }
        for (int i = 0; i < m_tabbedPane.getTabCount(); i++) {
            TextEditorAdapter adapter =
                (TextEditorAdapter)m_tabbedPane.getComponentAt(i);
            if (adapter.getTextEditor() == editor) {
                // setSelectedIndex notifies the change listener only when the index actually
                // changes. The explicit SELECTED below also covers a tab that was already
                // selected, so listeners may be told twice.
                m_tabbedPane.setSelectedIndex(i);
                editor.getTextComponent().grabFocus();
                // Fire an event
                fireEditorChanged(EditorChangeEventType.SELECTED);
                return;
            }
        }
    }


    /**
     * Activate text editor connected with the file.
     * @param file
     */
    public void activateTab(File file) {
        // A file matches only a tab whose editor has it loaded, so a null file never matches.
        if (file == null && isSingleTextComponent()) {
            return;
        }
        for (int i = 0; i < m_tabbedPane.getTabCount(); i++) {
            TextEditorAdapter adapter =
                (TextEditorAdapter)m_tabbedPane.getComponentAt(i);
            if (!adapter.getTextEditor().isFileLoaded() ||
                !adapter.getTextEditor().getFile().equals(file)) {
                continue;
            }
            m_tabbedPane.setSelectedIndex(i);
            adapter.getTextEditor().getTextComponent().grabFocus();
            // Fire an event
            fireEditorChanged(EditorChangeEventType.SELECTED);
            return;
        }
    }


    /**
     * Check if a file are opened in a text editor.
     * @param file
     * @return
     */
    public boolean canActivate(File file) {
        // Searches the list rather than the tabs, so it also gives an answer in single mode.
        for (TextEditorAdapter adapter : m_components) {
            if (!adapter.getTextEditor().isFileLoaded() ||
                !adapter.getTextEditor().getFile().equals(file)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public boolean canActivate() {
        return !isSingleTextComponent();
    }

    /**
     * Return true if the current editor is not the left tab.
     */
    public boolean canActivatePrevious() {
        // The list index stands for the tab index because the two orders match. In single mode the
        // index is 0, so this is false.
        return m_components.indexOf(getCurrentEditorAdapter()) > 0;
    }

    /**
     * Move to the previous tab.
     */
    public void activatePrevious() {
        if (!canActivatePrevious()) {
            return;
        }
        int index = m_components.indexOf(getCurrentEditorAdapter());
        activateTab(m_components.get(index - 1).getTextEditor());
    }

    /**
     * Return true if the current editor is not the most right tab.
     */
    public boolean canActivateNext() {
        // In single mode this compares 0 with 0, so it is false.
        return m_components.indexOf(getCurrentEditorAdapter()) < m_components.size() - 1;
    }

    /**
     * Move to the next tab.
     */
    public void activateNext() {
        if (!canActivateNext()) {
            return;
        }
        int index = m_components.indexOf(getCurrentEditorAdapter());
        activateTab(m_components.get(index + 1).getTextEditor());
    }

    /**
     * Return true if one of the text components has unsaved changes.
     */
    public boolean canActivateModified() {
        for (TextEditorAdapter adapter : m_components) {
            if (adapter.getTextEditor().getTextComponent() instanceof ITextComponent) {
                ITextComponent component =
                    (ITextComponent)(adapter.getTextEditor().getTextComponent());
                if (component.isTextChanged()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Activate the next editor with modified text.
     */
    public void activateModified() {
        // canActivateModified also counts the current editor. When that editor is the only
        // modified one, both loops below end at it and nothing is activated.
        if (!canActivateModified()) {
            return;
        }
        // activate modified files started after the current one
        boolean startCheck = false;
        // Searches forward from the tab after the current one and wraps round to the start,
        // stopping at the current tab. With tabs A B C D, C current and A and B modified, D is
        // checked first and then A is chosen.
        for (TextEditorAdapter adapter : m_components) {
            if (adapter == getCurrentEditorAdapter()) {
                // start checking from the element after the current one
                startCheck = true;
                continue;
            }
            if (!startCheck || !(adapter.getTextEditor().getTextComponent() instanceof ITextComponent)) {
                continue;
            }
            ITextComponent component =
                (ITextComponent)(adapter.getTextEditor().getTextComponent());
            if (component.isTextChanged()) {
                activateTab(adapter.getTextEditor());
                return;
            }
        }
        // activate modified files started with the first one
        for (TextEditorAdapter adapter : m_components) {
            // Reaching the current adapter ends the wrapped search. The current editor is never
            // chosen itself.
            if (adapter == getCurrentEditorAdapter()) {
                return;
            }
            if (!(adapter.getTextEditor().getTextComponent() instanceof ITextComponent)) {
                continue;
            }
            ITextComponent component =
                (ITextComponent)(adapter.getTextEditor().getTextComponent());
            if (component.isTextChanged()) {
                activateTab(adapter.getTextEditor());
                return;
            }
        }
    }

    /**
     * Return true if one of the editors has no file loaded.
     */
    public boolean canActivateUnloaded() {
        for (TextEditorAdapter adapter : m_components) {
            if (!adapter.getTextEditor().isFileLoaded()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Activate next unloaded file.
     */
    public void activateUnloaded() {
        if (!canActivateUnloaded()) {
            return;
        }
        // activate unloaded files started after the current one
        boolean startCheck = false;
        // This is the same wrap-around search as in activateModified, looking for editors without
        // a loaded file.
        for (TextEditorAdapter adapter : m_components) {
            if (adapter == getCurrentEditorAdapter()) {
                // start checking from the element after the current one
                startCheck = true;
                continue;
            }
            if (!startCheck || adapter.getTextEditor().isFileLoaded()) {
                continue;
            }
            activateTab(adapter.getTextEditor());
            return;
        }
        // activate unloaded files started with the first one
        for (TextEditorAdapter adapter : m_components) {
            if (adapter == getCurrentEditorAdapter()) {
                return;
            }
            if (adapter.getTextEditor().isFileLoaded()) {
                continue;
            }
            activateTab(adapter.getTextEditor());
            return;
        }
    }

    public boolean canActivateReplaced() {
        for (TextEditorAdapter adapter : m_components) {
            if (adapter.getTextEditor().isFileChanged()) {
                return true;
            }
        }
        return false;
    }


    public void activateReplaced() {
        if (!canActivateReplaced()) {
            return;
        }
        // activate replaced files started after the current one
        boolean startCheck = false;
        // This is the same wrap-around search as in activateModified, looking for editors whose
        // isFileChanged is true.
        for (TextEditorAdapter adapter : m_components) {
            if (adapter == getCurrentEditorAdapter()) {
                // start checking from the element after the current one
                startCheck = true;
                continue;
            }
            if (!startCheck || !adapter.getTextEditor().isFileChanged()) {
                continue;
            }
            activateTab(adapter.getTextEditor());
            return;
        }
        // activate replaced files started with the first one
        for (TextEditorAdapter adapter : m_components) {
            if (adapter == getCurrentEditorAdapter()) {
                return;
            }
            if (adapter.getTextEditor().isFileChanged()) {
                activateTab(adapter.getTextEditor());
                return;
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods allow to change positions of the tabs
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Return true if the current tab can be moved to the left.
     */
    public boolean canMoveLeft() {
        return m_components.indexOf(getCurrentEditorAdapter()) > 0;
    }

    /**
     * Move tab image one position to the left.
     */
    public void moveLeft() {
        if (!canMoveLeft()) {
            return;
        }
        int index = m_components.indexOf(getCurrentEditorAdapter());
        TextEditorAdapter adapter = m_components.get(index - 1);
        String title = m_tabbedPane.getTitleAt(index - 1);
        // The list is swapped first so that it matches the tab order rebuilt below.
        m_components.set(index - 1, m_components.get(index));
        m_components.set(index, adapter);
        // Worked case with the current tab at 2: the neighbour at 1 is removed, the current tab
        // slides to 1, and the neighbour is reinserted at 2 under the title read before removal.
        m_tabbedPane.removeTabAt(index - 1);
        m_tabbedPane.insertTab(title, null, adapter, null, index);
    }


    public boolean canMoveRight() {
        return m_components.indexOf(getCurrentEditorAdapter()) < m_components.size() - 1;
    }

    /**
     * Move tab image one position to the right.
     */
    public void moveRight() {
        if (!canMoveRight()) {
            return;
        }
        int index = m_components.indexOf(getCurrentEditorAdapter());
        TextEditorAdapter adapter = m_components.get(index + 1);
        String title = m_tabbedPane.getTitleAt(index + 1);
        m_components.set(index + 1, m_components.get(index));
        m_components.set(index, adapter);
        // With the current tab at 2, the neighbour at 3 is removed and reinserted at 2, which
        // pushes the current tab to 3.
        m_tabbedPane.removeTabAt(index + 1);
        m_tabbedPane.insertTab(title, null, adapter, null, index);
    }


    ///////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods related to load and save files
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Check all content is empty.
     * 
     * @return
     */
    public boolean isTextsEmpty() {
        for (TextEditorAdapter adapter : m_components) {
            if (!isTextEmpty(adapter.getTextEditor().getTextComponent())) {
                return false;
            }
        }
        return true;
    }



    /**
     * Return collection of current opened files.
     * NOT LOADED FILES WILL NOT APPEAR in the results list.
     * @return file collection
     */
    public ArrayList<TextInfo> getCurrentFiles() {
        ArrayList<TextInfo> ret = new ArrayList<TextInfo>();
        for (TextEditorAdapter adapter : m_components) {
            TextEditor textEditor = adapter.getTextEditor();
            // store only those text editors which have opened file 
            if (textEditor.isFileLoaded()) {
                TextInfo textInfo = new TextInfo();
            
                textInfo.setFile(textEditor.getFile());
                // The caret is saved as a character offset. openFiles tolerates it lying past the
                // end when the file has shrunk.
                textInfo.setCaretPosition(textEditor.getTextComponent().getCaretPosition());
                // Class.forName later resolves this name. Canonical and binary names agree only
                // for top-level classes.
                textInfo.setAdapterClassName(adapter.getClass().getCanonicalName());
                ret.add(textInfo);
            }
        }
        return ret;
    }



    /**
     * Open files in a corresponding editors.
     *
     * @param ids list of file names
     */
    public void openFiles(String[] ids) {
        ArrayList<TextInfo> files = new ArrayList<TextInfo>();
        // Each id is a file path. The adapter class is chosen by extension: the text after the
        // last dot, or the whole name when there is none.
        for (int i = 0; i < ids.length; i++) {
            TextInfo textInfo = new TextInfo();
            File file = new File(ids[i]);
            textInfo.setFile(file);
            String fileName = file.getName();
            textInfo.setAdapterClassName(EditorAdapterFactory.
                            getTextEditorAdapterClassNameForFileExtension(fileName.substring(fileName.lastIndexOf('.') + 1)));
            files.add(textInfo);
        }
        openFiles(files);
    }

    /**
     * Open files of list specified.
     *
     * @param array list of files
     */
    public void openFiles(ArrayList<TextInfo> array) {
        if (array == null || array.size() == 0) {
            return;
        }
        for (TextInfo textInfo : array) {
            // Missing files and directories are skipped silently.
            if (!textInfo.getFile().exists() || !textInfo.getFile().isFile()) {
                continue;
            }
            // Any failure while creating the adapter or opening the file skips to the next file.
            // An editor created before the failure stays open.
            try {
                // Each file gets its own editor, which newEditor makes current. The first one may
                // replace an empty single editor.
                newEditor((TextEditorAdapter)Class.forName(textInfo.getAdapterClassName()).newInstance());
                TextEditor editor = getCurrentTextEditor();
                editor.open(textInfo.getFile());
                try {
                    // Caret position can be out of the text
                    editor.getTextComponent().setCaretPosition(textInfo.getCaretPosition());
                } catch (IllegalArgumentException ex) {
                    // invalid caret position is ignored
                }
            } catch (Exception e) {
                // files which cannot be opened are skipped
            }
        }
    }


    /**
     * Open files of the array specified.
     *
     * @param array array of files
     */
    public void openFiles(File[] array) {
        // use openFiles(ArrayList)
        ArrayList<TextInfo> files = new ArrayList<TextInfo>();
        for (int i = 0; i < array.length; i++) {
            TextInfo textInfo = new TextInfo();
            textInfo.setFile(array[i]);
            String fileName = array[i].getName();
            textInfo.setAdapterClassName(EditorAdapterFactory.
                            getTextEditorAdapterClassNameForFileExtension(fileName.substring(fileName.lastIndexOf('.') + 1)));
            files.add(textInfo);
        }
        openFiles(files);
    }

    /**
     * Show dialog to choice and open files.
     */
    public void openFiles() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setCurrentDirectory(getCurrentDirectory());
        // Only Cancel returns here. On an error result getSelectedFiles is empty, and openFiles
        // returns at once.
        if (chooser.showOpenDialog(this.getParent()) ==
            JFileChooser.CANCEL_OPTION) {
            return;
        }
        // open files
        openFiles(chooser.getSelectedFiles());
    }


    /**
     * Open files of the directory and all the subdirectories which match
     * the file name pattern.
     *
     * @param directory - directory to open
     */
    public void openDirectoryRecursively(File directory) {
        File[] files = directory.listFiles();
        // Subdirectories are opened before this directory's own files, so the deepest files get
        // tabs first.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                openDirectoryRecursively(files[i]);
            }
        }
        // The filter applies fileNamePattern as last set by openDirectory.
        openFiles(directory.listFiles(fileFilter));
    }


    /**
     * Show dialog and open direcory.
     */
    public void openDirectory() {
        File dir = DirectoryChooser.showDirectoryDialog(getParent(), getCurrentDirectory());
        if (dir == null) {
            return;
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JCheckBox openRecursivelyCheckBox =
            new JCheckBox("Open sub directories recursively");
        panel.add(openRecursivelyCheckBox);
        panel.add(Box.createVerticalStrut(5));
        panel.add(new JLabel("Pattern to match the file name (symbols * and ? can be used)"));
        JTextField filePatternTextField = new JTextField(20);
        panel.add(Box.createVerticalStrut(5));
        panel.add(filePatternTextField);
        filePatternTextField.setText("*.*");
        // Only Yes goes on. The pattern in the field, "*.*" by default, is passed to the filter.
        if (JOptionPane.showConfirmDialog(this.getParent(), panel,
                                          "Open directory",
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            // No clicked, or the dialog closed
            return;
        }
        // This is stored in the field that the filter reads on every accept call.
        fileNamePattern = filePatternTextField.getText();
        if (openRecursivelyCheckBox.isSelected()) {
            openDirectoryRecursively(dir);
        } else {
            openFiles(dir.listFiles(fileFilter));
        }
    }


    /**
     * Restore backups.
     *
     * @param array array of backups
     */
    public void restoreBackups(File[] array) {
        if (array == null || array.length == 0) {
            return;
        }
        for (int i = 0; i < array.length; i++) {
            File file = array[i];
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            // forcedly assign a new text component
            newEditor(EditorAdapterFactory.
                      createTextEditorAdapterForTextComponent(DocumentRestorer.
                                                          getTextComponentClassName(file)));
            // The adapter is chosen from the text component class recorded for the backup, not
            // from the file extension. newEditor makes that editor current before the restore.
            getCurrentTextEditor().restore(file);
        }
    }

    public boolean canSaveAll() {
        for (TextEditorAdapter adapter : m_components) {
            if (adapter.getTextEditor().canSave()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Save all.
     *
     * @return true if all text files were saved and false otherwise
     */
    public boolean saveAll() {
        for (TextEditorAdapter adapter : m_components) {
            TextEditor editor = adapter.getTextEditor();
            if (!editor.canSave()) {
                continue;
            }
            // Stops at the first failed save. Editors before it are saved, and later ones are not
            // tried.
            if (!editor.save()) {
                return false;
            }
        }
        return true;
    }

    public boolean canSynchronize() {
        for (TextEditorAdapter adapter : m_components) {
            if (adapter.getTextEditor().canReload()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reload files from disk.
     */
    public void synchronize() {
        // Confirmation option will be set as false temporary,
        // because each text component may get its
        // own approval for the reloading.
        boolean confirmationReloading = multiTextOptions.isConfirmReloading();
        multiTextOptions.setConfirmationReloading(false);
        for (TextEditorAdapter adapter : m_components) {
                TextEditor editor = adapter.getTextEditor();
            if (!editor.canReload()) {
                continue;
            }
            editor.reload();
        }
        // Restoring the saved value also undoes what fileListener copied into the options from
        // each editor's RELOADING event during the loop above. Without this line, the last
        // editor's answer would become the shared setting.
        multiTextOptions.setConfirmationReloading(confirmationReloading);
    }


    /**
     * Check all components which check also on editing.
     * See canSaveAll.
     * @return
     */
    public ArrayList<TextEditor> getTextsForSaving() {
        ArrayList<TextEditor> modifiedEditors = new ArrayList<TextEditor>();
        for (TextEditorAdapter adapter : m_components) {
            TextEditor editor = adapter.getTextEditor();
            if (editor.conditionOfSaving()) {
                modifiedEditors.add(editor);
            }
        }
        return modifiedEditors;
    }

    /**
     * Check opened, modified and untitled files. ONLY UNLOADED 
     * files do not check.
     *
     * @return true if all files are saved
     */
    public boolean isTextsSaved() {
        ArrayList<TextEditor> editors = getTextsForSaving();
        if (editors.size() == 0) {
            // no unsaved files
            return true;
        } else if (editors.size() == 1) {
            // activate the one TextEditor 
            TextEditor editor = editors.get(0);
            // With one pending editor, its tab is shown and its own prompt decides. Several
            // pending editors go to one combined dialog.
            activateTab(editor);
            return editor.isTextSaved();
        } else {
            // show some confirmation dialog for multiple TextEditors
            return TextSaver.showSavingConfirmationDialog(this, editors);
        }
    }

    /**
     * Close all backup managers of the used text components and stop them.
     */
    public void shutdown() {
        // Backups of every open editor are stopped, but the editors stay open.
        for (TextEditorAdapter adapter : m_components) {
            TextEditor editor = adapter.getTextEditor();
            editor.getBackupManager().turnOff();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods to revert and deselect all
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Return true if some of the text components can be reverted.
     * @return
     */
    public boolean canRevertAll() {
        TextEditor[] editors = getTextEditors();
        for (TextEditor editor : editors) {
            JTextComponent component = editor.getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                if (iTextComponent.canRevert()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Revert all.
     */
    public void revertAll() {
        TextEditor[] editors = getTextEditors();
        for (TextEditor editor : editors) {
            JTextComponent component = editor.getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                iTextComponent.revert();
            }
        }
    }
    
    /**
     * Return true if some of the text components has selection.
     * @return
     */
    public boolean canDeselectAll() {
        TextEditor[] editors = getTextEditors();
        for (TextEditor editor : editors) {
            JTextComponent component = editor.getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                if (iTextComponent.canDeselect()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deselect all.
     */
    public void deselectAll() {
        TextEditor[] editors = getTextEditors();
        for (TextEditor editor : editors) {
            JTextComponent component = editor.getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                iTextComponent.deselect();
            }
        }
    }


    /**
     * Set current directory for this component and all its text editors.
     *
     * @param dir
     */
    public void setCurrentDirectory(File dir) {
        // Editors created later get this directory through establishSettings.
        currentDirectory = dir;
        for (TextEditorAdapter adapter : m_components) {
            TextEditor editor = adapter.getTextEditor();
            editor.setCurrentDirectory(currentDirectory);
        }
    }


    public File getCurrentDirectory() {
        return currentDirectory;
    }


    ///////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods to toggle "ReadOnly" mode.
    ///////////////////////////////////////////////////////////////////////////

    public boolean isReadOnlyMode() {
        boolean anyReadOnly = false;
        for (TextEditorAdapter adapter : m_components) {
            JTextComponent component = adapter.getTextEditor().getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                if (iTextComponent.isReadOnlyMode()) {
                    anyReadOnly = true;
                    break;
                }
            }
        }
        // True only if the stored mode is on and at least one component actually is read-only, so
        // the stored flag alone is not enough.
        return anyReadOnly && isReadOnlyMode;
    }
    
    /**
     * Set ReadOnly mode for all.
     * @param isReadOnly
     */
    public void setReadOnlyMode(boolean isReadOnly) {
        if (!canToggleReadOnlyMode()) {
            return;
        }
        this.isReadOnlyMode = isReadOnly;
        // Applied to every ITextComponent, unlike toggleReadOnlyMode, which skips those whose
        // canToggleReadOnlyMode is false.
        for (TextEditorAdapter adapter : m_components) {
            JTextComponent component = adapter.getTextEditor().getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                    iTextComponent.setReadOnlyMode(isReadOnly);
            }
        }
    }
    
    /**
     * Return true if editor is supported read-only method.
     * @return
     */
    public boolean canToggleReadOnlyMode() {
        for (TextEditorAdapter adapter : m_components) {
            JTextComponent component = adapter.getTextEditor().getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                if (iTextComponent.canToggleReadOnlyMode()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Toggle ReadOnly mode for all.
     */
    public void toggleReadOnlyMode() {
        if (!canToggleReadOnlyMode()) {
            return;
        }
        // Check whether any editor is in read only mode
        boolean anyReadOnly = false;
        for (TextEditorAdapter adapter : m_components) {
            JTextComponent component = adapter.getTextEditor().getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                if (iTextComponent.isReadOnlyMode()) {
                    anyReadOnly = true;
                    break;
                }
            }
        }
        // If no component is read-only now, the result is on, whatever the stored flag says. A
        // stored true with every editor writable gives true. Otherwise the stored flag is flipped.
        if (!anyReadOnly) {
            // Toggle read only mode
            isReadOnlyMode = true;
        } else {
            isReadOnlyMode = !isReadOnlyMode;
        }
        
        for (TextEditorAdapter adapter : m_components) {
            JTextComponent component = adapter.getTextEditor().getTextComponent();
            // Implements ITextComponent interface
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                if (iTextComponent.canToggleReadOnlyMode()) {
                    iTextComponent.setReadOnlyMode(isReadOnlyMode);
                }
            }
        }
    }
    
    public boolean[] getReadOnlyModes() {
        // Entry i belongs to m_components.get(i). Components that are not ITextComponent report
        // false.
        boolean[] states = new boolean[m_components.size()];
        for (int i = 0; i < m_components.size(); i++) {
            JTextComponent component = m_components.get(i).getTextEditor().getTextComponent();
            if (component instanceof ITextComponent) {
                ITextComponent iTextComponent = (ITextComponent)component;
                states[i] = iTextComponent.isReadOnlyMode();
            } else {
                states[i] = false;
            }
        }
        return states;
    }
    
    public void setReadOnlyModes(boolean[] states) {
        if (!canToggleReadOnlyMode()) {
            return;
        }
        try {
            // states is matched to the list by index. A shorter array applies its entries and then
            // stops at the first missing index. A null array changes nothing.
            for (int i = 0; i < m_components.size(); i++) {
                JTextComponent component = m_components.get(i).getTextEditor().getTextComponent();
                if (component instanceof ITextComponent) {
                    ITextComponent iTextComponent = (ITextComponent)component;
                    iTextComponent.setReadOnlyMode(states[i]);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            //no states array has been specified
            ex.printStackTrace();
        }
    }
    
    

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods working with editor listeners
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Add listener for editor change events.
     */
    public void addEditorChangeListener(EditorChangeListener listener) {
        editorChangeListeners.add(listener);
    }

    /**
     * Remove listener for editor change events.
     */
    public void removeEditorChangeListener(EditorChangeListener listener) {
        editorChangeListeners.remove(listener);
    }


    /**
     * Inform all listeners about editor change event.
     * 
     * @param type - type of event
     */
    protected void fireEditorChanged(EditorChangeEventType type) {
        // The event carries whichever editor is current when it fires, so the order of steps in
        // callers decides which editor listeners see.
        EditorChangeEvent event = new EditorChangeEvent(this, getCurrentTextEditor(), type);
        for (EditorChangeListener listener : editorChangeListeners) {
            listener.editorChanged(event);
        }
    }
    
    
    /**
     * A per-editor listener that keeps the editor's bookmarks and the shared table in step with
     * file events. The table is written on copy, move, rename and save here, and by addBookmarks
     * when closing.
     */
    private class BookmarkChangeListener implements FileChangeListener {

        private TextEditorAdapter adapter;
        private BookmarkSupport syntaxAdapter;
        
        public BookmarkChangeListener(TextEditorAdapter adapter) {
            this.adapter = adapter;
            if (adapter instanceof BookmarkSupport) {
                syntaxAdapter = (BookmarkSupport)adapter;
            }
        }
        
        
        @Override
        public void fileChanged(FileChangeEvent fileChangeEvent) {
            if (syntaxAdapter == null) {
                return;
            }
            switch (fileChangeEvent.getType()) {
                case CLEARING:
                case REMOVING:
                case RESTORING:
                    // The editor's bookmarks are dropped, but the stored entry for the path stays.
                    syntaxAdapter.removeAllBookmarks();
                    break;
                case OPENING:
                    // Cleared first so that marks from the previous file do not carry over to the
                    // newly opened one.
                    syntaxAdapter.removeAllBookmarks();
                    syntaxAdapter.setBookmarks(m_bookmarks.
                                               get(fileChangeEvent.getSource().getFile().
                                                   getAbsolutePath()));
                    break;
                case COPING:
                case MOVING:
                case RENAMING:
                case SAVING:
                    // Stores the bookmarks under the editor's current file path.
                    addBookmarks(adapter);
                    break;
                default:
                    break;
            }
            
        }
        
        
    }


}
