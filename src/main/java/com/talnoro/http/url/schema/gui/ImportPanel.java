/*
 * Panel that turns a plain URL into a ParameterizedURL, with an editable list of separating
 * literals that seeds from ParameterizedURL's defaults. Edits to the URL text and changes to the
 * list model both go to one listener that rebuilds a read-only preview. getParameterizedURL builds
 * the final result from the same two inputs but throws on a malformed URL, while the preview shows
 * a message instead. The constructor runs build, then init, then addListeners.
 */
package com.talnoro.http.url.schema.gui;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

class ImportPanel
{
	/**
	 * Starting URL, read only by init.
	 */
	private final String m_url;

	private final JPanel m_panel = new JPanel();
	private final JTextComponent m_urlText = new JTextField();
	/**
	 * Field initializers run in textual order, so the model must be declared before m_literalList,
	 * whose builder reads this field.
	 */
	private final DefaultListModel m_literalListModel = new DefaultListModel();
	private final JList m_literalList = buildLiteralList(m_literalListModel);
	private final AbstractButton m_addButton = buildAddButton();
	private final AbstractButton m_removeButton = buildRemoveButton();
	private final JTextComponent m_parameterizedUlrText = buildParameterizedUlrText();



	/**
	 * init computes the preview itself before listeners exist, so setting the URL text does not
	 * fire an update as well.
	 */
	ImportPanel(String url) {
		m_url = url;
		build();

		init();
		addListeners();
	}

	JPanel getPanel() {
		return m_panel;
	}

	ParameterizedURL getParameterizedURL() throws MalformedURLException {
		// The literals are passed in list order, as they stand when this is called.
		return ParameterizedURL.createFromURL(m_urlText.getText(), false, getLiterals());
	}

