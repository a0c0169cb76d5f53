// Stand-in for the host product's message tree node.
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.schema.AssocDef;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * A node of a message tree: a name, an expression (the text as entered), a value, a type, the
 * core type it had before expansion, schema details, and ordered children.
 */
public class MessageFieldNode {

	private String name;
	private String expression;
	private String preProcessorExpression;
	private Object value;
	private Type type = NativeTypes.STRING.getInstance();
	private Type coreType;
	private String schemaName;
	private String metaType;
	private AssocDef assocDef;
	private String assocDefID;
	private String nodeFormatter;
	private String errorString;
	private boolean matchesSchema = true;
	private boolean expanded;
	private FieldExpanderProperties fieldExpanderProperties;
	private MessageFieldNode parent;
	private final List<MessageFieldNode> children = new ArrayList<>();

	public MessageFieldNode() {
	}

	public MessageFieldNode(String name) {
		this.name = name;
	}

	/** A new empty node with no parent. */
	public MessageFieldNode createNewNode() {
		return new MessageFieldNode();
	}

	/** A deep copy of this node and its children, with no parent. */
	public MessageFieldNode cloneNode() {
		MessageFieldNode copy = createNewNode();
		copy.name = name;
		copy.expression = expression;
		copy.preProcessorExpression = preProcessorExpression;
		copy.value = value;
		copy.type = type;
		copy.coreType = coreType;
		copy.schemaName = schemaName;
		copy.metaType = metaType;
		copy.assocDef = assocDef;
		copy.assocDefID = assocDefID;
		copy.nodeFormatter = nodeFormatter;
		copy.errorString = errorString;
		copy.matchesSchema = matchesSchema;
		copy.expanded = expanded;
		copy.fieldExpanderProperties = fieldExpanderProperties;
		for (MessageFieldNode child : children) {
			copy.addChild(child.cloneNode());
		}
		return copy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpression() {
		return expression;
	}

	/** With useValue, the value as text when there is one; otherwise the expression. */
	public String getExpression(boolean useValue) {
		if (useValue && value != null) {
			return String.valueOf(value);
		}
		return expression;
	}

	public void setExpression(String expression, Type type) {
		this.expression = expression;
		if (type != null) {
			this.type = type;
		}
	}

	public String getPreProcessorExpression() {
		return preProcessorExpression;
	}

	public void setPreProcessorExpression(String preProcessorExpression) {
		this.preProcessorExpression = preProcessorExpression;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value, Type type) {
		this.value = value;
		if (type != null) {
			this.type = type;
		}
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** The type the node had before it was expanded; its type when never set. */
	public Type getCoreType() {
		return coreType == null ? type : coreType;
	}

	public void setCoreType(Type coreType) {
		this.coreType = coreType;
	}

	public boolean isMessage() {
		return type != null && type.getType() == NativeTypes.MESSAGE.getType();
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	public AssocDef getAssocDef() {
		return assocDef;
	}

	public void setAssocDef(AssocDef assocDef) {
		this.assocDef = assocDef;
		this.assocDefID = null;
	}

	/** Sets the assoc def by its id (the definition the node is built from); null clears it. */
	public void setAssocDef(String assocDefID) {
		AssocDef ad = null;
		if (assocDefID != null) {
			ad = new AssocDef();
			ad.setID(assocDefID);
			ad.setName(name);
		}
		this.assocDef = ad;
	}

	private FieldAction primaryAction = new FieldAction(FieldAction.NONE);

	/** What the field does with its expression. */
	public FieldAction getPrimaryAction() {
		return primaryAction;
	}

	public void setPrimaryAction(FieldAction primaryAction) {
		this.primaryAction = primaryAction;
	}

	public String getAssocDefID() {
		return assocDef == null ? assocDefID : assocDef.getID();
	}

	/** The id of the node formatter applied to this node, or null. */
	public String getNodeFormatter() {
		return nodeFormatter;
	}

	public void setNodeFormatter(String nodeFormatter) {
		this.nodeFormatter = nodeFormatter;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public boolean isMatchesSchema() {
		return matchesSchema;
	}

	public void setMatchesSchema(boolean matchesSchema) {
		this.matchesSchema = matchesSchema;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public FieldExpanderProperties getFieldExpanderProperties() {
		return fieldExpanderProperties;
	}

	public void setFieldExpanderProperties(FieldExpanderProperties fieldExpanderProperties) {
		this.fieldExpanderProperties = fieldExpanderProperties;
	}

	/** This node's position among its parent's children; 0 without a parent. */
	public int getIndex() {
		return parent == null ? 0 : parent.children.indexOf(this);
	}

	public MessageFieldNode getParent() {
		return parent;
	}

	public int getChildCount() {
		return children.size();
	}

	public MessageFieldNode getChild(int index) {
		return children.get(index);
	}

	public List<MessageFieldNode> getChildren() {
		return children;
	}

	public List<MessageFieldNode> getChildrenRO() {
		return Collections.unmodifiableList(children);
	}

	/** Appends child, taking it from its former parent. */
	public void addChild(MessageFieldNode child) {
		child.removeFromParent();
		addChild(children.size(), child);
	}

	public void addChild(int index, MessageFieldNode child) {
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		children.add(index, child);
	}

	public boolean removeChild(MessageFieldNode child) {
		if (children.remove(child)) {
			child.parent = null;
			return true;
		}
		return false;
	}

	public boolean remove(MessageFieldNode child) {
		return removeChild(child);
	}

	public void removeAllChildren() {
		for (MessageFieldNode child : children) {
			child.parent = null;
		}
		children.clear();
	}

	public void removeFromParent() {
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	@Override
	public String toString() {
		return name + "=" + (value != null ? value : expression);
	}
}
