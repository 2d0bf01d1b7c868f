/*
 * A labeled pick list: a caption, a text field and a scrolling single-selection list stacked top
 * to bottom in a panel with no layout manager, so doLayout and the size getters place them. Typing
 * in the field selects the first entry that starts with the typed text, ignoring case. Picking an
 * entry in the list copies it into the field. Every data setter can sort String entries and puts
 * the first entry into the field. The two flags decide what getSelectedValue reports and whether
 * typing drives the selection.
 */
package normeto;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OpenList extends JPanel implements ListSelectionListener {
	protected JLabel m_title;
	protected JTextField m_text;
	protected JList m_list;
	protected JScrollPane m_scroll;

	/**
	 * When true, getSelectedValue reports the list selection instead of the field text.
	 */
	private boolean fixedSelectedValue = false;
	/**
	 * When false, typing in the field no longer moves the list selection.
	 */
	private boolean autoSelectingMode = true;

	private KeyListener textTypeListener = new KeyListener() {
		public void keyTyped(KeyEvent event) {
		}

		// The search runs on release, so the field already holds the new character. The first
		// entry wins: typing "ap" over ["Apple", "apricot"] selects and scrolls to "Apple". An
		// empty field matches every entry, so the first entry is selected.
		public void keyReleased(KeyEvent event) {
			if (autoSelectingMode == true) {
				String string = m_text.getText();
				ListModel model = m_list.getModel();
				for (int i = 0; i < model.getSize(); i++) {
					if (model.getElementAt(i).toString().toLowerCase().startsWith(string.toLowerCase())) {
						m_list.setSelectedValue(model.getElementAt(i), true);
						break;
					}
				}
			}
		}

		public void keyPressed(KeyEvent event) {
		}
	};

	/**
	 * Entries are sorted in natural String order, which is case-sensitive, so "B" comes before
	 * "a". The field starts with the first entry after any sort. With null data the list starts
	 * empty and the field stays blank.
	 */
	public OpenList(String title, String data[], boolean sort) {
		super();
		setLayout(null);

		m_title = new JLabel(title, SwingConstants.LEFT);
		add(m_title);

		m_text = new JTextField();
		m_title.setLabelFor(m_text);
		add(m_text);

		if (data != null) {
			if (sort == true) {
				List list = new ArrayList();
				for (int i = 0; i < data.length; i++) {
					list.add(data[i]);
				}
				Collections.sort(list);
				m_list = new JList(list.toArray());
				if (!list.isEmpty()) {
					m_text.setText(list.get(0).toString());
				}
			} else {
				m_list = new JList(data);
				if (data.length > 0) {
					m_text.setText(data[0].toString());
				}
			}
		} else {
			m_list = new JList();
		}

		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setVisibleRowCount(6);
		// valueChanged ignores changes while the list lacks focus, so the selection set by the key
		// listener does not overwrite text the user is still typing.
		m_list.addListSelectionListener(this);

		m_scroll = new JScrollPane(m_list);

		m_text.addKeyListener(textTypeListener);

		add(m_scroll);
	}

	public OpenList(String title, String data[]) {
		this(title, data, true);
	}

	public OpenList(String title) {
		this(title, null, true);
	}

	public OpenList() {
		this(null, null, true);
	}

	public void setTitle(String title) {
		m_title.setText(title);
	}

	public String getTitle() {
		return m_title.getText();
	}
	
	/**
	 * Sorting happens only when the array's runtime type is String[]; other arrays keep their
	 * order even if sort is true. The sorted branch shows a new list built from the array, so
	 * later writes to the array are not seen.
	 */
	public void setListData(Object[] data, boolean sort) {
		if (data instanceof String[] && sort == true) {
			final List list = new ArrayList();
			for (int i = 0; i < data.length; i++) {
				list.add((String) data[i]);
			}
			Collections.sort(list);
			m_list.setModel(new AbstractListModel() {
				public int getSize() {
					return list.size();
				}

				public Object getElementAt(int i) {
					return list.get(i);
				}
			});
			if (!list.isEmpty()) {
				m_text.setText(list.get(0).toString());
			}
		} else {
			m_list.setListData(data);
			if (data.length > 0) {
				m_text.setText(data[0].toString());
			}
		}
	}

	public void setListData(Vector<?> data, boolean sort) {
		// Only the first element is checked before every element is cast to String, so a sorted
		// Vector must hold Strings throughout. An empty Vector skips sorting and leaves the field
		// text unchanged.
		if (!data.isEmpty() && data.firstElement() instanceof String && sort == true) {
			final List list = new ArrayList();
			for (int i = 0; i < data.size(); i++) {
				list.add((String) data.get(i));
			}
			Collections.sort(list);
			m_list.setModel(new AbstractListModel() {
				public int getSize() {
					return list.size();
				}

				public Object getElementAt(int i) {
					return list.get(i);
				}
			});
			if (!list.isEmpty()) {
				m_text.setText(list.get(0).toString());
			}
		} else {
			m_list.setListData(data);
			if (!data.isEmpty()) {
				m_text.setText(data.get(0).toString());
			}
		}
	}

	/**
	 * The sorted branch shows a copy taken now, so later changes to the passed model are not
	 * reflected.
	 */
	public void setModel(ListModel model, boolean sort) {
		if (model.getSize() > 0 && model.getElementAt(0) instanceof String && sort == true) {
			final List list = new ArrayList();
			for (int i = 0; i < model.getSize(); i++) {
				list.add((String) model.getElementAt(i));
			}
			Collections.sort(list);
			m_list.setModel(new AbstractListModel() {
				public int getSize() {
					return list.size();
				}

				public Object getElementAt(int i) {
					return list.get(i);
				}
			});
		} else {
			m_list.setModel(model);
		}
		if (model.getSize() > 0) {
			// The field reads from the model now installed, so after sorting it shows the first
			// sorted entry rather than the first entry of the argument.
			m_text.setText(m_list.getModel().getElementAt(0).toString());
		}
	}

	public ListModel getModel() {
		return m_list.getModel();
	}

	public void setSelectedIndex(int index) {
		m_list.setSelectedIndex(index);
	}

	public void setVisibleRowCount(int rows) {
		m_list.setVisibleRowCount(rows);
	}

	/**
	 * Both widgets are set here, so the field matches even if the value is not in the list and no
	 * selection results.
	 */
	public void setSelectedValue(String value) {
		m_list.setSelectedValue(value, true);
		m_text.setText(value);
	}

	public String getSelectedValue() {
		// In fixed mode the result comes from the list selection, null when nothing is selected;
		// otherwise it is whatever text was typed, which need not be a list entry.
		if (fixedSelectedValue == true) {
			return m_list.getSelectedValue() == null ? null : m_list.getSelectedValue().toString();
		} else {
			return m_text.getText();
		}
	}

	public boolean isFixedSelectedValue() {
		return fixedSelectedValue;
	}

	public void setFixedSelectedValue(boolean value) {
		fixedSelectedValue = value;
	}

	public boolean isAutoSelectingMode() {
		return autoSelectingMode;
	}

	public void setAutoSelectingMode(boolean value) {
		autoSelectingMode = value;
	}

	public void valueChanged(ListSelectionEvent event) {
		// Requiring focus limits copying to selections the user makes in the list itself.
		if (m_list.hasFocus() == true) {
			Object obj = m_list.getSelectedValue();
			if (obj != null) {
				m_text.setText(obj.toString());
			}
		}
	}

	public void setDisplayedMnemonic(char mnemonic) {
		m_title.setDisplayedMnemonic(mnemonic);
	}

	public void setDisplayedMnemonic(int key) {
		m_title.setDisplayedMnemonic(key);
	}

	public void setDisplayedMnemonicIndex(int index) throws IllegalArgumentException {
		m_title.setDisplayedMnemonicIndex(index);
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		m_list.addListSelectionListener(listener);
	}

	public void removeListSelectionListener(ListSelectionListener listener) {
		m_list.removeListSelectionListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		m_text.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		m_text.removeKeyListener(listener);
	}

	/**
	 * The width is the widest of the three parts and the height is their sum, plus insets. For
	 * example, a 40x16 title, a 120x20 field and a 100x110 scroll pane give 120x146 before insets.
	 */
	public Dimension getPreferredSize() {
		Insets insets = getInsets();

		Dimension t = m_title.getPreferredSize();
		Dimension f = m_text.getPreferredSize();
		Dimension l = m_scroll.getPreferredSize();

		int w = Math.max(Math.max(t.width, f.width), l.width);
		int h = t.height + f.height + l.height;

		return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
	}

	public Dimension getMaximumSize() {
		Insets insets = getInsets();

		Dimension t = m_title.getMaximumSize();
		Dimension f = m_text.getMaximumSize();
		Dimension l = m_scroll.getMaximumSize();

		int w = Math.max(Math.max(t.width, f.width), l.width);
		int h = t.height + f.height + l.height;

		return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
	}

	public Dimension getMinimumSize() {
		Insets insets = getInsets();

		Dimension t = m_title.getMinimumSize();
		Dimension f = m_text.getMinimumSize();
		Dimension l = m_scroll.getMinimumSize();

		int w = Math.max(Math.max(t.width, f.width), l.width);
		int h = t.height + f.height + l.height;

		return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
	}

	/**
	 * Only the preferred sizes of the children change here. Title and field keep their heights at
	 * the inner width, and the scroll pane gets the height that remains, which feeds later
	 * getPreferredSize calls.
	 */
	public void setSize(int width, int height) {
		Insets insets = getInsets();

		int w = width - insets.left - insets.right;
		int h = height - insets.top - insets.bottom;

		Dimension d = m_title.getPreferredSize();
		m_title.setPreferredSize(new Dimension(w, d.height));
		d = m_text.getPreferredSize();
		m_text.setPreferredSize(new Dimension(w, d.height));
		int y = m_text.getPreferredSize().height + m_title.getPreferredSize().height;
		m_scroll.setPreferredSize(new Dimension(w, h - y));
	}

	/**
	 * The children are stacked at the full inner width, and the scroll pane takes whatever height
	 * the title and field leave. For example, with zero insets, a height of 200, a 16-pixel title
	 * and a 20-pixel field, the list starts at y=36 and is 164 high.
	 */
	public void doLayout() {
		Insets ins = getInsets();
		Dimension size = getSize();
		int x = ins.left;
		int y = ins.top;
		int w = size.width - ins.left - ins.right;
		int h = size.height - ins.top - ins.bottom;

		Dimension d = m_title.getPreferredSize();
		m_title.setBounds(x, y, w, d.height);
		y += d.height;
		d = m_text.getPreferredSize();
		m_text.setBounds(x, y, w, d.height);
		y += d.height;
		m_scroll.setBounds(x, y, w, h - (y - ins.top));
	}
}
