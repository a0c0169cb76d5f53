package com.talnoro.a3.http.webforms.urlencoded.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.http.webforms.WebFormNodeProcessor;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

class WebFormUrlEncodedNodeProcessor implements WebFormNodeProcessor {

	WebFormUrlEncodedNodeProcessor(FieldExpanderProperties properties) {
		// nop
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.http.webforms.WebFormNodeProcessor#compile(com.talnoro.a3.a3utils.MessageFieldNode, boolean)
	 */
	@Override
	public String compile(MessageFieldNode sourceNode, boolean getValue) throws GHException {
		StringBuilder buff = new StringBuilder();
		Iterator<MessageFieldNode> sourceIter = sourceNode.getChildren().iterator();
		while (sourceIter.hasNext()) {
			MessageFieldNode node = sourceIter.next();
			if (node.isMessage()) {
				buff.append(compile(node,getValue));
				if (sourceIter.hasNext()){
					buff.append("&");
				}
			} else {
				String name = node.getName();
				// Leaves without a name are skipped and write no separator.
				if (name == null || name.length() <= 0) {
					continue;
				}
				buff.append(name + '=');
				String value = node.getExpression(getValue);
				try {
					// A null or empty value leaves just "name=". URLEncoder turns spaces into '+'
					// and other unsafe characters into %XX escapes of their UTF-8 bytes.
					if (value != null && value.length() > 0) {
						value = URLEncoder.encode(value, "UTF-8");
						buff.append(value);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (sourceIter.hasNext()){
					buff.append("&");
				}
				continue;
			}
		}
		return buff.toString();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.http.webforms.WebFormNodeProcessor#decompile(java.lang.String, com.talnoro.a3.a3utils.MessageFieldNode, boolean)
	 */
	@Override
	public void decompile(String messageValue, MessageFieldNode sourceNode, boolean setValue) throws GHException {
		String[] nvPairs = new String[0];
		if(messageValue.length() > 0) {
			nvPairs = messageValue.split("&");
			for (String nvPair : nvPairs) {
				int index = nvPair.indexOf('=');
				// Pairs with no '=' or with an empty name, such as "x" or "=1", are dropped. Only
				// the first '=' splits the pair, so "a=b=c" gives the value "b=c".
				if(index > 0) {
					String name = nvPair.substring(0, index);
					String value = nvPair.substring(index + 1);
					try {
						// Only the value is decoded. If decoding fails, for example on a malformed
						// escape, the failure is logged and the raw text is kept.
						value = URLDecoder.decode(value, "UTF-8");
					} catch (Exception e) {
						Logger.getLogger(WebFormUrlEncodedNodeProcessor.class.getName()).log(Level.WARNING, "Failed to decode url: " + e.getMessage(), e);
					}
					// Children are appended, never replaced, so repeated names produce repeated
					// nodes.
					MessageFieldNode dataNode = X_createDataNode(sourceNode, name);
					dataNode.setValue(value, NativeTypes.STRING.getInstance());
					dataNode.setExpression(value, NativeTypes.STRING.getInstance());
				}
			}
		}
	}
	
	
	/**
	 * Create a data node using the name specified and add as child of parent specified
	 * 
	 * @param parentNode the node to add the new node to
	 * @param nodeName the name of the new node
	 * @return the new node
	 */
	private MessageFieldNode X_createDataNode(final MessageFieldNode parentNode, final String nodeName){
		final MessageFieldNode dataNode = (MessageFieldNode) parentNode.createNewNode();
		dataNode.setName(nodeName);
		parentNode.addChild(dataNode);
		return dataNode;
	}

}
