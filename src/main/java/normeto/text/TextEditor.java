/*
 * Binds one Swing text component to one file on disk and runs that file's lifecycle: open, save,
 * save-as, reload, clear, copy, move, delete, rename, restore from a backup, and flipping
 * permission or hidden attributes. Each public action shows JFileChooser or JOptionPane dialogs,
 * checks the target, does the I/O through openFile, saveFile or copyFile, then updates currentFile
 * and lastModified and fires a typed FileChangeEvent to the registered listeners. An internal
 * listener, registered first, hooks the backup DocumentListener onto whatever document is current
 * after open, clear, restore and reload. The can* predicates and conditionOfSaving combine the
 * loaded file, the component's state, the disk timestamp and the encoding flag to decide which
 * actions apply.
 */
package normeto.text;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import normeto.dialogs.FileRenamer;
import normeto.text.components.syntax.SyntaxTextComponent;

/**
 * A null currentFile means the text has no file behind it; most actions and predicates branch on
 * that through isFileLoaded.
 */
public class TextEditor {
	private JTextComponent textComponent = null;
	private File currentDirectory = null;	
	private BackupManager backupManager = null;
	private File currentFile = null;
	private ArrayList<FileChangeListener> fileChangeListeners = null;
	/**
	 * Disk timestamp of currentFile taken at the last open, save, reload, move or rename;
	 * isFileChanged compares the file's current timestamp against it, and it is 0 when no file is
	 * set.
	 */
	private long lastModified = 0;
	/**
	 * Charset used to read and write plain text components; the JEditorPane paths read and write
	 * through the editor kit and do not use it.
	 */
	private Charset currentEncoding = null;
	/**
	 * Filters, default filter and the accept-all choice are copied into every chooser that open,
	 * saveAs, copy and move build.
	 */
	private ArrayList<FileFilter> choosableFileFilters = new ArrayList<FileFilter>();
	private FileFilter m_fileFilter = null;
	private boolean acceptAllFileFilterUsed = true;
	/**
	 * Set by setEncoding when the charset actually differs, cleared after a successful open, save
	 * or reload; canSave, canReload and conditionOfSaving read it.
	 */
	private boolean isEncodingChanged = false;
	/**
	 * The three confirmation flags are cleared when the user ticks the "Always ... without prompt"
	 * box, after which the prompt is skipped until a setter turns the flag back on.
	 */
	private boolean isConfirmReloading = true;
	private boolean isConfirmRemoving = true;
	private boolean isConfirmOverwriting = true;
	
	/**
	 * Opening, clearing, restoring and reloading can install a different Document in the
	 * component, so this listener attaches the backup DocumentListener to the document that is
	 * current after the event and persists a backup straight away.
	 */
	private FileChangeListener fileChangeListener = new FileChangeListener() {
		@Override
		public void fileChanged(FileChangeEvent event) {
			// The four cases fall through to one shared body; SAVING, COPING, MOVING, REMOVING and
			// RENAMING reach the empty default and do nothing here.
			switch (event.getType()) {
			case OPENING:
			case CLEARING:
			case RESTORING:
			case RELOADING:
				//update backup 
				textComponent.getDocument().addDocumentListener(textChangedDocumentListener);
				getBackupManager().persistBackup();	
				break;
			default:
			}
		}
	};
	
	/**
	 * Every insert, remove or attribute change in the watched document calls persistBackup, so a
	 * backup is written once per edit event.
	 */
	private DocumentListener textChangedDocumentListener = new DocumentListener() {
		@Override
		public void changedUpdate(DocumentEvent event) {
			//update backup file
			getBackupManager().persistBackup();	
		}
		@Override
		public void insertUpdate(DocumentEvent event) {
			//update backup file
			getBackupManager().persistBackup();	
			
		}
		@Override
		public void removeUpdate(DocumentEvent event) {
			//update backup file
			getBackupManager().persistBackup();	
		}
	};
	
	/**
	 * The backup manager must exist before any listener can fire, since both internal listeners
	 * call getBackupManager.
	 */
	public TextEditor (JTextComponent textcomponent) {
		textComponent = textcomponent;
		fileChangeListeners = new ArrayList<FileChangeListener>();		
		// Until setEncoding is called, files are read and written in the platform default charset.
		currentEncoding = Charset.defaultCharset();
		backupManager = new BackupManager(this);
		
		// No OPENING event fires for the initial document, so the backup listener is attached to
		// it here directly.
		textcomponent.getDocument().addDocumentListener(textChangedDocumentListener);
		//add file opening change listener
		addFileChangeListener(fileChangeListener);
	}
	
	public JTextComponent getTextComponent() {
		return textComponent;
	}
	
