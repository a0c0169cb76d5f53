// Stand-in for the host product's built-in (fixed) schema source base.
package com.talnoro.schema;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A schema source shipped with a plug-in: its id is its schema type's id; it has no config. */
public abstract class FixedSchemaSource extends AbstractSchemaSource {

	private final SchemaType m_type;
	/** Where the source is listed in the host's schema tree. */
	protected String groupingPath;

	protected FixedSchemaSource(SchemaType type) {
		super(null);
		m_type = type;
	}

	@Override
	public String getID() {
		return m_type.text();
	}

	@Override
	public SchemaType getType() {
		return m_type;
	}

	public String getGroupingPath() {
		return groupingPath;
	}

	/** The location of the schema's content. */
	protected abstract URL getURL();

	/**
	 * Reads the schema (named by this source's id) from the .gsc file at getURL(): a {@code schema}
	 * element holding {@code scalar id}, {@code definition id name [nameFixed minChild maxChild]} with
	 * {@code field name id [min max default value nameFixed]} children (a field without an id lists
	 * its alternatives as {@code choice} children with the same attributes), and {@code root id}
	 * (the id of its definition).
	 */
	@Override
	protected Schema refreshSchema(SchemaWarningHandler handler) throws Exception {
		URL url = getURL();
		if (url == null) {
			throw new IllegalStateException("The schema file of " + getID() + " was not found");
		}
		Element top;
		try (InputStream in = url.openStream()) {
			top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		Schema schema = SchemaElementFactory.createSchema();
		schema.setName(getID());
		for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			switch (e.getTagName()) {
			case "scalar":
				schema.getScalars().addChild(SchemaElementFactory.createScalar(e.getAttribute("id"), e.getAttribute("id")));
				break;
			case "root":
				schema.getRoots().addChild(SchemaElementFactory.createRoot(e.getAttribute("id")));
				break;
			case "definition":
				Definition def = SchemaElementFactory.createDefinition();
				def.setID(e.getAttribute("id"));
				def.setName(e.getAttribute("name"));
				def.setNameFixed(!"false".equals(e.getAttribute("nameFixed")));
				def.setMinChild(intAttribute(e, "minChild", 0));
				def.setMaxChild(intAttribute(e, "maxChild", -1));
				for (Node f = e.getFirstChild(); f != null; f = f.getNextSibling()) {
					if (f instanceof Element) {
						def.addChild(readField((Element) f));
					}
				}
				schema.getDefinitions().addChild(def);
				break;
			default:
				handler.warning("Unknown schema element " + e.getTagName());
			}
		}
		return schema;
	}

	private static AssocDef readField(Element e) {
		AssocDef ad = SchemaElementFactory.createAssocDef();
		ad.setName(e.hasAttribute("name") ? e.getAttribute("name") : null);
		ad.setID(e.hasAttribute("id") ? e.getAttribute("id") : null);
		ad.setMinOccurs(intAttribute(e, "min", 1));
		ad.setMaxOccurs(intAttribute(e, "max", 1));
		ad.setDefaultOccurs(intAttribute(e, "default", 1));
		ad.setValue(e.hasAttribute("value") ? e.getAttribute("value") : null);
		ad.setNameFixed(!"false".equals(e.getAttribute("nameFixed")));
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				ad.addChild(readField((Element) c));
			}
		}
		return ad;
	}

	private static int intAttribute(Element e, String name, int defaultValue) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : defaultValue;
	}
}
