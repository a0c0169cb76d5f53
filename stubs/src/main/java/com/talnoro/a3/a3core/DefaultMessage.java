// Stand-in for the host product's plain message.
package com.talnoro.a3.a3core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultMessage implements Message {

	private final List<MessageField> fields = new ArrayList<>();

	public DefaultMessage() {
	}

	/** Adds a field of the given name and value to message unless value is null. */
	public static void addNonNull(Message message, String name, Object value) {
		if (value != null) {
			message.add(new MessageField(name, value));
		}
	}

	@Override
	public int size() {
		return fields.size();
	}

	@Override
	public boolean isEmpty() {
		return fields.isEmpty();
	}

	@Override
	public MessageField get(int index) {
		return fields.get(index);
	}

	@Override
	public MessageField get(String name) {
		return getChild(name, 0);
	}

	@Override
	public MessageField getChild(String name) {
		return getChild(name, 0);
	}

	@Override
	public MessageField getChild(String name, int instance) {
		int n = 0;
		for (MessageField f : fields) {
			if (name != null && name.equals(f.getName()) && n++ == instance) {
				return f;
			}
		}
		return null;
	}

	@Override
	public MessageField getChild(String[] path) {
		Message current = this;
		MessageField field = null;
		for (String name : path) {
			if (current == null) {
				return null;
			}
			field = current.getChild(name);
			if (field == null) {
				return null;
			}
			current = field.getMessageValue();
		}
		return field;
	}

	@Override
	public String getChildString(String[] path) {
		MessageField f = getChild(path);
		return f == null || f.getValue() == null ? null : f.getValue().toString();
	}

	@Override
	public Message getChildMessage(String name) {
		MessageField f = getChild(name);
		return f == null ? null : f.getMessageValue();
	}

	@Override
	public int getInstanceCount(String name) {
		int n = 0;
		for (MessageField f : fields) {
			if (name.equals(f.getName())) {
				n++;
			}
		}
		return n;
	}

	@Override
	public void add(MessageField field) {
		fields.add(field);
	}

	@Override
	public void add(String name, Object value) {
		add(new MessageField(name, value));
	}

	@Override
	public MessageField remove(String name) {
		MessageField f = getChild(name);
		if (f != null) {
			fields.remove(f);
		}
		return f;
	}

	@Override
	public boolean remove(MessageField field) {
		return fields.remove(field);
	}

	@Override
	public void clear() {
		fields.clear();
	}

	@Override
	public Iterator<MessageField> iterator() {
		return fields.iterator();
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
