/*
 * Shows one non-modal dialog that lists the text editors of a MultiTextComponent and applies file
 * and text actions to several of them at once. The static entry point builds the dialog on first
 * use, centres it, and on later calls only shows it again. The dialog keeps its own snapshot of
 * the editors in texts; the list model and the cell renderer both read that snapshot by row index,
 * so a selected row number is also a position in texts. A Perform button and a Select button each
 * open a popup menu. Select items change which rows are selected. Perform items walk the selected
 * rows, bring each editor's tab to front in the MultiTextComponent, and call the matching editor
 * operation when its check allows it.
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.print.PrinterException;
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
import normeto.text.ITextComponent;
import normeto.text.TextEditor;

public class ActionPerformer {
	
	/**
	 * Single dialog shared by every call to showActionPerformingDialog; it stays null until the
	 * first call.
	 */
	private static ActionPerformingDialog dialog = null;
	
	/**
	 * Centres the dialog at its current size, so it must run after pack has given the dialog a
	 * size. Example: a 1920x1080 screen and a 600x350 dialog give x = 660 and y = 365. Math.max
	 * clamps a dialog larger than the screen to 0 so its corner does not go off-screen.
	 */
	private static void establishBounds(JDialog dialog) {
		Dimension dialogSize = dialog.getSize();
		Dimension screenSize = dialog.getToolkit().getScreenSize();
		int x = Math.max((screenSize.width - dialogSize.width) / 2, 0);
		int y = Math.max((screenSize.height - dialogSize.height) / 2, 0);
		dialog.setBounds(x, y, dialogSize.width, dialogSize.height);
	}
	
	/**
	 * The component passed on the first call is bound to the dialog; on later calls the argument
	 * is not used.
	 */
	public static void showActionPerformingDialog(MultiTextComponent multiTextComponent) {
		if (dialog == null) {
			// ActionPerformingDialog is an inner, non-static class, so it needs an enclosing
			// ActionPerformer instance to be created.
			dialog = (new ActionPerformer()).new ActionPerformingDialog(multiTextComponent);
			establishBounds(dialog);
		}
		dialog.setVisible(true);
	}
	
	private class ActionPerformingDialog extends JDialog implements ActionListener {
		
		protected JList lTexts = new JList();
		private JButton bPerform = new JButton("Perform");
		private JButton bSelect = new JButton("Select");
		private JButton bClose = new JButton("Close");
		/**
		 * Row of the MultiTextComponent's current editor; used as the first selected row and again
		 * after closing tabs.
		 */
		private int currentIndex = 0;
		private MultiTextComponent multiTextComponent = null;
		/**
		 * Snapshot of the component's editors; row i of lTexts shows texts.get(i).
		 */
		private ArrayList<TextEditor> texts = null;
		private ArrayList<TextEditor> selectedTexts = null;
		
		// perform menu
		
		private JPopupMenu popupMenuPerforming = new JPopupMenu();
		private JMenuItem miNew = new JMenuItem("New");
		private JMenuItem miOpen = new JMenuItem("Open...");
		private JMenuItem miReload = new JMenuItem("Reload");
		private JMenuItem miSave = new JMenuItem("Save");
		private JMenuItem miSaveAs = new JMenuItem("Save As...");
		private JMenuItem miPrint = new JMenuItem("Print...");
		private JMenuItem miCopy = new JMenuItem("Copy...");
		private JMenuItem miMove = new JMenuItem("Move...");
		private JMenuItem miRemove = new JMenuItem("Remove");
		private JMenuItem miRename = new JMenuItem("Rename...");
		private JMenuItem miRevert = new JMenuItem("Revert");
		private JMenuItem miChange = new JMenuItem("Change...");
		private JMenuItem miClose = new JMenuItem("Close");
		private JMenuItem miHidePerforming = new JMenuItem("Hide");
		
		/**
		 * The Hide item sits after a separator, apart from the file and text actions.
		 */
		private void buildPerformingPopupMenu() {
			popupMenuPerforming.add(miNew);
			popupMenuPerforming.add(miOpen);
			popupMenuPerforming.add(miReload);
			popupMenuPerforming.add(miSave);
			popupMenuPerforming.add(miSaveAs);
			popupMenuPerforming.add(miPrint);
			popupMenuPerforming.add(miCopy);
			popupMenuPerforming.add(miMove);
			popupMenuPerforming.add(miRemove);
			popupMenuPerforming.add(miRename);
			popupMenuPerforming.add(miRevert);
			popupMenuPerforming.add(miChange);
			popupMenuPerforming.add(miClose);
			popupMenuPerforming.addSeparator();
			popupMenuPerforming.add(miHidePerforming);
		}
		
		private void buildPerformingPopupMenuMnemonics() {
			miNew.setMnemonic(KeyEvent.VK_N);
			miOpen.setMnemonic(KeyEvent.VK_O);
			miReload.setMnemonic(KeyEvent.VK_R);
			miSave.setMnemonic(KeyEvent.VK_S);
			miSaveAs.setMnemonic(KeyEvent.VK_A);
			miPrint.setMnemonic(KeyEvent.VK_P);
			miCopy.setMnemonic(KeyEvent.VK_C);
			miMove.setMnemonic(KeyEvent.VK_M);
			miRemove.setMnemonic(KeyEvent.VK_E);
			miRename.setMnemonic(KeyEvent.VK_M);
			miRevert.setMnemonic(KeyEvent.VK_V);
			miChange.setMnemonic(KeyEvent.VK_H);
			miClose.setMnemonic(KeyEvent.VK_L);
			miHidePerforming.setMnemonic(KeyEvent.VK_H);
		}
		
		private void buildPerformingPopupMenuToolTips() {
			miNew.setToolTipText("Clear the text");
			miOpen.setToolTipText("Open the file");
			miReload.setToolTipText("Reload the file");
			miSave.setToolTipText("Save the text in file");
			miSaveAs.setToolTipText("Save the text in another file");
			miPrint.setToolTipText("Print the text");
			miCopy.setToolTipText("Copy the file in another place");
			miMove.setToolTipText("Move the file");
			miRemove.setToolTipText("Remove the file");
			miRename.setToolTipText("Rename the file");
			miRevert.setToolTipText("Revert the text changes");
			miChange.setToolTipText("Change the editor");
			miClose.setToolTipText("Close the tab");
			miHidePerforming.setToolTipText("Hide performing menu");
		}
		
		/**
		 * Every handler here reads the selected rows and uses them as positions in texts, which
		 * holds because listModel and the renderer read the same list.
		 */
		private void buildPerformingPopupMenuActions() {
			miNew.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canClear()) {
							// The tab is brought to front before the operation runs, so the editor
							// being acted on is the one shown.
							multiTextComponent.activateTab(te);
							te.clear();
						}
					}
					// Revalidate and repaint make the rows draw again, because a name can change,
					// for example after a file is loaded the renderer shows the file name instead
					// of a title.
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miOpen.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						// Open has no check before it, so it runs for every selected editor.
						multiTextComponent.activateTab(te);
						te.open();
					}
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miReload.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canReload()) {
							multiTextComponent.activateTab(te);
							te.reload();
						}
					}
				}
			});
			miSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canSave()) {
							multiTextComponent.activateTab(te);
							te.save();
						}
					}
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miSaveAs.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canSaveAs()) {
							multiTextComponent.activateTab(te);
							te.saveAs();
						}
					}
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miPrint.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						// When the component is an ITextComponent, its canPrint decides whether it
						// is printed. Any other component is printed without a check. A
						// PrinterException is printed to the error stream and the loop goes on to
						// the next editor.
						if (te.getTextComponent() instanceof ITextComponent) {
							if (((ITextComponent) te.getTextComponent()).canPrint()) {
								multiTextComponent.activateTab(te);
								try {
									te.getTextComponent().print();
								} catch (PrinterException pe) {
									pe.printStackTrace();
								}
							}
						} else {
							multiTextComponent.activateTab(te);
							try {
								te.getTextComponent().print();
							} catch (PrinterException pe) {
								pe.printStackTrace();
							}
						}
					}
				}
			});
			miCopy.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canCopy()) {
							multiTextComponent.activateTab(te);
							te.copy();
						}
					}
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miMove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canMove()) {
							multiTextComponent.activateTab(te);
							te.move();
						}
					}
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miRemove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canRemove()) {
							multiTextComponent.activateTab(te);
							te.remove();
						}
					}
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miRename.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						if (te.canRename()) {
							multiTextComponent.activateTab(te);
							te.rename();
						}
					}
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
			miRevert.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						// Revert is only offered through ITextComponent; editors with any other
						// component are skipped.
						if (te.getTextComponent() instanceof ITextComponent) {
							ITextComponent itc = (ITextComponent) te.getTextComponent();
							if (itc.canRevert()) {
								multiTextComponent.activateTab(te);
								itc.revert();
							}
						}
					}
				}
			});
			miChange.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// For each selected editor whose text is saved, the user picks an editor type
					// and the active tab's editor is replaced. A null type, from cancelling the
					// chooser, leaves that tab as it is. When an editor with unsaved text is met,
					// the handler returns at once, and the selected editors after it are not
					// handled.
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						multiTextComponent.activateTab(te);
						if (te.isTextSaved()) {
							EditorType editorType = EditorChooser.showChangeEditorDialog();
							TextEditorAdapter adapter = EditorAdapterFactory
									.createTextEditorAdapterForEditorType(editorType);
							if (editorType != null) {
								multiTextComponent.replaceEditor(adapter);
							}
						} else {
							return;
						}
					}
				}
			});
			miClose.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The indices were read before anything closed. texts is only rebuilt after
					// the loop, so texts.get still returns the editors that were selected, even
					// though each close changes the component's own tab order.
					int[] indices = lTexts.getSelectedIndices();
					for (int i = 0; i < indices.length; i++) {
						TextEditor te = texts.get(indices[i]);
						multiTextComponent.activateTab(te);
						if (multiTextComponent.canClose()) {
							multiTextComponent.close();
						}
					}
					// After closing, texts is rebuilt from the remaining editors, and the current
					// editor's row becomes the only selection.
					texts = new ArrayList<>();
					TextEditor[] tes = multiTextComponent.getTextEditors();
					for (int i = 0; i < tes.length; i++) {
						texts.add(tes[i]);
					}
					setCurrentIndex();
					lTexts.setSelectedIndex(currentIndex);
					lTexts.revalidate();
					lTexts.repaint();
				}
			});
		}
		
		// select menu
		
		private JPopupMenu popupMenuSelecting = new JPopupMenu();
		/**
		 * Items of the Select popup; each one replaces the list selection rather than adding to
		 * it.
		 */
		private JMenuItem miSelectNone = new JMenuItem("None");
		private JMenuItem miSelectAll = new JMenuItem("All");
		private JMenuItem miSelectCurrent = new JMenuItem("Current");
		private JMenuItem miSelectOthers = new JMenuItem("Others");
		private JMenuItem miSelectModified = new JMenuItem("Modified");
		private JMenuItem miSelectUnloaded = new JMenuItem("Unloaded");
		private JMenuItem miSelectReplaced = new JMenuItem("Replaced");
		private JMenuItem miHideSelecting = new JMenuItem("Hide");
		
		private void buildSelectingPopupMenu() {
			popupMenuSelecting.add(miSelectNone);
			popupMenuSelecting.add(miSelectAll);
			popupMenuSelecting.add(miSelectCurrent);
			popupMenuSelecting.add(miSelectOthers);
			popupMenuSelecting.add(miSelectModified);
			popupMenuSelecting.add(miSelectUnloaded);
			popupMenuSelecting.add(miSelectReplaced);
			popupMenuSelecting.addSeparator();
			popupMenuSelecting.add(miHideSelecting);
		}
		
		private void buildSelectingPopupMenuMnemonics() {
			miSelectNone.setMnemonic(KeyEvent.VK_N);
			miSelectAll.setMnemonic(KeyEvent.VK_A);
			miSelectCurrent.setMnemonic(KeyEvent.VK_C);
			miSelectOthers.setMnemonic(KeyEvent.VK_O);
			miSelectModified.setMnemonic(KeyEvent.VK_M);
			miSelectUnloaded.setMnemonic(KeyEvent.VK_U);
			miSelectReplaced.setMnemonic(KeyEvent.VK_R);
			miHideSelecting.setMnemonic(KeyEvent.VK_H);
		}
		
		private void buildSelectingPopupMenuToolTips() {
			miSelectNone.setToolTipText("Deselect the list");
			miSelectAll.setToolTipText("Select all editors");
			miSelectCurrent.setToolTipText("Select the current editor");
			miSelectOthers.setToolTipText("Select all editor but the selected previously");
			miSelectModified.setToolTipText("Select all editors where the text is changed");
			miSelectUnloaded.setToolTipText("Select all editors where the if is not loaded");
			miSelectReplaced.setToolTipText("Select all editors where the file is different from the edited text");
			miHideSelecting.setToolTipText("Hide selection menu");
		}
		
		private void buildSelectingPopupMenuActions() {
			miSelectNone.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					lTexts.getSelectionModel().clearSelection();
				}
			});
			miSelectAll.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Selects every row, from 0 to the last index of texts.
					lTexts.setSelectionInterval(0, texts.size() - 1);
				}
			});
			miSelectCurrent.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Finds the current editor in the snapshot by equals; if it is not there,
					// indexOf gives -1.
					lTexts.setSelectedIndex(texts.indexOf(multiTextComponent.getCurrentTextEditor()));
				}
			});
			miSelectOthers.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Selects the complement of the current selection. Example: with 5 rows and
					// rows {1, 3} selected, diff has length 3 and becomes {0, 2, 4}.
					int indices[] = lTexts.getSelectedIndices();
					int diff[] = new int[texts.size() - indices.length];
					int c = 0;
					for (int i = 0; i < texts.size(); i++) {
						// Breaking out of the labelled block skips adding i when it is already
						// selected. The c < diff.length guard keeps writes inside diff.
						find_diff: {
							for (int j = 0; j < indices.length; j++) {
								if (indices[j] == i) {
									break find_diff;
								}
							}
							if (c < diff.length) {
								diff[c] = i;
								c++;
							}
						}
					}
					lTexts.setSelectedIndices(diff);
				}
			});
			miSelectModified.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Two passes: the first counts matches so the array has the exact size, and
					// the second fills it. Only ITextComponent editors are tested, so others are
					// never chosen here.
					int len = 0;
					for (int i = 0; i < texts.size(); i++) {
						if (texts.get(i).getTextComponent() instanceof ITextComponent) {
							if (((ITextComponent) texts.get(i).getTextComponent()).isTextChanged()) {
								len++;
							}
						}
					}
					int indices[] = new int[len];
					int c = 0;
					for (int i = 0; i < texts.size(); i++) {
						if (texts.get(i).getTextComponent() instanceof ITextComponent) {
							if (((ITextComponent) texts.get(i).getTextComponent()).isTextChanged()) {
								indices[c++] = i;
							}
						}
					}
					lTexts.setSelectedIndices(indices);
				}
			});
			miSelectUnloaded.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int len = 0;
					for (int i = 0; i < texts.size(); i++) {
						// An editor counts as unloaded when isFileLoaded is false, so this also
						// picks texts that have no file.
						if (!texts.get(i).isFileLoaded()) {
							len++;
						}
					}
					int indices[] = new int[len];
					int c = 0;
					for (int i = 0; i < texts.size(); i++) {
						if (!texts.get(i).isFileLoaded()) {
							indices[c++] = i;
						}
					}
					lTexts.setSelectedIndices(indices);
				}
			});
			miSelectReplaced.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int len = 0;
					for (int i = 0; i < texts.size(); i++) {
						// Picks editors whose isFileChanged reports true; the same count-then-fill
						// pattern as above.
						if (texts.get(i).isFileChanged()) {
							len++;
						}
					}
					int indices[] = new int[len];
					int c = 0;
					for (int i = 0; i < texts.size(); i++) {
						if (texts.get(i).isFileChanged()) {
							indices[c++] = i;
						}
					}
					lTexts.setSelectedIndices(indices);
				}
			});
			miHideSelecting.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					popupMenuSelecting.setVisible(false);
				}
			});
		}
		
		/**
		 * Starts as CANCEL_OPTION and is what getOption returns.
		 */
		protected int option = JOptionPane.CANCEL_OPTION;
		
		/**
		 * Finds the current adapter by identity in adapter order and uses that position as a row
		 * of lTexts, whose rows follow getTextEditors order. If no adapter matches, currentIndex
		 * keeps its old value, which starts at 0.
		 */
		private void setCurrentIndex() {
			TextEditorAdapter[] adapters = multiTextComponent.getTextEditorAdapters();
			for (int i = 0; i < adapters.length; i++) {
				if (adapters[i] == multiTextComponent.getCurrentEditorAdapter()) {
					currentIndex = i;
					break;
				}
			}
		}
		
		/**
		 * A new list is built each time. updateUI is called as well as repaint because listModel
		 * never fires data events, so the list only learns the new row count when it is laid out
		 * again.
		 */
		private void refreshTexts() {
			texts = new ArrayList<>();
			TextEditor[] editors = multiTextComponent.getTextEditors();
			for (int i = 0; i < editors.length; i++) {
				texts.add(editors[i]);
			}
			lTexts.revalidate();
			lTexts.repaint();
			lTexts.updateUI();
		}
		
		public ActionPerformingDialog(MultiTextComponent multiTextComponent) {
			super();
			setTitle("Perform action");
			setModal(false);
			setAlwaysOnTop(false);
			setResizable(false);
			// Pressing Enter in the dialog presses Perform, which opens the perform popup.
			getRootPane().setDefaultButton(bPerform);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			// assigning values
			this.multiTextComponent = multiTextComponent;
			// The snapshot is filled before the menus and the list model are used, because both
			// read texts.
			refreshTexts();
			buildPerformingPopupMenu();
			buildPerformingPopupMenuMnemonics();
			buildPerformingPopupMenuToolTips();
			buildPerformingPopupMenuActions();
			buildSelectingPopupMenu();
			buildSelectingPopupMenuMnemonics();
			buildSelectingPopupMenuToolTips();
			buildSelectingPopupMenuActions();
			// Must run before setSelectedIndex below so the first selection is the current editor.
			setCurrentIndex();
			
			// creating gui
			lTexts.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// listModel is a field initializer, so it already exists when the constructor body
			// runs.
			lTexts.setModel(listModel);
			// The dialog is not resizable, so the list area stays at 400x300.
			Dimension size = new Dimension(400, 300);
			// The list is held at 400x300 so its width does not follow the length of the file
			// names.
			lTexts.setMinimumSize(size);
			lTexts.setMaximumSize(size);
			lTexts.setSelectedIndex(currentIndex);
			lTexts.setCellRenderer(new TextsListCellRenderer());
			
			JPanel pList = new JPanel();
			pList.setBorder(new CompoundBorder(new TitledBorder("Editor"), new EmptyBorder(0, 5, 5, 5)));
			pList.setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(lTexts);
			// The list shows this much of itself and scrolls when it is longer.
			scrollPane.setPreferredSize(size);
			pList.add(scrollPane, BorderLayout.CENTER);
			
			bPerform.setMnemonic(KeyEvent.VK_P);
			bSelect.setMnemonic(KeyEvent.VK_S);
			bClose.setMnemonic(KeyEvent.VK_C);
			
			bPerform.addActionListener(this);
			bSelect.addActionListener(this);
			bClose.addActionListener(this);
			
			bPerform.setToolTipText("Perform the action on selected editor");
			bSelect.setToolTipText("Select the editors from a menu");
			bClose.setToolTipText("Abort action performing dialog");
			
			// The list panel sits in column 0 and spans five rows. The three buttons stack in
			// column 1, in rows 0 to 2, and fill horizontally so they share one width.
			GridBagLayout gridBagLayout = new GridBagLayout();
			this.getContentPane().setLayout(gridBagLayout);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridheight = 5;
			gridBagConstraints.insets = new Insets(5, 5, 5, 0);
			getContentPane().add(pList, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(10, 5, 0, 5);
			getContentPane().add(bPerform, gridBagConstraints);
			gridBagConstraints.gridy = 1;
			gridBagConstraints.insets = new Insets(5, 5, 0, 5);
			getContentPane().add(bSelect, gridBagConstraints);
			gridBagConstraints.gridy = 2;
			getContentPane().add(bClose, gridBagConstraints);
			
			// pack sets the size that establishBounds later centres.
			pack();
			
			// Each time the dialog gains focus the snapshot is rebuilt, which picks up tabs opened
			// or closed in the main window meanwhile.
			addWindowFocusListener(new WindowFocusListener() {
				@Override
				public void windowLostFocus(WindowEvent e) {}
				@Override
				public void windowGainedFocus(WindowEvent e) {
					refreshTexts();
				}
			});
		}
		
		public int getOption() {
			return option;
		}

		/**
		 * Returns the selectedTexts field, not the texts snapshot.
		 */
		public ArrayList<TextEditor> getTexts() {
			return selectedTexts;
		}
		
		/**
		 * One label is reused for every row. setOpaque(true) is needed so the selection background
		 * is painted.
		 */
		protected class TextsListCellRenderer extends JLabel implements ListCellRenderer {
			
			public TextsListCellRenderer() {
				setOpaque(true);
			}
			
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Reads the editor by index from texts rather than using value. A loaded file
				// shows its name, with the absolute path as tooltip; a text without a file shows
				// the title built by MultiTextComponent.
				String result = "";
				if (texts.get(index).isFileLoaded()) {
					File f = texts.get(index).getFile();
					result = f.getName();
					this.setToolTipText(f.getAbsolutePath());
				} else {
					result = MultiTextComponent.createTitleForTextComponent(texts.get(index));
					this.setToolTipText("The text is without the file");
				}
				setText(result);
				// Uses the list's own colours so selected rows look like the look and feel's
				// selection.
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
		
		/**
		 * Reads the live texts field, so a new snapshot shows once the list lays out again. The
		 * listener methods are empty, so the model sends no change events.
		 */
		protected ListModel listModel = new ListModel() {
			
			@Override
			public void removeListDataListener(ListDataListener l) {}
			
			@Override
			public int getSize() {
				return texts.size();
			}
			
			@Override
			public Object getElementAt(int index) {
				// Gives the same text the renderer draws, so the string value of a row matches
				// what is shown.
				String result = "";
				if (texts.get(index).isFileLoaded()) {
					File f = texts.get(index).getFile();
					result = f.getName();
				} else {
					result = MultiTextComponent.createTitleForTextComponent(texts.get(index));
				}
				return result;
			}
			
			@Override
			public void addListDataListener(ListDataListener l) {}
		};
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == bPerform) {
				// The popup opens at the centre of the button that was pressed.
				popupMenuPerforming.show(bPerform, bPerform.getWidth() / 2, bPerform.getHeight() / 2);
			} else if (e.getSource() == bSelect) {
				popupMenuSelecting.show(bSelect, bSelect.getWidth() / 2, bSelect.getHeight() / 2);
			}
			// Close hides and disposes the dialog. The static reference is kept, so the next
			// showActionPerformingDialog call makes the same dialog visible again.
			if (e.getSource() == bClose) {
				setVisible(false);
				dispose();
			}
		}
	}
}
