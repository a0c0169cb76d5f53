// Stand-in for the host product's consumer type selector (Participate / Watch).
package com.talnoro.a3.a3GUI;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Two radio buttons; a change of the selected type fires "consumerTypeProperty". */
public class ConsumerTypeSelectionPanel extends JPanel {
	public static final String CONSUMER_TYPE_PROPERTY = "consumerTypeProperty";

	public enum ConsumerType {
		PARTICIPATE("Participate"),
		WATCH("Watch");

		private final String m_label;

		ConsumerType(String label) {
			m_label = label;
		}

		@Override
		public String toString() {
			return m_label;
		}
	}

	/** Gives the tooltip of each type's button. */
	public interface ConsumerTypeTooltipProvider {
		String apply(ConsumerType type);
	}

	private final JRadioButton m_participate = new JRadioButton(ConsumerType.PARTICIPATE.toString());
	private final JRadioButton m_watch = new JRadioButton(ConsumerType.WATCH.toString());
	private ConsumerType m_selected = ConsumerType.PARTICIPATE;

	public ConsumerTypeSelectionPanel() {
		super(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup group = new ButtonGroup();
		group.add(m_participate);
		group.add(m_watch);
		m_participate.setSelected(true);
		add(m_participate);
		add(m_watch);
		m_participate.addActionListener(e -> setSelectedType(ConsumerType.PARTICIPATE));
		m_watch.addActionListener(e -> setSelectedType(ConsumerType.WATCH));
	}

	public ConsumerType getSelectedType() {
		return m_selected;
	}

	public void setSelectedType(ConsumerType type) {
		ConsumerType old = m_selected;
		m_selected = type;
		(type == ConsumerType.PARTICIPATE ? m_participate : m_watch).setSelected(true);
		firePropertyChange(CONSUMER_TYPE_PROPERTY, old, type);
	}

	public void setToolTipProvider(ConsumerTypeTooltipProvider provider) {
		m_participate.setToolTipText(provider.apply(ConsumerType.PARTICIPATE));
		m_watch.setToolTipText(provider.apply(ConsumerType.WATCH));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_participate.setEnabled(enabled);
		m_watch.setEnabled(enabled);
	}
}
