// Stand-in for the host product's message property (a named, typed, optionally disabled value).
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;

public class MessageProperty {

	private static final String PROPERTY = "property";

	private String name;
	private int type;
	private String value;
	private boolean enabled;

	/** An enabled property. */
	public MessageProperty(String name, int type, String value) {
		this(name, type, value, false);
	}

	public MessageProperty(String name, int type, String value, boolean disabled) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.enabled = !disabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public NativeTypes getNativeType() {
		return NativeTypes.forType(type);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The properties saved under config by serialiseMessageProperties; none for a null config. */
	public static MessageProperty[] getMessageProperties(Config config) {
		List<MessageProperty> result = new ArrayList<>();
		if (config != null) {
			for (Config c : config.getChildrenCalled(PROPERTY)) {
				result.add(new MessageProperty(c.getString("name", ""), c.getInt("type", NativeTypes.STRING.getType()),
						c.getString("value", ""), !c.getBoolean("enabled", true)));
			}
		}
		return result.toArray(new MessageProperty[0]);
	}

	/** One enabled property per field of message; none for a null message. */
	public static MessageProperty[] getMessageProperties(Message message) {
		List<MessageProperty> result = new ArrayList<>();
		if (message != null) {
			for (MessageField f : message) {
				result.add(new MessageProperty(f.getName(), f.getType(), f.getValue() == null ? null : f.getValue().toString()));
			}
		}
		return result.toArray(new MessageProperty[0]);
	}

	/** Replaces the properties saved under config with the given ones. */
	public static void serialiseMessageProperties(Config config, MessageProperty[] properties) {
		for (Config c : config.getChildrenCalled(PROPERTY)) {
			config.removeChild(c);
		}
		if (properties != null) {
			for (MessageProperty p : properties) {
				Config c = config.createNew(PROPERTY);
				c.set("name", p.getName());
				c.set("type", p.getType());
				c.set("value", p.getValue());
				c.set("enabled", p.isEnabled());
				config.addChild(c);
			}
		}
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
