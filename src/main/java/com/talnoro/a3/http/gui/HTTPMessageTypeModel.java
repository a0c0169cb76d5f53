/*
 * Builds a message type model holding each type the HTTP registry singleton returns from
 * getAllTypes, added in that order when the model is created.
 */
package com.talnoro.a3.http.gui;

import com.talnoro.a3.http.HttpMessageTypeRegistry;
import com.talnoro.a3.messagetype.AbstractMessageTypeModel;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;

class HTTPMessageTypeModel extends AbstractMessageTypeModel {

	static MessageTypeModel createModel() {
		return new HTTPMessageTypeModel();
	}

	private HTTPMessageTypeModel() {
		final HttpMessageTypeRegistry reg = HttpMessageTypeRegistry.getInstance();
		for (final MessageType httpType : reg.getAllTypes()) {
			addMessageType(httpType);
		}
	}
}
