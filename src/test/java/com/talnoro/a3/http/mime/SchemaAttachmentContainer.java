/*
 * Supplies the host-side attach steps that the attachment processor test needs, by building
 * templates from the static schema provider straight into the message tree. applyContainer turns a
 * node into a fresh root of a schema and formatter. addTemplateStructure adds a child template
 * named after the schema field that holds the definition. convertContainer reshapes a node in
 * place into another definition. Failed schema lookups come back as IllegalStateException.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.attachments.IAttachmentContainer;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;

/** The host's part of attaching, for tests: builds schema templates into the edited message. */
public class SchemaAttachmentContainer implements IAttachmentContainer {

	@Override
	public void applyContainer(MessageFieldNode node, String schemaName, String formatterId, String rootId) {
		node.setNodeFormatter(formatterId);
		// The formatter is set and the old children are removed first, so the node holds only the
		// new root template.
		node.removeAllChildren();
		AbstractFieldExpander.addTemplate(node, schema(schemaName), rootId, null, null);
	}

	@Override
	public MessageFieldNode addTemplateStructure(MessageFieldNode node, String adid) {
		Schema schema = schema(node.getSchemaName());
		return AbstractFieldExpander.addTemplate(node, schema, adid, fieldName(schema, adid), null);
	}

	@Override
	public void convertContainer(MessageFieldNode node, String adid) {
		node.removeAllChildren();
		// The template is built as a child only to get its structure. It is then detached, and its
		// children move up so the node itself takes the definition.
		MessageFieldNode template = AbstractFieldExpander.addTemplate(node, schema(node.getSchemaName()), adid, node.getName(), null);
		template.removeFromParent();
		// The loop works on an array copy, so moving each child to node cannot disturb the
		// iteration.
		for (MessageFieldNode child : template.getChildren().toArray(new MessageFieldNode[0])) {
			node.addChild(child);
		}
		node.setAssocDef(adid);
	}

	private static Schema schema(String name) {
		try {
			return StaticSchemaProvider.getSchemaProvider().getSchema(name);
		} catch (Exception e) {
			// Wrapping the lookup failure as an unchecked exception keeps the interface methods
			// free of a throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** The name of the schema field that holds the definition adid (directly or as a choice). */
	private static String fieldName(Schema schema, String adid) {
		// Choice alternatives are checked before the field's own id. The first match in schema
		// order wins, and null means no field holds adid.
		for (Definition def : schema.getDefinitions()) {
			for (AssocDef field : def.getChildrenRO()) {
				for (AssocDef alternative : field.getChildrenRO()) {
					if (adid.equals(alternative.getID())) {
						return field.getName();
					}
				}
				if (adid.equals(field.getID())) {
					return field.getName();
				}
			}
		}
		return null;
	}
}
