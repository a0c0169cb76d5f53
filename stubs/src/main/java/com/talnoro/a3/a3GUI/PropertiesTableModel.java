// Stand-in for the host product's message property table model.
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** Rows of message properties: name, type and value; the value cell can be edited in place. */
public class PropertiesTableModel extends AbstractTableModel {
	private static final String[] COLUMNS = { "Name", "Type", "Value" };

	private final List<MessageProperty> m_properties = new ArrayList<>();

	public PropertiesTableModel(MessageProperty[] properties) {
		setProperties(properties);
	}

	public MessageProperty[] getPropertiesArray() {
		return m_properties.toArray(new MessageProperty[0]);
	}

	public void setProperties(MessageProperty[] properties) {
		m_properties.clear();
		if (properties != null) {
			m_properties.addAll(Arrays.asList(properties));
		}
		fireTableDataChanged();
	}

	public MessageProperty getProperty(int row) {
		return m_properties.get(row);
	}

	public void setProperty(int row, MessageProperty property) {
		m_properties.set(row, property);
		fireTableRowsUpdated(row, row);
	}

	public void addProperty(MessageProperty property) {
		m_properties.add(property);
		fireTableRowsInserted(m_properties.size() - 1, m_properties.size() - 1);
	}

	public void removeProperty(int row) {
		m_properties.remove(row);
		fireTableRowsDeleted(row, row);
	}

	@Override
	public int getRowCount() {
		return m_properties.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		MessageProperty p = m_properties.get(row);
		switch (column) {
		case 0:
			return p.getName();
		case 1:
			return p.getNativeType();
		default:
			return p.getValue();
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 2;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		MessageProperty p = m_properties.get(row);
		setProperty(row, new MessageProperty(p.getName(), p.getType(), value == null ? null : value.toString()));
	}
}
