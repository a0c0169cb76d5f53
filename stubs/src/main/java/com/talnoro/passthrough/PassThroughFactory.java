// Stand-in for the host product's pass-through factory of a transport type.
package com.talnoro.passthrough;

import com.talnoro.tags.TagDataStore;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** What pass-through a transport type supports, its default settings and the error editor. */
public abstract class PassThroughFactory {

	public abstract String[] getSupportedTemplateTypes();

	public abstract List<PassThroughBehaviour> getSupportedBehaviours();

	public abstract PassThroughProperties createDefaultProperties();

	protected abstract SimulateErrorProperties getSimulateErrorProperties();

	protected abstract JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tagDataStore);

	/** An editor of the delay of properties, in milliseconds. */
	protected JComponent getDelayEditBox(BehaviourProperties properties, TagDataStore tagDataStore) {
		JTextField field = new JTextField(String.valueOf(properties.getDelay()));
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				try {
					properties.setDelay(Integer.parseInt(field.getText().trim()));
				} catch (NumberFormatException ex) {
					// keep the last valid delay
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
		});
		return field;
	}
}
