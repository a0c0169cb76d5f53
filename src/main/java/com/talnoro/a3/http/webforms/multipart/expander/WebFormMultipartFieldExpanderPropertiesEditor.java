/*
 * Swing panel for choosing the character encoding of the multipart web-form expander. An editable
 * combo box lists known encodings and uses a text field as its editor, so both typed and picked
 * values land in that field's document. Two document listeners react to each edit: one checks the
 * name against the Java platform and marks the combo box with a red border and an explanatory
 * tooltip, the other notifies the single registered change listener. setFieldExpanderProperties
 * must come before getFieldExpanderProperties, which writes the field text back into the same
 * properties object.
 */
package com.talnoro.a3.http.webforms.multipart.expander;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.http.webforms.multipart.WebFormMultipartPluginConstants;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.CharacterSets;
import com.talnoro.utils.genericGUI.comboboxes.TextAccessibleComboBoxEditor;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class WebFormMultipartFieldExpanderPropertiesEditor extends JPanel implements IFieldExpanderPropertiesEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances: the look-and-feel text-field border, and that same border wrapped
	 * in a red line to flag an unsupported encoding.
	 */
	private static Border s_emptyBorder;
	private static Border s_errorBorder;
	static {
		s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");
		s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);
	}

	private JComboBox m_encoding;
	private JTextField m_userEncoding;
	/**
	 * Set only by setFieldExpanderProperties; until then getFieldExpanderProperties has nothing to
	 * write into and returns null.
	 */
	private FieldExpanderProperties m_properties;

	public WebFormMultipartFieldExpanderPropertiesEditor() {
		// The listeners are attached after the panel is built because they hang off the components
		// that buildPanel creates.
		buildPanel();
		applyListeners();
	}

	private void applyListeners() {
		m_userEncoding.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				fireChangeEvent();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				fireChangeEvent();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				fireChangeEvent();
			}
		});

		m_encoding.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Item events come as a deselect and select pair; filtering on SELECTED fires one
				// change per new choice instead of two.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fireChangeEvent();
				}
			}
		});
	}

	private void buildPanel() {
		// Columns are a label, a 5-pixel gap and a stretching field; rows alternate preferred
		// height with 5-pixel gaps.
		double[][] fieldSize = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, // columns
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } // rows
		};

		setLayout(new TableLayout(fieldSize));

		m_userEncoding = new JTextField();

		m_encoding = new JComboBox<String>(CharacterSets.getEncodings());
		// The text field becomes the combo box editor, so m_userEncoding holds the displayed
		// encoding whether it was typed or picked.
		m_encoding.setEditor(new TextAccessibleComboBoxEditor(m_userEncoding));
		m_encoding.setEditable(true);

		add(new JLabel(GHMessages.WebFormMultipartFieldExpanderPropertiesEditor_encoding), "0,0");
		add(m_encoding, "2,0");

		// This validation listener watches the same document as the change notifier, so the border
		// and tooltip follow every edit.
		m_userEncoding.getDocument().addDocumentListener(new EncodingProcessor(m_userEncoding));
	}

	@Override
	public String getTitle() {
		return GHMessages.WebFormMultipartFieldExpanderPropertiesEditor_multipartWebForm;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		if (m_properties != null) {
			// The current text is stored into the object that was passed in, and that same object
			// is returned.
			m_properties.put(WebFormMultipartFieldExpander.WEBFORM_ENCODING_PREF, m_userEncoding.getText());
		}
		return m_properties;
	}

	@Override
	public void setFieldExpanderProperties(FieldExpanderProperties properties) {
		m_properties = properties;

		String encoding = (String) properties.get(WebFormMultipartFieldExpander.WEBFORM_ENCODING_PREF);
		// A missing or blank value falls back to ISO-8859-1, the charset the multipart content
		// recogniser also decodes with.
		if (encoding == null || encoding.trim().length() == 0) {
			encoding = "ISO-8859-1";
		}
		// Because the combo box is editable, a stored name that is not in the encoding list is
		// still accepted and shown.
		m_encoding.setSelectedItem(encoding);
	}

	/**
	 * @param encodingName
	 *            the name of the encoding charset to be displayed on UI
	 */
	private void showEncodingStatus(String encodingName) {
		StringBuilder message = new StringBuilder();
		// A supported name restores the neutral border and the general tooltip; otherwise the
		// tooltip names the rejected encoding and the border turns red.
		if (checkEncoding(encodingName)) {
			message.append(WebFormMultipartPluginConstants.ENCODING_FRAGMENT_TOOLTIP);
			m_encoding.setBorder(s_emptyBorder);
		} else {
			message.append(GHMessages.WebFormMultipartFieldExpanderPropertiesEditor_supportForCharEncoding + encodingName + "\" is not enabled<br><br>");
			message.append(WebFormMultipartPluginConstants.GHSUPPORT_ENCODING_FRAGMENT_TOOLTIP);

			m_encoding.setBorder(s_errorBorder);
		}
		// The html wrapper makes Swing render the br tags in the message as line breaks.
		m_encoding.setToolTipText("<html>" + message.toString() + "</html>");
	}

	/**
	 * Check if the specified character encoding is supported by the Java
	 * platform.
	 *
	 * @param encodingName
	 *            the name of the encoding charset.
	 * @return true if encoding is supported by Java platform.
	 */
	private static boolean checkEncoding(String encodingName) {
		boolean supported = false;
		// Null or empty names are reported unsupported without asking Charset at all.
		if (encodingName != null && encodingName.length() > 0) {
			try {
				// Syntactically illegal names, for example ones containing spaces, make
				// Charset.isSupported throw IllegalCharsetNameException, which is caught and
				// treated like an unknown name; legal names the runtime lacks simply return false.
				supported = Charset.isSupported(encodingName);
			} catch (IllegalCharsetNameException e) {
				supported = false;
			}
		}

		return supported;
	}

	/**
	 * Whatever the kind of document change, the whole current text is re-checked.
	 */
	private class EncodingProcessor implements DocumentListener {

		/**
		 * Refers to the same text field as the outer m_userEncoding, which this field shadows.
		 */
		private final JTextField m_userEncoding;

		public EncodingProcessor(JTextField encodingTextField) {
			m_userEncoding = encodingTextField;
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			showEncodingStatus(m_userEncoding.getText());
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			showEncodingStatus(m_userEncoding.getText());
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			showEncodingStatus(m_userEncoding.getText());
		}
	}

	// --------------------------------------------------
	// LISTENER MANAGEMENT CODE
	// --------------------------------------------------
	private ChangeListener m_changeListener = null;

	private void fireChangeEvent() {
		// Only one listener is held; while none is set, changes are ignored.
		if (m_changeListener != null) {
			m_changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		// Replaces any earlier listener rather than adding to it; passing null stops
		// notifications.
		m_changeListener = listener;
	}
}
