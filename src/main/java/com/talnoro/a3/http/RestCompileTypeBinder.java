package com.talnoro.a3.http;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeformatters.api.CompileTypeBinder;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.model.WebURLSchemaSource;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * Binds the compiled type of a field formatted as a Web URL (REST) message to its message body: a
 * "data" body compiles to a byte array, a "text" or inline form body to a string. A field with no
 * body content keeps its own type.
 */
class RestCompileTypeBinder implements CompileTypeBinder {

	@Override
	public String getName() {
		return GHMessages.RestTypeBinder_nameOfMessageBody;
	}

	@Override
	public Type bind(MessageFieldNode formattedNode) {
		if (formattedNode.getChildCount() == 0) {
			return null;
		}
		MessageFieldNode body = MessageFieldNodes.getChildByName(formattedNode.getChild(0), WebURLSchemaSource.BODY_FIELD_NAME);
		if (body == null || body.getChildCount() == 0) {
			return null;
		}
		if (WebURLSchemaSource.DATA_NODE_NAME.equals(body.getChild(0).getName())) {
			return NativeTypes.BYTE_ARRAY.getInstance();
		}
		return NativeTypes.STRING.getInstance();
	}
}
