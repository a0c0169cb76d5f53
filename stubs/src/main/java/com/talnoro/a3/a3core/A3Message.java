// Stand-in for the host product's transport message: a header, a body and properties.
package com.talnoro.a3.a3core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The message's own fields (as a Message) are those of its header; the body is held apart.
 */
public class A3Message extends DefaultMessage {

	private Message header;
	private Message body;
	private String name;
	private String contentType;
	private final Map<String, Object> properties = new LinkedHashMap<>();
	private final Map<String, Object> compiled = new HashMap<>();

	public A3Message() {
		this(new DefaultMessage(), new DefaultMessage());
	}

	public A3Message(Message header, Message body) {
		this.header = header == null ? new DefaultMessage() : header;
		this.body = body;
	}

	public Message getHeader() {
		return header;
	}

	public void setHeader(Message header) {
		this.header = header;
	}

	public Message getBody() {
		return body;
	}

	public void setBody(Message body) {
		this.body = body;
		compiled.clear();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void addProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/** The compiled form cached for the formatter's compiled type, or null. */
	public Object getCompiled(MessageFormatter formatter) {
		return compiled.get(formatter.getCompiledType());
	}

	public void setCompiled(String compiledType, Object value) {
		compiled.put(compiledType, value);
	}

	// As a Message, an A3Message reads and writes its header.

	@Override
	public int size() {
		return header.size();
	}

	@Override
	public boolean isEmpty() {
		return header.isEmpty();
	}

	@Override
	public MessageField get(int index) {
		return header.get(index);
	}

	@Override
	public MessageField getChild(String n, int instance) {
		return header.getChild(n, instance);
	}

	@Override
	public int getInstanceCount(String n) {
		return header.getInstanceCount(n);
	}

	@Override
	public void add(MessageField field) {
		header.add(field);
	}

	@Override
	public MessageField remove(String n) {
		return header.remove(n);
	}

	@Override
	public boolean remove(MessageField field) {
		return header.remove(field);
	}

	@Override
	public void clear() {
		header.clear();
	}

	@Override
	public java.util.Iterator<MessageField> iterator() {
		return header.iterator();
	}
}
