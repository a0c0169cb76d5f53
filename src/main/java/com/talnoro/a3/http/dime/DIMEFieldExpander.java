/*
 * Expands a DIME field (hex bytes) into a tree of records and collapses that tree back into DIME
 * bytes. A blank field gets the skeleton of the configured or first schema root.
 */
package com.talnoro.a3.http.dime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractNonCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;

import org.apache.commons.lang.StringUtils;

class DIMEFieldExpander extends AbstractNonCollapsibleFieldExpander {

	DIMEFieldExpander(FieldExpanderProperties properties) {
		super(properties);
	}

	@Override
	protected void doExpandField(MessageFieldNode node, ExpandSettings ctx) throws Exception {
		String value = node.getExpression();
		Schema s = getDimeSchema();
		// StringUtils.isBlank treats null, empty and whitespace-only expressions alike, so each of
		// these gets the schema root's skeleton rather than going to the parser.
		if (StringUtils.isBlank(value)) {
			addChild(node, s, getDimeRoot(s), ctx.getMessageFieldNodeSettings(), ctx.getContextInfo());
			return;
		}
		// The parser answers null when the expression is not hex-encoded DIME data; isSetValue is
		// passed through so the parsed fields can carry the decoded values.
		MessageFieldNode rootNode = DIMEMessageParser.parseMessage(value, node, ctx.isSetValue());
		if (rootNode == null) {
			throw new Exception("The field cannot be expanded because it does not hold hex encoded DIME data");
		}
		// The parsed root becomes the child that collapse later reads at index 0.
		node.addChild(rootNode);
	}

	@Override
	protected AbstractFieldExpander.Result collapse(MessageFieldNode node, CollapseSettings settings) throws Exception {
		// Index 0 is the root node that expansion added, and it is the node turned back into DIME
		// bytes.
		MessageFieldNode rootNode = (MessageFieldNode) node.getChild(0);
		return success(DIMEMessageBuilder.buildMessage(rootNode, settings.isGetValue()));
	}

	/**
	 * A blank configured root name, or one that names no root in the schema, falls back to the
	 * schema's first root.
	 */
	private Root getDimeRoot(Schema s) {
		String root = getProperties().getRoot();
		Root r = null;
		if (StringUtils.isNotBlank(root)) {
			r = s.getRoots().getChild(root);
		}
		if (r == null) {
			r = s.getRoots().getChild(0);
		}
		return r;
	}

	/**
	 * Looking up the schema by its type text fails the expansion before any child is added when
	 * that schema is not loaded.
	 */
	private Schema getDimeSchema() throws Exception {
		Schema ret = StaticSchemaProvider.getSchemaProvider().getSchema(DIMEConstants.SCHEMA_TYPE.text());
		if (ret == null) {
			throw new Exception("The field cannot be expanded because the DIME Schema Source has not been loaded");
		}
		return ret;
	}
}
