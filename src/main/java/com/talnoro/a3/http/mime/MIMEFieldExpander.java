/*
 * Expands a MIME field into a child node tree and collapses that tree back into a serialized
 * message. Expansion loads the MIME schema. For a blank field it adds an empty child for the
 * configured or first root; otherwise it parses the text with MIMEMessageParser. Collapse hands
 * the first child to MIMEMessageBuilder. In both directions the 7-bit flag is the inverse of
 * whether the field is a byte array, so text fields get String output and byte fields get bytes.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractNonCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;

import org.apache.commons.lang.StringUtils;

class MIMEFieldExpander extends AbstractNonCollapsibleFieldExpander {

	
    MIMEFieldExpander(FieldExpanderProperties properties) {
		super(properties);
	}

	@Override
	protected void doExpandField( MessageFieldNode node, ExpandSettings ctx ) throws Exception {
		String value = node.getExpression();
		Schema s = getMimeSchema();
		// A blank field yields a schema skeleton instead of a parse, so an empty message can be
		// filled in from scratch.
		if (StringUtils.isBlank(value)) {
            addChild(node, s, getMimeRoot(s), ctx.getMessageFieldNodeSettings(), ctx.getContextInfo());
            return;
        }
		boolean asBytes = NativeTypes.BYTE_ARRAY.getInstance().equals(node.getType());
        // The parser is handed the original node as well as its text, and its returned root
        // becomes the field's child.
        MessageFieldNode rootNode = new MIMEMessageParser(ctx.isSetValue(), !asBytes).parseMessage( value, node);
		
		
		node.addChild(rootNode);
	}

	@Override
	protected AbstractFieldExpander.Result collapse( MessageFieldNode node, CollapseSettings settings ) throws Exception {
		// Relies on expansion having left the parsed or skeleton root as child 0.
		MessageFieldNode rootNode = (MessageFieldNode) node.getChild(0);
		boolean asBytes = node.getCoreType() != null && NativeTypes.BYTE_ARRAY.getType() == node.getCoreType().getType();
		Object rawResult = (settings.getHeader() == null ? new MIMEMessageBuilder(settings.isGetValue(),!asBytes) : new MIMEMessageBuilder(settings.getHeader(), settings.isGetValue(),!asBytes)).buildMessage(rootNode);
		return success(rawResult);
	}

	private Root getMimeRoot(Schema s) {
    	String root = getProperties().getRoot();
    	Root r = null;
    	if (StringUtils.isNotBlank(root)) {
    		r = (Root) s.getRoots().getChild(root);
    	}
    	// A root name that is blank, or not found in the schema, falls back to the schema's first
    	// root.
    	if (r == null) {
    		r = (Root) s.getRoots().getChild(0);
    	}
    	return r;
	}

    private Schema getMimeSchema() throws Exception {
        Schema ret = StaticSchemaProvider.getSchemaProvider().getSchema(MIMEConstants.SCHEMA_TYPE.text());
        if (ret == null) {
            throw new Exception("The field cannot be expanded because the MIME Schema Source has not been loaded");
        }
        
        return ret;
	}

}
