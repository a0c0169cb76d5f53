// Stand-in for the host product's message field: a name, a value and a type id.
package com.talnoro.a3.a3core;

import com.talnoro.type.NativeTypes;

public class MessageField {

	private String name;
	private Object value;
	private int type;
	private String metaType;

	public MessageField() {
		this(null, null);
	}

	/** A field whose type follows its value: MESSAGE for a Message, BYTE_ARRAY for bytes, else STRING. */
	public MessageField(String name, Object value) {
		this(name, value, typeOf(value));
	}

	public MessageField(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/** A field whose type follows its value, with a meta type (e.g. its schema element name). */
	public MessageField(String name, Object value, String metaType) {
		this(name, value);
		this.metaType = metaType;
	}

	private static int typeOf(Object value) {
		if (value instanceof Message) {
			return NativeTypes.MESSAGE.getType();
		}
		if (value instanceof byte[]) {
			return NativeTypes.BYTE_ARRAY.getType();
		}
		return NativeTypes.STRING.getType();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setValue(Object value, int type) {
		this.value = value;
		this.type = type;
	}

	/** The value as a message, or null when it is not one. */
	public Message getMessageValue() {
		return value instanceof Message ? (Message) value : null;
	}

	public boolean containsMessage() {
		return value instanceof Message;
	}

	public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
