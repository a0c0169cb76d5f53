/*
 * Configures HTTP pass-through for the 'http_transport' template type. It offers the discard,
 * delay and simulate-error behaviours and defaults new properties to simulate error. It also
 * builds the Swing editor for a simulated error: a delay box, a combo of status codes and a status
 * text field. Each control writes its changes straight into the HTTPSimulateErrorProperties object
 * that getSimulateErrorProperties creates.
 */
package com.talnoro.a3.http;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class HTTPPassThroughFactory extends PassThroughFactory {

	/**
	 * Double-brace initialisation creates an anonymous ArrayList subclass; the unmodifiable
	 * wrapper stops callers of getSupportedBehaviours from changing the list.
	 */
	private static final List<PassThroughBehaviour> SUPPORTED_BEHAVIOURS = Collections.unmodifiableList(new ArrayList<PassThroughBehaviour>(){{
	    	add(PassThroughBehaviour.DISCARD);
	    	add(PassThroughBehaviour.DELAY);
	    	add(PassThroughBehaviour.SIMULATE_ERROR);
	}});

    /**
     * The codes are written unsorted and sorted once when the class loads, so the combo shows them
     * in ascending order and Arrays.binarySearch below gets the sorted array it requires.
     */
    private static final Integer[] HTTP_ERROR_CODES = { 202, 502, 405, 400, 408, 409, 201, 413, 403,
                                                        504, 410, 500, 411, 301, 302, 300, 204, 406, 203,
                                                        404, 501, 304, 200, 206, 402, 412, 407, 414, 205,
                                                        303, 401, 503, 415, 305, 505 };
    static {
    	Arrays.sort(HTTP_ERROR_CODES);
    }

	@Override
	public String[] getSupportedTemplateTypes() {
		return new String[]{"http_transport"};
	}

	@Override
	protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties,
	        TagDataStore tagDataStore) {

		// Three rows are separated by 5-pixel gaps; a constraint such as '3,1,5,1' spans a control
		// from the preferred-width column to the fill column, so the fields stretch with the
		// panel.
		JPanel panel = new JPanel( new TableLayout(new double[]{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},
		                                           new double[]{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}));

		// The cast depends on the properties having been created by getSimulateErrorProperties.
		final HTTPSimulateErrorProperties value = (HTTPSimulateErrorProperties)properties;

		panel.add(new JLabel(GHMessages.HTTPPassThroughFactory_delay), "1,1");
		panel.add(getDelayEditBox(properties, tagDataStore), "3,1,5,1");

		panel.add(new JLabel(GHMessages.HTTPPassThroughFactory_statusCode), "1,3");
		final JComboBox<Integer> errrorsCombo = new JComboBox<Integer>(HTTP_ERROR_CODES);
		errrorsCombo.setSelectedItem(value.getErrorCode());
		// If the stored code is not in the list, binarySearch returns a negative value, which
		// setSelectedIndex would reject, so only a found index is applied. The setSelectedItem
		// call just before does the same selection by value.
		int errorIndex = Arrays.binarySearch(HTTP_ERROR_CODES, value.getErrorCode());
		if (errorIndex >= 0) {
			errrorsCombo.setSelectedIndex(errorIndex);
		}
		errrorsCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The combo was built from HTTP_ERROR_CODES itself, so the selected index is also
				// an index into that array.
				value.setErrorCode(HTTP_ERROR_CODES[errrorsCombo.getSelectedIndex()]);
			}
		});
		panel.add(errrorsCombo, "3,3,5,3");

		panel.add(new JLabel(GHMessages.HTTPPassThroughFactory_statusText), "1,5");
		final JTextField statusText = new JTextField();
		statusText.setText(value.getStatusText());
		// Every insert, removal or attribute change copies the whole field text into the
		// properties, so the stored text follows each keystroke.
		statusText.getDocument().addDocumentListener(new DocumentListener(){
			@Override public void removeUpdate(DocumentEvent e) {insertUpdate(e);}
			@Override public void insertUpdate(DocumentEvent e) {value.setStatusText(statusText.getText());}
			@Override public void changedUpdate(DocumentEvent e) {insertUpdate(e);}});
		panel.add(statusText, "3,5,5,5");

		return panel;
	}

	@Override
	protected HTTPSimulateErrorProperties getSimulateErrorProperties() {
		return new HTTPSimulateErrorProperties();
	}

	@Override
    public List<PassThroughBehaviour> getSupportedBehaviours() {
		return SUPPORTED_BEHAVIOURS;
	}

    @Override
    public PassThroughProperties createDefaultProperties() {
    	// Uses the single entry of getSupportedTemplateTypes as the template type.
    	PassThroughProperties properties = new PassThroughProperties(getSupportedTemplateTypes()[0]);
    	properties.setBehaviour(PassThroughBehaviour.SIMULATE_ERROR);
    	return properties;
    }
}
