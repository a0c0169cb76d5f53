// Stand-in for the host product's field expander base.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * Runs an expansion: the field's original type is kept as its core type, its old children are
 * dropped, the subclass adds the new ones and the field is marked expanded. Collapse is the
 * subclass's. addChild builds the fields of a schema root as a template (the same build the host
 * uses for attachment containers).
 */
public abstract class AbstractFieldExpander implements IFieldExpander {

	/** The outcome of a collapse: success with the content, or failure. */
	public static final class Result {
		private final boolean m_success;
		private final Object m_value;

		Result(boolean success, Object value) {
			m_success = success;
			m_value = value;
		}

		public boolean isSuccess() {
			return m_success;
		}

		public Object getValue() {
			return m_value;
		}
	}

	private final FieldExpanderProperties m_properties;

	protected AbstractFieldExpander(FieldExpanderProperties properties) {
		m_properties = properties;
	}

	@Override
	public FieldExpanderProperties getProperties() {
		return m_properties;
	}

	protected Result success(Object value) {
		return new Result(true, value);
	}

	protected Result fail() {
		return new Result(false, null);
	}

	@Override
	public void expandField(MessageFieldNode node, ExpandSettings settings) throws Exception {
		node.setCoreType(node.getCoreType());
		node.removeAllChildren();
		doExpandField(node, settings);
		node.setExpanded(true);
	}

	@Override
	public Result collapseField(MessageFieldNode node, CollapseSettings settings) throws Exception {
		return collapse(node, settings);
	}

	@Override
	public MessageFieldNode getCollapseNodeForViewer(MessageFieldNode node) {
		return node;
	}

	protected abstract void doExpandField(MessageFieldNode node, ExpandSettings settings) throws Exception;

	protected abstract Result collapse(MessageFieldNode node, CollapseSettings settings) throws Exception;

	protected void addChild(MessageFieldNode node, Schema schema, Root root, MessageFieldNodeSettings settings, ContextInfo contextInfo) {
		addTemplate(node, schema, root.getID(), null, settings);
	}

	protected void addChild(MessageFieldNode node, Schema schema, String rootId, MessageFieldNodeSettings settings) {
		addTemplate(node, schema, rootId, null, settings);
	}

	/**
	 * Adds to parent one field built from the definition definitionId (named name, or the
	 * definition's name when name is null) with its fields, as settings direct; returns it.
	 */
	public static MessageFieldNode addTemplate(MessageFieldNode parent, Schema schema, String definitionId, String name, MessageFieldNodeSettings settings) {
		MessageFieldNodeSettings s = settings == null ? MessageFieldNodeSettings.NONE : settings;
		Definition def = schema.getDefinitions().getChild(definitionId);
		if (def == null) {
			throw new IllegalArgumentException("No definition " + definitionId + " in schema " + schema.getName());
		}
		MessageFieldNode node = parent.createNewNode();
		node.setName(name != null ? name : def.getName() == null ? "" : def.getName());
		node.setExpression("", NativeTypes.MESSAGE.getInstance());
		node.setSchemaName(schema.getName());
		AssocDef ad = new AssocDef();
		ad.setID(definitionId);
		ad.setName(node.getName());
		node.setAssocDef(ad);
		parent.addChild(node);
		for (AssocDef field : def.getChildrenRO()) {
			if (field.getID() == null && !field.getChildrenRO().isEmpty()) {
				// a choice: the first alternative that occurs
				for (AssocDef alternative : field.getChildrenRO()) {
					if (addOccurrences(node, schema, alternative, s) > 0) {
						break;
					}
				}
			} else {
				addOccurrences(node, schema, field, s);
			}
		}
		return node;
	}

	/** Adds the occurrences of one field that settings ask for (else its default); returns how many. */
	private static int addOccurrences(MessageFieldNode node, Schema schema, AssocDef field, MessageFieldNodeSettings s) {
		int occurs = s.getOverridingOccurences(node, field);
		if (occurs < 0) {
			occurs = field.getMinOccurs() > 0 || s.isIncludeOptionalFields() ? Math.max(field.getMinOccurs(), field.getDefaultOccurs()) : 0;
		}
		for (int i = 0; i < occurs; i++) {
			if (schema.getDefinitions().getChild(field.getID()) != null) {
				addTemplate(node, schema, field.getID(), field.getName(), s);
			} else {
				addScalar(node, schema, field, field.getName(), s);
			}
		}
		return occurs;
	}

	private static void addScalar(MessageFieldNode parent, Schema schema, AssocDef field, String name, MessageFieldNodeSettings settings) {
		Type type = scalarType(field.getID());
		MessageFieldNode node = parent.createNewNode();
		node.setName(name);
		node.setType(type);
		node.setSchemaName(schema.getName());
		node.setAssocDef(field);
		parent.addChild(node);
		Object expression = settings.getOverridingExpression(node);
		if (expression == null) {
			expression = field.getValue() == null ? "" : field.getValue();
		}
		node.setExpression(String.valueOf(expression), type);
	}

	/** "#String" and the like name a native type; anything else is read as a String. */
	private static Type scalarType(String id) {
		if (id != null && id.startsWith("#")) {
			for (NativeTypes t : NativeTypes.values()) {
				if (t.getName().equals(id.substring(1))) {
					return t.getInstance();
				}
			}
		}
		return NativeTypes.STRING.getInstance();
	}
}