	/**
	 * Check whether the given file can be opened by the editor
	 * @param file is the file to be checked
	 * @return true if the file can be open 
	 */
	private boolean isFileReadyForOpening(File file) { 
		String errormessage = "";
		
		// A null file only prints a stack trace to stderr and returns false; the user sees no
		// dialog.
		if (file == null) {
			try {
				throw new NullPointerException("File parameter is not initialized");
			} catch (NullPointerException e) {
				e.printStackTrace();
				return false;
			}
		}		
				
		// The checks run in order: exists, is a regular file, is readable; the first one that
		// fails shows its own error dialog and stops.
		if (!file.exists()) {
			errormessage = "File is not exist. \nPlease verify the correct file name was given";					
			JOptionPane.showMessageDialog(textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			
			return false;
		}		
				
		if (!file.isFile()) {
			errormessage = file.getAbsolutePath() + " is not a file";							
			JOptionPane.showMessageDialog(textComponent.getParent(),errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
				
		if (!file.canRead()) {
			errormessage = "File is protected from reading";
			JOptionPane.showMessageDialog(textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
				
		return true;			
	}
	
	/**
	 * A JEditorPane gets a fresh default document from its editor kit, filled from the raw byte
	 * stream and then installed; other components read through a reader in the given charset, and
	 * JTextComponent.read installs a new document as well. Any read failure shows a dialog and
	 * returns false rather than throwing.
	 */
	private boolean openFile(File file, Charset encoding) {
		boolean success = true;
		FileInputStream fis = null;
		InputStreamReader isr = null;

		try {
			fis = new FileInputStream(file);
			if (this.textComponent instanceof JEditorPane) {
				EditorKit kit = ((JEditorPane)this.textComponent).getEditorKit();
				Document doc = kit.createDefaultDocument();
				kit.read(fis, doc, 0);
				this.textComponent.setDocument(doc);
			} else {
				isr = new InputStreamReader(fis, encoding);
				this.textComponent.read(isr, null);
			}
			
			// Only syntax components get the document re-set and the caret moved to the start;
			// other components keep the caret where reading left it.
			if (this.textComponent instanceof SyntaxTextComponent) {
				//force repaint
				this.textComponent.setDocument(this.textComponent.getDocument());
				//move caret to fist symbol of file
				this.textComponent.setCaretPosition(0);
			}
		} catch (FileNotFoundException fnfe) {
			String errormessage = "File not found";
			JOptionPane.showMessageDialog(this.textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			fnfe.printStackTrace();
			success = false;			
		} catch (IOException ioe) {
			String errormessage = "Cannot read file";
			JOptionPane.showMessageDialog(this.textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			ioe.printStackTrace();
			success = false;
		} catch (BadLocationException ble) {
			String errormessage = "Cannot read file";
			JOptionPane.showMessageDialog(this.textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			ble.printStackTrace();
			success  = false;
		} finally {
			// The reader closes the stream under it; an editor pane reads the stream itself.
			if (fis != null) {
				try {
					(isr != null ? isr : fis).close();
				} catch (IOException ioe) {
					String errormessage = "Cannot close file";
					JOptionPane.showMessageDialog(this.textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
					ioe.printStackTrace();
					// A failure to close turns the result into false even though the new document
					// is already in the component.
					success = false;
				}
			}
		}	
		
		return success;
	}
	
	/**
	 * Only after a successful read does the editor record the file and its timestamp, clear the
	 * encoding flag and fire OPENING; setFile runs first so listeners already see the new file.
	 */
	public boolean open (File file) {
		//checking of possibility open the file
		if (!isFileReadyForOpening(file)) {
			return false;
		}
		
		boolean result = openFile(file, currentEncoding);
		if (result) {
			//save reference to opened file and its attributes
			setFile(file);
			isEncodingChanged = false;
			//notify listener
			fireFileChanged(FileChangeEventType.OPENING);			
		}
		
		return result;
	}
	
	/**
	 * Builds a single-file chooser with the configured filters and keeps it open until a file
	 * opens or the user cancels.
	 */
	public boolean open () {		
		JFileChooser fchooser = new JFileChooser();
		
		fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fchooser.setMultiSelectionEnabled(false);
		
		for (FileFilter filter : choosableFileFilters) {
			fchooser.addChoosableFileFilter(filter);
		}
		
		if (m_fileFilter != null) {
			fchooser.setFileFilter(m_fileFilter);
		}
		
		fchooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
		
		// With a file loaded, browsing starts in that file's folder; otherwise in
		// currentDirectory, and JFileChooser treats a null directory as the user's default
		// directory.
		if (isFileLoaded()) {
			fchooser.setCurrentDirectory(getFile().getParentFile());			
		} else {			
			fchooser.setCurrentDirectory(getCurrentDirectory());
		}
		
		// A file that fails the checks, or whose read fails, simply shows the chooser again; false
		// comes back only when the dialog is dismissed without approval.
		while (fchooser.showOpenDialog(textComponent.getParent()) == JFileChooser.APPROVE_OPTION) {
			File file = fchooser.getSelectedFile();
			//checking of possibility open the file
			if (isFileReadyForOpening(file)) {
				if (openFile(file, currentEncoding)) {
					setFile(file);
					isEncodingChanged = false;
					fireFileChanged(FileChangeEventType.OPENING);
					
					return true;
				}
			} else {//try again
				continue;
			}
		}
		
		return false;
	}
	
	/**
	 * A file that does not yet exist passes, because writing creates it; an existing one must be a
	 * regular file and writable.
	 */
	private boolean isFileReadyForSaving (File file) {
		String errormessage = "";		
		
		if (file == null) {
			try {
				throw new NullPointerException("File parameter is not initialized");
			} catch (NullPointerException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		if (file.exists()) {
			if (!file.isFile()) {
				errormessage = file.getAbsoluteFile() + " is not a file. \n" + "Please verify the correct file name was given";					
				JOptionPane.showMessageDialog(textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
		}

		if (file.exists()) {
			if (!file.canWrite()) {
				errormessage = "File is protected from writing";
				JOptionPane.showMessageDialog(textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
		}
				
		return true;			
	}	
	
	/**
	 * FileOutputStream truncates an existing file as soon as it is opened, so a later write
	 * failure leaves the file shortened. For a JEditorPane the kit writes bytes straight to the
	 * stream and the writer exists only so the finally block has one object to close; closing the
	 * writer also closes the stream under it.
	 */
	private boolean saveFile(File file, Charset encoding) {
		boolean success = true;
		FileOutputStream fos = null; 
		OutputStreamWriter osw = null;

		try {
			fos = new FileOutputStream(file);
			
			if (this.textComponent instanceof JEditorPane) {
				osw =  new OutputStreamWriter(fos);
				EditorKit kit = ((JEditorPane)this.textComponent).getEditorKit();
				Document document = this.textComponent.getDocument();
				kit.write(fos, document , 0, document.getLength());				
			} else {
				osw =  new OutputStreamWriter(fos, encoding);
				this.textComponent.write(osw);
			}
			
		} catch (IOException ioe) {
			String errormessage = "Cannot write file";
			JOptionPane.showMessageDialog(this.textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			ioe.printStackTrace();
			success = false;
		} catch (BadLocationException ble) {
			String errormessage = "Cannot write file";
			JOptionPane.showMessageDialog(this.textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
			ble.printStackTrace();
			success  = false;
		} finally {
			// Closing the writer flushes its buffered characters; on the plain-text path the text
			// reaches the file only at this point.
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException ioe) {
					String errormessage = "Cannot close file";
					JOptionPane.showMessageDialog(this.textComponent.getParent(), errormessage, "Error", JOptionPane.ERROR_MESSAGE);
					ioe.printStackTrace();
					success = false;
				}
			}
		}	
		
		return success;
	}

	/**
	 * After a successful write, setFile re-reads the timestamp so isFileChanged becomes false, and
	 * the encoding flag is cleared because the file now matches the current charset.
	 */
	public boolean save (File file){
		//checking of possibility save the file
		if (!isFileReadyForSaving(file)) {
			return false;
		}
	
		boolean result = saveFile(file, currentEncoding);
		if (result) {
			//save reference to saved file and its attributes
			setFile(file);
			
			// Runs after setFile so the component's reset happens with the saved file already
			// recorded.
			resetTextComponent();
			isEncodingChanged = false;
			//notify listener
			fireFileChanged(FileChangeEventType.SAVING);
		}
		
		return result;
	}
	
	/**
	 * Only components implementing ITextComponent are reset, with reset(false); others are left as
	 * they are.
	 */
	private void resetTextComponent() {
		if (textComponent instanceof ITextComponent) {
			((ITextComponent)textComponent).reset(false);
		}
	}
	
	/**
	 *
	 * @return true if the file was saved successfully
	 */
	public boolean saveAs() {
		// Mirrors open() but with a save dialog, confirming before it replaces an existing file.
		JFileChooser fchooser = new JFileChooser();
		
		fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fchooser.setMultiSelectionEnabled(false);
		
		for (FileFilter filter : choosableFileFilters) {
			fchooser.addChoosableFileFilter(filter);
		}
		
		if (m_fileFilter != null) {
			fchooser.setFileFilter(m_fileFilter);
		}
		
		fchooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
		
		fchooser.setDialogTitle("Save As");
		
		// Preselecting the loaded file makes the dialog start in its folder with its name filled
		// in.
		if (isFileLoaded()) {
			fchooser.setSelectedFile(getFile());			
		} else {			
			fchooser.setCurrentDirectory(getCurrentDirectory());
		}

		while (fchooser.showSaveDialog(textComponent.getParent()) == JFileChooser.APPROVE_OPTION) {
			File file = fchooser.getSelectedFile();	
			//checking of possibility save the file under the given name
            if (isFileReadyForSaving(file)) {          		          	
            	// This replace prompt always appears for an existing file, whatever
            	// isConfirmOverwriting says; answering No shows the chooser again.
            	if (file.exists()) {
            		if (file.isFile()) {
	            		int reply = JOptionPane.showConfirmDialog(textComponent.getParent(), 
	            				"Do want to replace file", "Saving confirmation", JOptionPane.YES_NO_OPTION);
	            		
	            		if (reply != JOptionPane.YES_OPTION) {
	            			continue; //try again
	            		}
            		}
            	}	
            	
                // A failed write also loops back to the chooser instead of returning false.
                if (saveFile(file, currentEncoding)) {     
                	setFile(file);	
                	//reset undo and redo stack
                	resetTextComponent();
                	isEncodingChanged = false;
            		//notify listener
					fireFileChanged(FileChangeEventType.SAVING);
					
					return true;
				} 
            } else { //try again
            	continue;
            }
		}	
		
		return false;
	}	
	
    /**
     * Text with no file behind it goes through saveAs so the user can pick a name.
     */
    public boolean save() {    	
    	if (isFileLoaded()) {
    		return save(getFile());
    	} else {
    		return saveAs();
    	}    	
    }
    
    /**
     * Empties the component in a component-specific way: a syntax component keeps its document
     * object and removes all of its text, a JTextArea gets a new PlainDocument, a JEditorPane gets
     * its kit's default document, and anything else gets empty text.
     */
    public void clear() {
    	//remove all text (text component specific)
    	if(textComponent instanceof SyntaxTextComponent) {
    		try {
				textComponent.getDocument().remove(0, textComponent.getDocument().getLength());
				//force repaint
				textComponent.setDocument(textComponent.getDocument());
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
    	} else if (textComponent instanceof JTextArea) {
    		PlainDocument pd = new PlainDocument();
    		textComponent.setDocument(pd);    		
    	} else if (textComponent instanceof JEditorPane) {
    		EditorKit kit = ((JEditorPane)textComponent).getEditorKit();
    		Document doc = kit.createDefaultDocument();
    		textComponent.setDocument(doc);
    	} else {
    		textComponent.setText("");
    	}
		//remove reference to opened or saved file
		setFile(null);
		
		// The CLEARING event makes the internal listener attach the backup listener to the new
		// document, if one was installed.
		fireFileChanged(FileChangeEventType.CLEARING);
    }
    
    /**
     * Does nothing unless canReload allows it, then optionally asks the user before re-reading the
     * file in the current charset.
     */
    public void reload() {
		if (!canReload()) {
			return;
		}

		if (isConfirmReloading()) {
	    	JPanel panel = new JPanel();	    	
	    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	        panel.add(new JLabel("Do you want to reload current file?"));
	        panel.add(Box.createVerticalStrut(5)); 
	        JCheckBox dontaskcb = new JCheckBox("Always reload without prompt");	        
	        panel.add(dontaskcb);	        
	    	    	        
	    	int confirmed = JOptionPane.showConfirmDialog(textComponent.getParent(), 
	    			panel, "Confirm reloading", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    	
	    	// The checkbox is applied whatever the answer, so ticking it and answering No still
	    	// turns the prompt off.
	    	setConfirmationReloading(!dontaskcb.isSelected());	        
	    	
	    	if (confirmed != JOptionPane.YES_OPTION) {
	    		return;
	    	}
		}	    
    
		//checking of possibility open the file
		if (!isFileReadyForOpening(getFile())) {
			return;
		}		
	 
		boolean result = openFile(getFile(), currentEncoding);
		if (result) {			
			isEncodingChanged = false;
			// The file reference is unchanged, so only the timestamp is refreshed instead of
			// calling setFile; isFileChanged then returns false.
			lastModified = getFile().lastModified();
			//notify listener
			fireFileChanged(FileChangeEventType.RELOADING);			
		}	
	}
    
	/**
	 * Copies in chunks of 4096 bytes until read returns -1; a 10000-byte file is written as 4096,
	 * 4096 and 1808 bytes. A return inside the finally block replaces the method's result, so a
	 * failure to close also yields false.
	 */
	private boolean copyFile(File srcfile, File dstfile) {
		FileInputStream sfis = null;
		FileOutputStream dfos = null;
		
		try {
			sfis = new FileInputStream(srcfile);
			dfos = new FileOutputStream(dstfile);
			
			byte[] buf = new byte[4096];
			int i = 0;
			while ((i=sfis.read(buf))>=0) {
				dfos.write(buf, 0, i);
			}
		} catch(NullPointerException npe) {
			npe.printStackTrace();
			return false;
		} catch(FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return false;
		} catch(IOException io) {
			io.printStackTrace();
			return false;
		} finally {
			if (sfis != null) {
				try {
					sfis.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			
			if (dfos != null) {
				try {
					dfos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
	}
    
	/**
	 * Directories are selectable so the user can pick a target folder; the loop keeps showing the
	 * dialog after each refused or failed copy.
	 */
	public void copy() {
		JFileChooser fchooser = new JFileChooser();
		
		fchooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fchooser.setMultiSelectionEnabled(false);
		
		fchooser.setDialogTitle("Copy");
		fchooser.setApproveButtonMnemonic('C');
		fchooser.setApproveButtonToolTipText("Copy File");
		
		for (FileFilter filter : choosableFileFilters) {
			fchooser.addChoosableFileFilter(filter);
		}
		
		if (m_fileFilter != null) {
			fchooser.setFileFilter(m_fileFilter);
		}
		
		fchooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
		
		if (isFileLoaded()) {
			fchooser.setCurrentDirectory(getFile().getParentFile());			
		} else {			
			fchooser.setCurrentDirectory(getCurrentDirectory());
		}
		
		// The chooser opens with the current file preselected, so the default target is the source
		// itself, which the equality check below refuses.
		fchooser.setSelectedFile(getFile());
		
		while (fchooser.showDialog(textComponent.getParent(), "Copy") == JFileChooser.APPROVE_OPTION) {
			File dstfile = fchooser.getSelectedFile();
			if (dstfile == null)  {
				continue;
			}
			
			// A chosen folder gets the file's name, and the checks below apply to that file.
			if (dstfile.isDirectory()) {
				dstfile = new File(dstfile.getAbsolutePath() + "/" + getFile().getName());				
			}
			// Copying onto the source would truncate it before it is read, because the output
			// stream is opened after the input stream on the same path.
			if (dstfile.equals(getFile())) {
				JOptionPane.showMessageDialog(textComponent.getParent(), "You can not copy a file to itself", "Error message", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			if (dstfile.exists()) {
				// With the overwrite flag off, an existing target is replaced silently.
				if (isConfirmOverwriting()) {
			    	JPanel panel = new JPanel();	    	
			    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			        panel.add(new JLabel("File already exists! Overwrite?"));
			        panel.add(Box.createVerticalStrut(5)); 
			        JCheckBox dontaskcb = new JCheckBox("Always overwrite without prompt");	        
			        panel.add(dontaskcb);
			        
			    	int confirmed = JOptionPane.showConfirmDialog(textComponent.getParent(), 
			    			panel, "Confirm overwriting", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			    	
			    	setConfirmationOverwriting(!dontaskcb.isSelected());	        
	    	
			    	if (confirmed != JOptionPane.YES_OPTION) {
			    		continue;
			    	}
				}
			}
			
		    // COPING is fired but currentFile stays on the source, so the editor keeps working on
		    // the original file.
		    if (copyFile(getFile(), dstfile)) {
		    	fireFileChanged(FileChangeEventType.COPING);
		    	return;
		    }
		    
		    JOptionPane.showMessageDialog(textComponent.getParent(), "Can not copy the file", "Error message", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Moves by copying to the target and then deleting the source; only when both succeed does the
	 * editor switch to the new path.
	 */
	public void move() {
		JFileChooser fchooser = new JFileChooser();
		
		fchooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fchooser.setMultiSelectionEnabled(false);
		
		fchooser.setDialogTitle("Move");
		fchooser.setApproveButtonMnemonic('M');
		fchooser.setApproveButtonToolTipText("Move File");
		
		for (FileFilter filter : choosableFileFilters) {
			fchooser.addChoosableFileFilter(filter);
		}
		
		if (m_fileFilter != null) {
			fchooser.setFileFilter(m_fileFilter);
		}
		
		fchooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
		
		if (isFileLoaded()) {
			fchooser.setCurrentDirectory(getFile().getParentFile());			
		} else {			
			fchooser.setCurrentDirectory(getCurrentDirectory());
		}
		
		fchooser.setSelectedFile(getFile());
		
		while (fchooser.showDialog(textComponent.getParent(), "Move") == JFileChooser.APPROVE_OPTION) {
			File dstfile = fchooser.getSelectedFile();
			if (dstfile == null) { 
				continue;
			}
			
			// A chosen folder gets the file's name, and the checks below apply to that file.
			if (dstfile.isDirectory()) {
				dstfile = new File(dstfile.getAbsolutePath() + "/" + getFile().getName());				
			}
			if (dstfile.equals(getFile())) {
				JOptionPane.showMessageDialog(textComponent.getParent(), "You can not move a file to itself", "Error message", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			if (dstfile.exists()) {
				if (isConfirmOverwriting()) {
			    	JPanel panel = new JPanel();	    	
			    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			        panel.add(new JLabel("File already exists! Overwrite?"));
			        panel.add(Box.createVerticalStrut(5)); 
			        JCheckBox dontaskcb = new JCheckBox("Always overwrite without prompt");	        
			        panel.add(dontaskcb);
			        				        
			    	int confirmed = JOptionPane.showConfirmDialog(textComponent.getParent(), 
			    			panel, "Confirm overwriting", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			    	
			    	setConfirmationOverwriting(!dontaskcb.isSelected());	        
	    	
			    	if (confirmed != JOptionPane.YES_OPTION) {
			    		continue;
			    	}
				}
			}
					
			// A failed copy leaves the source untouched and shows the chooser again.
			if (!copyFile(getFile(), dstfile)) {				
				JOptionPane.showMessageDialog(textComponent.getParent(), "Can not move the file", "Error message", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			
			boolean deletesuccess;
			String message  = "Can not move the file";
			try {
				// File.delete may throw SecurityException; its message then replaces the default
				// error text.
				deletesuccess = getFile().delete();
			} catch (SecurityException e) {
				deletesuccess =  false;
				message = e.getMessage();
			}
			if (deletesuccess) {
				// setFile takes the copy's timestamp, so the moved file does not count as changed
				// on disk.
				setFile(dstfile);
				fireFileChanged(FileChangeEventType.MOVING);
				return;
			} 
			
			// When the delete fails, the copy already exists at the target and the source remains,
			// and the chooser is shown again.
			JOptionPane.showMessageDialog(textComponent.getParent(), message, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Deletes the loaded file from disk after an optional confirmation; the text stays in the
	 * component but no file is tied to it any more.
	 */
	public void remove() {
		if (!canRemove()) {
			return;
		}
		
		if (isConfirmRemoving()) {
	    	JPanel panel = new JPanel();	    	
	    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	        panel.add(new JLabel("Do you want to delete file " + getFile().getName() + " from file system?"));
	        panel.add(Box.createVerticalStrut(5)); 
	        JCheckBox dontaskcb = new JCheckBox("Always delete without prompt");	        
	        panel.add(dontaskcb);
	        				        
	    	int confirmed = JOptionPane.showConfirmDialog(textComponent.getParent(), 
	    			panel, "Confirm deleting", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    	
	    	// As with reload, the checkbox setting is applied even when the user answers No.
	    	setConfirmationRemoving(!dontaskcb.isSelected());	        
    	
	    	if (confirmed != JOptionPane.YES_OPTION) {
	    		return;
	    	}
		}
        
		File file = getFile();
		boolean deletesuccess;
		String message  = "Can not delete the file";
		try {
			deletesuccess = file.delete();
		} catch (SecurityException e) {
			deletesuccess =  false;
			message = e.getMessage();
		}
		if (!deletesuccess) {			
			JOptionPane.showMessageDialog(textComponent.getParent(), message, "Error", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		//reset 'file' reference
		setFile(null);

		fireFileChanged(FileChangeEventType.REMOVING);
	}
	
	/**
	 * A null result from the rename dialog leaves the file reference and listeners untouched;
	 * otherwise the editor follows the renamed file and fires RENAMING.
	 */
	public void rename() {
		if (!canRename()) {
			return;
		}
		
		File file = FileRenamer.showFileRenameDialog(getFile());
		
		if (file != null) {
	        setFile(file);
			fireFileChanged(FileChangeEventType.RENAMING);
		}			
	}
	
	/**
	 * Clearing applies when a file is loaded, the text is not empty or the text has changed;
	 * components without ITextComponent always allow it.
	 */
	public boolean canClear() {
		if (textComponent instanceof ITextComponent) {
			return (isFileLoaded() || !((ITextComponent)textComponent).isTextEmpty()  || ((ITextComponent)textComponent).isTextChanged());
		} else {
			return true;
		}
	}
	
	/**
	 * Saving applies when the text changed, no file is loaded, the file changed on disk or the
	 * charset was switched.
	 */
	public boolean canSave() {
		if (textComponent instanceof ITextComponent) {
			return (((ITextComponent)textComponent).isTextChanged() || !isFileLoaded() || isFileChanged() || isEncodingChanged());
		} else {			
			return true;
		}	
	}
	
	public boolean canSaveAs() {
		return isFileLoaded();
	}

	/**
	 * Reloading applies when the file changed on disk, or a loaded file has edited text or a
	 * switched charset.
	 */
	public boolean canReload() {
		if (textComponent instanceof ITextComponent) {
			return (isFileChanged() || 
				(isFileLoaded() && ((ITextComponent)textComponent).isTextChanged()) || 
				(isFileLoaded() && isEncodingChanged()));
		} else {			
			return true;
		}
	}
	
	/**
	 * Since && binds tighter than ||, this reads as four alternatives. With no file and empty text
	 * it gives false; with no file and any text it gives true; with a loaded, unedited file it
	 * gives true only if the disk timestamp moved or the charset changed.
	 */
	public boolean conditionOfSaving() {
		if (textComponent instanceof ITextComponent) {
			return (isFileLoaded() && ((ITextComponent)textComponent).isTextChanged() ||
					!isFileLoaded() && !((ITextComponent)textComponent).isTextEmpty() ||
					isFileChanged() || (isFileLoaded() && isEncodingChanged()));
		} else {			
			return true;
		}			
	}
	
	public boolean canRemove() {
		return isFileLoaded();
	}
	
	public boolean canRename() {
		return isFileLoaded();
	}
	
	public boolean canCopy() {
		return isFileLoaded();
	}
	
	public boolean canMove() {
		return isFileLoaded();
	}
	
	/**
	 * Returns true when the caller may go on, either because nothing needs saving, the save
	 * succeeded or the user declined; false means the caller should stop.
	 */
	public boolean isTextSaved() {		
		//whether text is not saved
		if (conditionOfSaving()) {
			int reply;
			// A file changed on disk gets conflict wording, since saving now would overwrite the
			// other change.
			if (isFileChanged()) {
				reply = JOptionPane.showConfirmDialog(textComponent.getParent(), 
					"The file has been changed on the file system.\nDo you want to overwrite the changes?", 
					"Update conflict", JOptionPane.YES_NO_CANCEL_OPTION);
	    	}
	    	else {
	    		reply = JOptionPane.showConfirmDialog(textComponent.getParent(), "Do you want to save file?", "Saving confirmation",
					   JOptionPane.YES_NO_CANCEL_OPTION);
	    	}
	    	
	    	switch (reply) {
	    	case JOptionPane.YES_OPTION :	    		
	    		// A failed or cancelled save counts the same as Cancel.
	    		if (!save()) {
	    			return false;
	    		}
	    		break;
	    	case JOptionPane.CANCEL_OPTION:
	    	case JOptionPane.CLOSED_OPTION:
	    		return false;
			default: //JOptionPane.NO_OPTION
				break;
	    	}
		}    

		return true;
	}

	/**
	 * @return the currentFile
	 */	
	public File getFile() {
		return currentFile;
	}

	/**
	 * File.lastModified returns 0 for a file that does not exist, so a new path records 0 until
	 * the file is written.
	 */
	private void setFile(File file) {
		this.currentFile = file;
		if (currentFile == null) {
			lastModified = 0;
		} else {
			lastModified = file.lastModified();
		}
	}
	
	/**
	 * For example, a file opened when its timestamp was T1 and later rewritten by another program
	 * at T2 reports true; deleting it makes lastModified 0, which also reports true.
	 */
	public boolean isFileChanged() {
		if (!isFileLoaded()) {
			return false;
		} else {
			return (currentFile.lastModified() != lastModified);
		}		
	}
	
	public boolean isFileLoaded() {
		return (currentFile != null);
	}
	
	//encoding
	public Charset getEncoding() {
		return currentEncoding;
	}
	
	/**
	 * A null charset is ignored. Charset.compareTo compares canonical names case-insensitively, so
	 * setting the same charset leaves the flag alone; switching from UTF-8 to ISO-8859-1 and back
	 * still leaves the flag set.
	 */
	public void setEncoding(Charset encoding) {
		if (encoding == null) { 
			return; 
		}
		
		
		if (currentEncoding.compareTo(encoding) != 0) {
			isEncodingChanged = true;
			currentEncoding = encoding;
		}
	}
	
	public boolean isEncodingChanged() {
		return isEncodingChanged;
	}
	
	//backup
	public BackupManager getBackupManager() {
		return backupManager;
	}
	
	/**
	 * Reads a serialized backup, installs its text and file name, deletes the backup file and
	 * fires RESTORING.
	 */
	public void restore(File file) {
		if (file == null) {
			return;
		}		
		
		// isFile is false for a missing path as well, so a nonexistent backup gets this dialog
		// too.
		if (!file.isFile()) {
			JOptionPane.showMessageDialog(textComponent.getParent(), file.getAbsolutePath() + " - is not a file", 
					"Error massage", JOptionPane.ERROR_MESSAGE);
			
			return;
		}	
		
		String filename = null;
		Object content = null;	
		
		boolean success = true;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			
			// The stream holds a long followed by four objects; the second object is taken as the
			// file name and the fourth as the text.
			try {
				//only the file name and the content are used here
				ois.readLong();
				ois.readObject();
				filename = (String) ois.readObject();
				ois.readObject();
				content = ois.readObject();
			} catch (EOFException eof) {
				success = false;
			}
			
		} catch (FileNotFoundException fnfe) {
			success = false;
			fnfe.printStackTrace();			
		} catch (IOException ioe) {
			success = false;
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			success = false;
			cnfe.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException ioe) {
					success = false;
					ioe.printStackTrace();
				}
			}			
		}
		
		if (success == false) {
			JOptionPane.showMessageDialog(textComponent.getParent(), "Error of reading backup file", 
					"Error massage", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		// The file name is compared, ignoring case, with the BackupManager's no-name value; a
		// match means the backup had no file behind it.
		if (filename.equalsIgnoreCase(BackupManager.NONAME_FILE)) 
		{
			//reset reference to file
			setFile(null);		
		} else {
			// The file is set directly with a timestamp of 0 rather than through setFile, so for
			// an existing file isFileChanged reports true and the restored text counts as needing
			// a save.
			currentFile = new File(filename);
			lastModified = 0;
		}
		
		// The text arrives either as a whole Document, which is installed as is, or as a String
		// set as plain text.
		if (content instanceof Document) {			
			textComponent.setDocument((Document)content);
		} else {
			textComponent.setText((String)content);
		}
		//delete backup file
		file.delete();		
		//notify listener
		fireFileChanged(FileChangeEventType.RESTORING);
	}
	
	/**
	 * currentDirectory is the chooser's starting folder only when no file is loaded.
	 */
	public File getCurrentDirectory() {
		return currentDirectory;
	}
	
	public void setCurrentDirectory(File directory) {
		currentDirectory = directory;
	}
	
	//READONLY
	public boolean canToggleReadOnly() {
		// Each attribute toggle requires the loaded file to exist and be a regular file.
		File file = getFile();
		return (file != null) && file.exists() && file.isFile();		
	}	
	
	/**
	 * Returns the file's canRead result for an existing regular file, and false otherwise.
	 */
	public boolean isReadOnly() {
		File file = getFile();
		return (file != null) && file.exists() && file.isFile() && file.canRead();
	}
	
	public void toggleReadOnly () {
		if (!canToggleReadOnly()) {
			JOptionPane.showMessageDialog(getTextComponent(), "Can not set read only attribute", "Error message", JOptionPane.ERROR_MESSAGE);

			return;
		}
		
		File file = getFile();	
		
		// Flips the readable permission using the value canRead reports now.
		file.setReadable(!file.canRead());
	}
	
	//WRITEONLY
	public boolean canToggleWriteOnly() {
		File file = getFile();
		return (file != null) && file.exists() && file.isFile();		
	}	
	
	public boolean isWriteOnly() {
		File file = getFile();
		return (file != null) && file.exists() && file.isFile() && file.canWrite();
	}
	
	public void toggleWriteOnly () {
		if (!canToggleWriteOnly()) {
			JOptionPane.showMessageDialog(getTextComponent(), "Can not set write only attribute", "Error message", JOptionPane.ERROR_MESSAGE);

			return;
		}
		
		File file = getFile();	
		
		// Flips the writable permission using the value canWrite reports now.
		file.setWritable(!file.canWrite());
	}
	
	//HIDDEN
	public boolean canToggleHidden() {
		File file = getFile();		
		return (file != null) && file.exists() && file.isFile();		
	}	
	
	/**
	 * Hidden here means the name begins with a dot.
	 */
	public boolean isHidden() {
		File file = getFile();		
		return (file != null) && file.exists() && file.isFile() && file.getName().charAt(0) == '.';
	}
	
	public void toggleHidden () {
		
		if (!canToggleHidden()) {
			JOptionPane.showMessageDialog(getTextComponent(), "Can not set hidden attribute", "Error message", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		File file = getFile();
				
		File filenew = null;
		boolean renamesuccess;
		
		// The direction comes from File.isHidden, while isHidden above checks the leading dot.
		boolean ishidden = file.isHidden();
		try {			
			// The folder prefix is the absolute path minus the name: /home/u/notes.txt gives
			// /home/u/, so hiding targets /home/u/.notes.txt and unhiding .notes.txt targets
			// notes.txt.
			String directory = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - file.getName().length());
			if (ishidden) {
				filenew = new File (directory + file.getName().substring(1));
			} else {
				filenew = new File (directory + "." + file.getName());
			}
					
			renamesuccess = file.renameTo(filenew);
		} catch (IndexOutOfBoundsException e) {
			renamesuccess = false;
		}

		if (!renamesuccess) {
			JOptionPane.showMessageDialog(getTextComponent(), "Can not set hidden attribute", "Error message", JOptionPane.ERROR_MESSAGE);
		} else {
	        // After the rename the editor follows the new name, and listeners see it as a RENAMING
	        // event.
	        setFile(filenew);
			fireFileChanged(FileChangeEventType.RENAMING);
		}
	}
	
	//EXECUTE
	public boolean canToggleExecute() {
		File file = getFile();		
		return (file != null) && file.exists() && file.isFile();		
	}	
	
	public boolean isExecute() {
		File file = getFile();		
		return (file != null) && file.exists() && file.isFile() && file.canExecute();
	}
	
	public void toggleExecute () {
		if (!canToggleExecute()) {
			JOptionPane.showMessageDialog(getTextComponent(), "Can not set execute attribute", "Error message", JOptionPane.ERROR_MESSAGE);

			return;
		}
		
		File file = getFile();	
		
		// Flips the executable permission using the value canExecute reports now.
		file.setExecutable(!file.canExecute());
	}

	/**
	 * Null is ignored but duplicates are not, so a listener added twice is notified twice.
	 */
	public void addFileChangeListener (FileChangeListener listener) {
		if (listener == null) {
			return;
		}
		
		fileChangeListeners.add(listener);
	}
	
	public void removeFileChangeListener (FileChangeListener listener) {
		if (listener == null) {
			return;
		}
		
		fileChangeListeners.remove(listener);
	}	
	
	/**
	 * A new event is built for each listener, in registration order; the internal backup listener
	 * was added in the constructor, so it runs before any outside listener.
	 */
	private void fireFileChanged(FileChangeEventType type) {	
		for (FileChangeListener listener : fileChangeListeners) {
			listener.fileChanged(new FileChangeEvent(this, type));
		}
	}
	
	/**
	 * Neither null nor duplicate filters are checked here; the list is handed to the chooser as it
	 * is.
	 */
	public void addChoosableFileFilter (FileFilter filter) {
		choosableFileFilters.add(filter);
	}
	
	/**
	 * Removes the first equal filter and reports whether one was found.
	 */
	public boolean removeChoosableFileFilter (FileFilter filter) {
		return choosableFileFilters.remove(filter);
	}
	
	/**
	 * This filter is preselected in every chooser; null leaves the chooser's own default.
	 */
	public void setFileFilter (FileFilter filter) {
		m_fileFilter = filter;
	}
	
	public void setAcceptAllFileFilterUsed(boolean isAllowed) {
		acceptAllFileFilterUsed = isAllowed;
	}
	
	public boolean isAcceptAllFileFilterUsed () {
		return acceptAllFileFilterUsed;
	}
	
	public void setConfirmationReloading (boolean flag) {
		isConfirmReloading = flag;
	}
	
	public boolean isConfirmReloading () {
		return isConfirmReloading;
	}
	
	public void setConfirmationRemoving (boolean flag) {
		isConfirmRemoving = flag;
	}
	
	public boolean isConfirmRemoving () {
		return isConfirmRemoving;
	}
	
	public void setConfirmationOverwriting (boolean flag) {
		isConfirmOverwriting = flag;
	}
	
	public boolean isConfirmOverwriting () {
		return isConfirmOverwriting;
	}
}
