/*
 * Edits a list of default HTTP headers as message properties in a table, handing them to callers
 * as an HttpDefaultHeaders value. One PropertiesTableModel is the shared state: the
 * PropertiesPanel built in the constructor displays and edits it, setDefaultHeaders loads it,
 * getDefaultHeaders copies its current rows into a new HttpDefaultHeaders, and setListeners
 * attaches a factory-made change listener to it.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.utils.HttpDefaultHeaders;
import com.talnoro.tags.TagSupport;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DefaultHeadersPanelForHttp extends JPanel {
    /**
     * Starts with an empty property array, so the table shows no rows until setDefaultHeaders is
     * called.
     */
    private final PropertiesTableModel m_httpHeadersTableModel = new PropertiesTableModel(new MessageProperty[0]);
    private final PropertiesPanel m_messagePropertiesPanel;

    public DefaultHeadersPanelForHttp(TagSupport ts) {
    	m_messagePropertiesPanel = new PropertiesPanel(
    			m_httpHeadersTableModel, true, ts,
    			new StandardMessagePropertyEditorFactory());
		X_layout();
	}

	public HttpDefaultHeaders getDefaultHeaders() {
		HttpDefaultHeaders hea = new HttpDefaultHeaders();
		// A new HttpDefaultHeaders is built on each call from whatever rows the table holds at
		// that moment.
		hea.setHeaders(m_httpHeadersTableModel.getPropertiesArray());
		return hea;
	}

	public void setDefaultHeaders(HttpDefaultHeaders hea) {
		m_httpHeadersTableModel.setProperties(hea.getHeaders());
	}

	public void setListeners( ListenerFactory factory ) {
		m_httpHeadersTableModel.addTableModelListener( factory.createTableModelListener() );
	}

	private void X_layout() {
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		setLayout(new BorderLayout());
		add(m_messagePropertiesPanel, BorderLayout.CENTER);
	}
}
