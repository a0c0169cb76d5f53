/*
 * Swing action that calls importUrlTemplate on a SchemaEditorPanel, seeding only the first call
 * with a URL and content type that HttpUtils reads from a message envelope. Every later call, or
 * any call when no envelope was given, passes null for both.
 */
package com.talnoro.http.url.schema.gui.actions;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.gui.SchemaEditorPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ImportURLTemplateAction extends AbstractAction {
	private static final String TOOLTIP = GHMessages.ImportURLTemplateAction_importURL;

	private final SchemaEditorPanel panel;
	/**
	 * Not final because actionPerformed clears it after one use; null means there is nothing left
	 * to seed from.
	 */
	private Envelope<MessageFieldNode> message;

	public ImportURLTemplateAction(String name, Icon icon, SchemaEditorPanel panel, Envelope<MessageFieldNode> message) {
		super(name, icon);
		this.panel = panel;
		this.message = message;
		putValue(SHORT_DESCRIPTION, TOOLTIP);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Both values stay null unless an envelope is still held, so the panel must accept (null,
		// null).
		String url = null;
		String contentType = null;
		if (message != null) {
			url = HttpUtils.getURL(message, false);
			contentType = HttpUtils.getContentType(message, false);
			// the message is used for the first import only
			message = null;
		}

		panel.importUrlTemplate(url, contentType);
	}

}
