// Stand-in for the host product's toggle-button enabling mediator.
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Enables the components inside its containers only while every added button is selected (AND)
 * and the container itself is enabled; the buttons themselves are left alone.
 */
public class ToggleButtonEnablingMediator {
	private final List<AbstractButton> m_buttons = new ArrayList<>();
	private final List<Container> m_containers = new ArrayList<>();

	private ToggleButtonEnablingMediator() {
	}

	public static ToggleButtonEnablingMediator createANDMediator() {
		return new ToggleButtonEnablingMediator();
	}

	public ToggleButtonEnablingMediator addButton(AbstractButton button) {
		m_buttons.add(button);
		button.addItemListener(e -> X_update());
		X_update();
		return this;
	}

	public ToggleButtonEnablingMediator addContainer(Container container) {
		m_containers.add(container);
		container.addPropertyChangeListener("enabled", e -> X_update());
		X_update();
		return this;
	}

	private void X_update() {
		boolean selected = m_buttons.stream().allMatch(AbstractButton::isSelected);
		for (Container c : m_containers) {
			X_setEnabled(c, selected && c.isEnabled());
		}
	}

	private void X_setEnabled(Container container, boolean enabled) {
		for (Component child : container.getComponents()) {
			if (!m_buttons.contains(child)) {
				child.setEnabled(enabled);
			}
			if (child instanceof Container) {
				X_setEnabled((Container) child, enabled);
			}
		}
	}
}