	private void build() {
		JComponent urlComponent;
		JComponent literalComponent;
		JComponent parameterizedUrlComponent;

		m_panel.setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}}));

		urlComponent = buildUrlComponent();
		// The URL row spans columns 0 to 2; the literal component occupies only column 0 of row 2.
		m_panel.add(urlComponent, "0,0,2,0");

		literalComponent = buildLiteralComponent();
		m_panel.add(literalComponent, "0,2");


		parameterizedUrlComponent = buildParameterizedUrlComponent();
		m_panel.add(parameterizedUrlComponent, "0,4,2,4");
	}

	private void addListeners() {
		UpdateParameterizedURLFieldListener l = new UpdateParameterizedURLFieldListener();
		m_urlText.getDocument().addDocumentListener(l);
		m_literalListModel.addListDataListener(l);
	}

	private JComponent buildUrlComponent()
	{
		JPanel panel;
		JLabel label;

		panel = new JPanel(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED}
		}));
		label = new JLabel(GHMessages.ImportPanel_importURL);
		panel.add(label, "0,0");
		panel.add(m_urlText, "2,0");
		return panel;
	}

	private JComponent buildLiteralComponent()
	{
		JPanel panel;
		JLabel label;
		JScrollPane sp;


		panel = new JPanel(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5 , TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}
		}));
		label = new JLabel(GHMessages.ImportPanel_separating);
		panel.add(label, "0,0");
		sp = new JScrollPane(m_literalList);
		sp.setPreferredSize(new Dimension(100, 100));
		panel.add(sp, "2,0,2,3");
		panel.add( m_addButton, "4,0");
		panel.add( m_removeButton, "4,2");
		return panel;
	}

	private JComponent buildParameterizedUrlComponent()
	{
		JPanel panel;
		JLabel label;

		panel = new JPanel(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED}
		}));
		label = new JLabel(GHMessages.ImportPanel_paramURL);
		panel.add(label, "0,0");

		panel.add(m_parameterizedUlrText, "2,0");
		return panel;
	}

	/**
	 * Defaults are added before any listener is attached, so seeding fires no preview update. The
	 * list is bound to the field model, which is the same object the initializer passes in.
	 */
	private JList buildLiteralList(DefaultListModel model) {
		for(String l : ParameterizedURL.getDefaultLiterals()) {
			model.addElement(l);
		}

		JList list = new JList(m_literalListModel);
		list.setMinimumSize(new Dimension(50,0));
		return list;
	}

	/**
	 * OK stays disabled until the add panel fires "literal_edited" with true. On confirmation the
	 * literal is appended without a duplicate check, and the model's intervalAdded event refreshes
	 * the preview.
	 */
	private AbstractButton buildAddButton() {
		AbstractButton button = new JButton(GHMessages.ImportPanel_add);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final AddLiteralPanel addLiteralPanel = new AddLiteralPanel();

				final GHGenericDialog dialog
						= new GHGenericDialog(GeneralGUIUtils.getWindowForParent(getPanel()), GHMessages.ImportPanel_addLiteral,
								0, true);
				dialog.getOKButton().setEnabled(false);
				addLiteralPanel.getPanel().addPropertyChangeListener("literal_edited", new PropertyChangeListener() { //$NON-NLS-1$

					public void propertyChange(PropertyChangeEvent evt) {
						if("literal_edited".equals(evt.getPropertyName())) {
							// The new value is cast to Boolean, so the event must carry a Boolean.
							dialog.getOKButton().setEnabled((Boolean) evt.getNewValue());
						}

					}
				});
				if(GHGenericDialog.showDialog(GeneralGUIUtils.getWindowForParent(getPanel()), dialog, addLiteralPanel.getPanel(), null, ScreenProportion.QUARTER, ScreenProportion.QUARTER)) {
					m_literalListModel.addElement(addLiteralPanel.getLiteral());
				}
			}
		});
		return button;
	}

	private AbstractButton buildRemoveButton() {
		AbstractButton button = new JButton(GHMessages.ImportPanel_remove);
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// removeElement drops the first element equal to each selected value. Every
				// removal fires intervalRemoved, so the preview is rebuilt once per removed item.
				Object[] listToDelete = m_literalList.getSelectedValues();
				for(Object o : listToDelete) {
					((DefaultListModel)m_literalList.getModel()).removeElement(o);
				}
			}});
		return button;
	}

	/**
	 * Not editable: the preview is only written by setParameterizedUrlText.
	 */
	private JTextComponent buildParameterizedUlrText() {
		JTextComponent text = new JTextField();
		text.setEditable(false);
		return text;
	}

	/**
	 * A malformed URL shows the invalid-URL message in the preview instead of propagating the
	 * exception.
	 */
	private void setParameterizedUrlText(String url,
										 String ... literals) {
		try {
			m_parameterizedUlrText.setText(ParameterizedURL.getAsString(ParameterizedURL.createFromURL(url,
														 false,
														 literals)));
		} catch (MalformedURLException e) {
			m_parameterizedUlrText.setText(GHMessages.ImportPanel_invalidURL);
		}
	}

	/**
	 * Copies the model into a new array in list order; an empty list gives an empty array, and the
	 * cast assumes every element is a String.
	 */
	private String[] getLiterals()
	{
		String[] literals;

		literals = new String[m_literalListModel.getSize()];
		for (int i = 0; i < m_literalListModel.getSize(); i++) {
			literals[i] =  (String)m_literalListModel.get(i);
		}
		return literals;
	}

	private void init() {
		m_urlText.setText(m_url);
		setParameterizedUrlText(m_url, getLiterals());
	}

	private class UpdateParameterizedURLFieldListener implements
			ListDataListener, DocumentListener {

		public void changedUpdate(DocumentEvent e) {
			update();
		}

		public void insertUpdate(DocumentEvent e) {
			update();
		}

		public void removeUpdate(DocumentEvent e) {
			update();
		}

		public void contentsChanged(ListDataEvent e) {
			update();
		}

		public void intervalAdded(ListDataEvent e) {
			update();
		}

		public void intervalRemoved(ListDataEvent e) {
			update();
		}

		/**
		 * Every text or list event recomputes the whole preview from the current URL text and
		 * literals.
		 */
		private void update() {
			setParameterizedUrlText(m_urlText.getText(),
									getLiterals());
		}

	}

}
