/*
 * Shows two radio buttons, one per host filter setting, that show and edit the filter of one HTTP
 * monitor entry. Each button's action command holds its enum constant name, and clicking a button
 * writes the matching value back to the entry. The constructor preselects the entry's current
 * filter, or clears the selection when it has none.
 */
package com.talnoro.a3.http.eventmonitor;

import com.talnoro.eventmonitor.HttpMonitorEntry;
import com.talnoro.utils.http.HostFilterType;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

class FilterSelectionPanel extends JComponent {

	private final HttpMonitorEntry m_monitorEntry;
	/**
	 * Both buttons are built in field initializers, which run before the constructor body assigns
	 * m_monitorEntry, so X_buildButton only captures it inside the listener, where it is read on
	 * click.
	 */
	private final AbstractButton m_onButton = X_buildButton(HostFilterType.ON);
	private final AbstractButton m_offButton = X_buildButton(HostFilterType.OFF);
	/**
	 * Created lazily by X_getButtonGroup while the buttons are built; this declaration has no
	 * initializer, so the group made earlier is not overwritten when it is reached.
	 */
	private ButtonGroup m_buttonGroup;

	FilterSelectionPanel(HttpMonitorEntry monitorEntry) {
		m_monitorEntry = monitorEntry;
		X_build();
		X_setSelection(monitorEntry.getFilter());
	}

	/**
	 * Selects the button whose action command matches the given filter type,
	 * or clears the selection when no filter type is given.
	 * 
	 * @param selection
	 *            The filter type to select, may be null.
	 */
	private void X_setSelection(HostFilterType selection) {
		if (selection != null) {
			Enumeration<AbstractButton> buttons = m_buttonGroup.getElements();
			AbstractButton button;
			while (buttons.hasMoreElements()) {
				button = buttons.nextElement();
				// Compares with name() because the action command stores the constant name, not
				// the toString label; if no button matches, the selection is left as it was.
				if (button.getActionCommand().equals(selection.name())) {
					button.setSelected(true);
					return;
				}
			}
		}
		else {
			m_buttonGroup.clearSelection();
		}
	}

	private void X_build() {
		TableLayout tableLayout = new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
				{ 10, TableLayout.PREFERRED, 5 },
						});
		setLayout(tableLayout);
		add(m_onButton, "0,1");
		add(m_offButton, "2,1");
	}

	private AbstractButton X_buildButton(HostFilterType selection) {
		final AbstractButton button = new JRadioButton(selection.toString());
		button.setActionCommand(selection.name());
		button.setBackground(Color.white);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_monitorEntry.setFilter(
						HostFilterType.valueOf(button.getActionCommand()));
			}
		});
		X_getButtonGroup().add(button);
		return button;
	}

	private ButtonGroup X_getButtonGroup() {
		if (m_buttonGroup == null) {
			m_buttonGroup = new ButtonGroup();
		}
		return m_buttonGroup;
	}
}
