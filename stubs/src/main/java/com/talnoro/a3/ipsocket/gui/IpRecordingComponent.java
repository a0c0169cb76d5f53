// Stand-in for the host product's recording method editor of IP transports.
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.recording.RecordingMethod;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses how the transport is recorded; saved as "recType". The choice is also put into the
 * editor's shared map under "recType".
 */
public class IpRecordingComponent {
	private final JPanel m_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JComboBox<RecordingMethod> m_methods;
	private final ObservableMap m_shared;

	public IpRecordingComponent(List<RecordingMethod> methods, TagSupport ts, ObservableMap shared) {
		m_methods = new JComboBox<>(methods.toArray(new RecordingMethod[0]));
		m_shared = shared;
		m_methods.setSelectedItem(RecordingMethod.getUsersDefault());
		m_methods.addItemListener(e -> m_shared.put("recType", m_methods.getSelectedItem()));
		m_panel.add(new JLabel("Recording method"));
		m_panel.add(m_methods);
	}

	public JComponent getComponent() {
		return m_panel;
	}

	public void setListeners(ListenerFactory factory) {
		m_methods.addItemListener(factory.createItemListener());
	}

	public void saveState(Config config) {
		config.set("recType", (RecordingMethod) m_methods.getSelectedItem());
	}

	public void restoreState(Config config) {
		m_methods.setSelectedItem(config.getEnum(RecordingMethod.class, "recType", RecordingMethod.getUsersDefault()));
	}
}
