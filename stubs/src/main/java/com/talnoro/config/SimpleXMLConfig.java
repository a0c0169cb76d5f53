// Stand-in for the host product's in-memory Config, written and read as simple XML.
package com.talnoro.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleXMLConfig implements Config {

	private String name;
	private final Map<String, String> parameters = new LinkedHashMap<>();
	private final List<Config> children = new ArrayList<>();
	private String textValue;

	public SimpleXMLConfig() {
		this("config");
	}

	public SimpleXMLConfig(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getString(String key) {
		return parameters.get(key);
	}

	@Override
	public String getString(String key, String defaultValue) {
		String value = parameters.get(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = parameters.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	@Override
	public int getInt(String key, int defaultValue) {
		String value = parameters.get(key);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public long getLong(String key, long defaultValue) {
		String value = parameters.get(key);
		try {
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public <E extends Enum<E>> E getEnum(Class<E> type, String key) {
		return getEnum(type, key, null);
	}

	@Override
	public <E extends Enum<E>> E getEnum(Class<E> type, String key, E defaultValue) {
		return toEnum(type, parameters.get(key), defaultValue);
	}

	@Override
	public <E extends Enum<E>> E getEnumForTextValue(Class<E> type, E defaultValue) {
		return toEnum(type, textValue, defaultValue);
	}

	/** Reads a constant by its name, or by one of its older representations for a MigrateToEnum. */
	static <E extends Enum<E>> E toEnum(Class<E> type, String value, E defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		for (E constant : type.getEnumConstants()) {
			if (constant.name().equals(value)) {
				return constant;
			}
		}
		for (E constant : type.getEnumConstants()) {
			if (constant instanceof MigrateToEnum && ((MigrateToEnum) constant).representations().contains(value)) {
				return constant;
			}
		}
		return defaultValue;
	}

	@Override
	public void set(String key, String value) {
		if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
	}

	@Override
	public void set(String key, int value) {
		parameters.put(key, Integer.toString(value));
	}

	@Override
	public void set(String key, long value) {
		parameters.put(key, Long.toString(value));
	}

	@Override
	public void set(String key, boolean value) {
		parameters.put(key, Boolean.toString(value));
	}

	@Override
	public void set(String key, Enum<?> value) {
		set(key, value == null ? null : value.name());
	}

	@Override
	public void set(String key, Object value) {
		if (value instanceof Enum) {
			set(key, (Enum<?>) value);
		} else {
			set(key, value == null ? null : value.toString());
		}
	}

	@Override
	public String getTextValue() {
		return textValue;
	}

	@Override
	public void setTextValue(String value) {
		this.textValue = value;
	}

	@Override
	public int getParameters_size() {
		return parameters.size();
	}

	@Override
	public boolean getParameters_containsKey(String key) {
		return parameters.containsKey(key);
	}

	@Override
	public String getParameters_remove(String key) {
		return parameters.remove(key);
	}

	@Override
	public Config getChild(String childName) {
		for (Config child : children) {
			if (childName.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public List<Config> getChildren() {
		return new ArrayList<>(children);
	}

	@Override
	public List<Config> getChildrenCalled(String childName) {
		List<Config> result = new ArrayList<>();
		for (Config child : children) {
			if (childName.equals(child.getName())) {
				result.add(child);
			}
		}
		return result;
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public Config createNew() {
		return new SimpleXMLConfig();
	}

	@Override
	public Config createNew(String childName) {
		return new SimpleXMLConfig(childName);
	}

	@Override
	public Config addChild(Config child) {
		children.add(child);
		return child;
	}

	@Override
	public boolean removeChild(Config child) {
		return children.remove(child);
	}

	@Override
	public void copyTo(Config target) {
		target.setName(name);
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			target.set(e.getKey(), e.getValue());
		}
		target.setTextValue(textValue);
		for (Config child : children) {
			Config copy = target.createNew();
			child.copyTo(copy);
			target.addChild(copy);
		}
	}

	@Override
	public void clear() {
		parameters.clear();
		children.clear();
		textValue = null;
	}

	/** This node and its children as an XML document. */
	public String toXML() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(toElement(doc, this));
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element toElement(Document doc, Config config) {
		Element element = doc.createElement(config.getName());
		if (config instanceof SimpleXMLConfig) {
			for (Map.Entry<String, String> e : ((SimpleXMLConfig) config).parameters.entrySet()) {
				element.setAttribute(e.getKey(), e.getValue());
			}
		}
		if (config.getTextValue() != null) {
			element.appendChild(doc.createTextNode(config.getTextValue()));
		}
		for (Config child : config.getChildren()) {
			element.appendChild(toElement(doc, child));
		}
		return element;
	}

	/** Reads a Config written by {@link #toXML()}. */
	public static SimpleXMLConfig fromXML(String xml) throws IOException {
		return read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	public static SimpleXMLConfig read(InputStream in) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return fromElement(doc.getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static SimpleXMLConfig fromElement(Element element) {
		SimpleXMLConfig config = new SimpleXMLConfig(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			config.parameters.put(a.getNodeName(), a.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element) {
				config.children.add(fromElement((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		String t = text.toString();
		if (!t.trim().isEmpty()) {
			config.textValue = t;
		}
		return config;
	}

	@Override
	public String toString() {
		return toXML();
	}
}
