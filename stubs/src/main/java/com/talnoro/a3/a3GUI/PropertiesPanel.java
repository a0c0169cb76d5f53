// Stand-in for the host product's message properties panel (a property table with add/edit/remove).
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.tags.TagSupport;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

/** Shows a PropertiesTableModel; when editable, its buttons open the factory's editors. */
public class PropertiesPanel extends JPanel {
	private final PropertiesTableModel m_model;
	private final JTable m_table;
	private final JButton m_add = new JButton("Add");
	private final JButton m_edit = new JButton("Edit");
	private final JButton m_remove = new JButton("Remove");

	public PropertiesPanel(PropertiesTableModel model, boolean editable, TagSupport ts,
			MessagePropertyEditorFactory editorFactory) {
		this(model, editable, ts, editorFactory, true);
	}

	/** showTypes: whether the type column is shown. */
	public PropertiesPanel(PropertiesTableModel model, boolean editable, TagSupport ts,
			MessagePropertyEditorFactory editorFactory, boolean showTypes) {
		super(new BorderLayout());
		m_model = model;
		m_table = new JTable(model);
		if (!showTypes) {
			m_table.removeColumn(m_table.getColumnModel().getColumn(1));
		}
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		if (editable) {
			JToolBar bar = new JToolBar();
			bar.setFloatable(false);
			bar.add(m_add);
			bar.add(m_edit);
			bar.add(m_remove);
			add(bar, BorderLayout.NORTH);
			m_add.addActionListener(e -> {
				MessageProperty p = editorFactory.createEditor().edit(this, null, ts);
				if (p != null) {
					m_model.addProperty(p);
				}
			});
			m_edit.addActionListener(e -> {
				int row = m_table.getSelectedRow();
				if (row >= 0) {
					MessageProperty p = editorFactory.createEditor().edit(this, m_model.getProperty(row), ts);
					if (p != null) {
						m_model.setProperty(row, p);
					}
				}
			});
			m_remove.addActionListener(e -> {
				int row = m_table.getSelectedRow();
				if (row >= 0) {
					m_model.removeProperty(row);
				}
			});
		} else {
			m_table.setEnabled(false);
		}
	}

	public void setProperties(MessageProperty[] properties) {
		m_model.setProperties(properties);
	}

	/** The value of the first property with that name (headers: any case), or null. */
	public String getPropertyValue(String name) {
		for (MessageProperty p : m_model.getPropertiesArray()) {
			if (p.getName() != null && p.getName().equalsIgnoreCase(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	/** Sets the value of the named property, adding the property when there is none. */
	public void updateHeaderProperty(String name, int type, String value) {
		MessageProperty[] props = m_model.getPropertiesArray();
		for (int row = 0; row < props.length; row++) {
			if (props[row].getName() != null && props[row].getName().equalsIgnoreCase(name)) {
				m_model.setProperty(row, new MessageProperty(props[row].getName(), type, value));
				return;
			}
		}
		m_model.addProperty(new MessageProperty(name, type, value));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_table.setEnabled(enabled);
		m_add.setEnabled(enabled);
		m_edit.setEnabled(enabled);
		m_remove.setEnabled(enabled);
	}
}
