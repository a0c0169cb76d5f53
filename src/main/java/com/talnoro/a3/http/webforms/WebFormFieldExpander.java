/*
 * Expands a textual web-form field into a schema-shaped message tree and collapses that tree back
 * to text. The format-specific parsing and rendering is left to the WebFormNodeProcessor a
 * subclass supplies. Expansion reads the schema from the stored properties and decodes hex
 * byte-array content. It then either builds a blank payload from the schema's first root, or
 * builds the node skeleton and lets the processor fill it, before mapping and validating the tree.
 * Collapse asks the processor to compile the tree and re-encodes byte-array results as hex.
 */
package com.talnoro.a3.http.webforms;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageTreeSchemaDecorator;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageRootApplicator;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.ContextInfo;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicates;

import java.util.Iterator;
import java.util.List;

public abstract class WebFormFieldExpander extends AbstractCollapsibleFieldExpander {

    /**
     * Kept alongside the copy given to the superclass so doExpandField can read the schema at
     * expansion time; a null schema there stops expansion with an exception.
     */
    protected FieldExpanderProperties m_properties;

    protected WebFormFieldExpander(FieldExpanderProperties fieldExpanderProperties) {
        super(fieldExpanderProperties);
        m_properties = fieldExpanderProperties;
    }

    @Override
    protected boolean isEncoded() {
        return true;
    }

    /**
     * Any failure while compiling is printed and reported as fail() instead of being thrown, so
     * the caller sees an unsuccessful Result.
     */
    @Override
    protected AbstractFieldExpander.Result collapse(MessageFieldNode target, CollapseSettings settings) throws Exception {
        String expr;
        try {
            WebFormNodeProcessor wfnp = getWebFormNodeProcessor();
            expr = wfnp.compile(target, settings.isGetValue());
        }
        catch (Exception e) {
            e.printStackTrace();
            return fail();
        }

        String value = expr.toString();

        // Byte-array fields are held as hex, so the compiled text is converted back using
        // ISO-8859-1, which maps each character 0–255 to exactly one byte; this mirrors the hex
        // decoding at the start of doExpandField.
        if (target.getCoreType().getType() == NativeTypes.BYTE_ARRAY.getType()) {
            value = GeneralUtils.convertStringToHexString(value, "ISO-8859-1");
        }

        return success(value);
    }

    /**
     * Returns true whenever it completes; problems surface as exceptions instead. On completion
     * the target is a message node with an empty expression and the expanded tree as its child.
     */
    @Override
    protected boolean doExpandField(MessageFieldNode target, ExpandSettings settings) throws Exception {
        Schema schema = m_properties.getSchema();
        if (schema == null) {
            throw new Exception("The field cannot be expanded because the Schema has not been loaded");
        }

        MessageFieldNode rootNode;

        String nodeContents = target.getExpression();
        // Only content that GeneralUtils accepts as hex is decoded, so a byte-array field already
        // holding plain text is parsed as it stands.
        if (target.getType().getType() == NativeTypes.BYTE_ARRAY.getType() &&
                GeneralUtils.isHexString(nodeContents)) {
            nodeContents = GeneralUtils.convertHexStringToString(nodeContents, "ISO-8859-1");
        }

        // If body is empty, build a new payload from the first root of the schema
        if (nodeContents == null || nodeContents.trim().length() == 0) {
            // Both branches use only the first schema root; a schema with no roots makes next()
            // throw NoSuchElementException.
            Root root = (Root) schema.getRoots().getChildrenRO().iterator().next();
            X_buildNewPayload(schema, settings.getContextInfo(), target, root,
                    settings.getMessageFieldNodeSettings());
            // X_buildNewPayload appends the payload as a child of target, so index 0 is that
            // payload only when target had no children beforehand.
            rootNode = (MessageFieldNode) target.getChild(0);

            MessageSchemaMapper.mapToSchema(rootNode);
            MessageTreeSchemaDecorator.validate(rootNode, settings.getContextInfo());
        }
        else {
            Root root = (Root) schema.getRoots().getChildrenRO().iterator().next();
            rootNode = X_createExpandedNodes(schema, target, root, settings.getContextInfo());

            WebFormNodeProcessor wfnp = getWebFormNodeProcessor();
            wfnp.decompile(nodeContents, rootNode, settings.isSetValue());

            MessageSchemaMapper.mapToSchema(rootNode);

            MessageTreeSchemaDecorator.validate(rootNode, settings.getContextInfo());

            // When the root's error is exactly that some child is not defined in the schema, the
            // error is cleared and the match flag is recomputed from the direct children. It stays
            // true only if every child matches, so one unmatched child, such as an extra form
            // field, marks the root as not matching.
            String rootChildError = MessageTreeSchemaDecorator.NOT_A_DEFINED_CHILD;

            if (rootNode.getErrorString().equals(rootChildError)) {
                rootNode.setErrorString(null);
                boolean childrenMatchSchema = true;
                Iterator<MessageFieldNode> childIter = rootNode.getChildrenRO().iterator();
                while (childIter.hasNext()) {
                    if (!childIter.next().isMatchesSchema()) {
                        childrenMatchSchema = false;
                        break;
                    }
                }
                rootNode.setMatchesSchema(childrenMatchSchema);
            }
        }

        // Turns the field into a message node that holds the tree. Its core type takes the
        // declared type, which collapse later checks for byte-array encoding. Its properties come
        // from the manager for the fixed id webform.urlencoded.fieldexpander.
        target.setCoreType(target.getType());
        FieldExpanderProperties props = FieldExpanderManager.getInstance().createProperties("webform.urlencoded.fieldexpander");
        target.setFieldExpanderProperties(props);
        target.setExpression("", NativeTypes.MESSAGE.getInstance());

        return true;
    }

    protected abstract WebFormNodeProcessor getWebFormNodeProcessor();

    /**
     * Copies the root definition's id, child bounds, meta type, name and name-fixed flag into a
     * new AssocDef, and creates a message node named after it. It expands the definition's
     * children beneath that node, and only then attaches the node to node and returns it.
     */
    private MessageFieldNode X_createExpandedNodes(Schema schema, MessageFieldNode node, Root sr, ContextInfo info) {
        Definitions definitionByIDHash = schema.getDefinitions();
        Definition df = (Definition) (Object) definitionByIDHash.getChild(sr.getID());
        List<AssocDef> aDs = df.getChildrenRO();
        Iterator<AssocDef> childITR = aDs.iterator();
        AssocDef newad = SchemaElementFactory.createAssocDef();
        newad.setID(df.getID());
        newad.setMaxChild(df.getMaxChild());
        newad.setMinChild(df.getMinChild());
        newad.setMetaType(df.getMetaType());
        newad.setName(df.getName());
        newad.setNameFixed(df.isNameFixed());

        MessageFieldNode newNode = (MessageFieldNode) node.createNewNode();
        newNode.setName(newad.getName());
        newNode.setSchemaName(schema.getName());
        newNode.setExpression(null, NativeTypes.MESSAGE.getInstance());
        newNode.setValue(null, NativeTypes.MESSAGE.getInstance());

        newNode.setMetaType(((Definition) (Object) schema.getDefinitions().getChild(df.getID())).getMetaType());
        newNode.setAssocDef(newad);

        expandNodes(childITR, definitionByIDHash, newNode, newNode);
        node.addChild(newNode);
        return newNode;
    }

    /**
     * Creates one node per AssocDef, recursing into each one's children. currentNode is the node
     * being expanded, used to detect self-reference and as the clone source, while startNode is
     * the node that receives attached children.
     */
    private void expandNodes(Iterator<AssocDef> assocDefItr, Definitions definitionsMap, MessageFieldNode currentNode, MessageFieldNode startNode) {
        MessageFieldNode newnode = null;
        while (assocDefItr.hasNext()) {
            AssocDef ad = assocDefItr.next();

            // An entry that refers back to the definition being expanded ends the whole loop, so
            // later siblings in the same list are skipped too; this stops a self-referencing
            // definition from recursing without end.
            if (currentNode.getAssocDef() != null && ad.getID() != null && ad.getID().equals(currentNode.getAssocDef().getID())) {
                return;
            }

            MessageFieldNode reqNode = (MessageFieldNode) currentNode.createNewNode();

            // An entry with a blank id gets a copy of currentNode instead of a fresh node, keeping
            // its name and schema name, with only the AssocDef replaced.
            if (ad.getID() != null && ad.getID().trim().length() > 0) {
                reqNode.setName(ad.getName());
                reqNode.setSchemaName(currentNode.getSchemaName());
                reqNode.setAssocDef(ad);
                newnode = reqNode;
            }
            else if (ad.getID() == null || ad.getID().trim().length() == 0) {
                newnode = currentNode.cloneNode();
                newnode.setAssocDef(ad);
            }

            List<AssocDef> aDs = null;
            Definition df = null;
            // An id found in the definitions gives a message node whose children come from that
            // definition. Any other id gives a leaf typed as a string, or as a byte array for
            // #ByteArray, whose children come from the entry itself.
            if (definitionsMap.getChild(ad.getID()) != null) {
                newnode.setExpression(null, NativeTypes.MESSAGE.getInstance());
                newnode.setValue(null, NativeTypes.MESSAGE.getInstance());

                newnode.setMetaType(NativeTypes.MESSAGE.getName());
                newnode.setAssocDef(ad);
                df = (Definition) (Object) definitionsMap.getChild(ad.getID());
                aDs = df.getChildrenRO();
            }
            else {
                NativeTypes t = NativeTypes.STRING;
                if ("#ByteArray".equals(ad.getID())) {
                    t = NativeTypes.BYTE_ARRAY;
                }
                newnode.setValue(null, t.getInstance());
                newnode.setExpression(null, t.getInstance());
                newnode.setMetaType(ad.getMetaType());
                aDs = ad.getChildrenRO();
            }

            if (aDs != null) {
                Iterator<AssocDef> ADItr = aDs.iterator();
                // A named node is attached to startNode and becomes the parent for its own
                // children. An unnamed node whose definition has a non-blank name takes that name
                // and is attached the same way. An unnamed non-string node is not attached, but
                // its children go straight to startNode, so an unnamed group holding a and b
                // leaves a and b as direct siblings. Unnamed string nodes and nodes with a null
                // child list are dropped.
                if (newnode.getName() != null && newnode.getName().length() > 0) {
                    startNode.addChild(newnode);
                    expandNodes(ADItr, definitionsMap, newnode, newnode);
                }
                else if (df != null && df.getName().trim().length() > 0 && ad.getID().equals(df.getID())) {
                    newnode.setName(df.getName());
                    startNode.addChild(newnode);
                    expandNodes(ADItr, definitionsMap, newnode, newnode);
                }
                else if (!NativeTypes.STRING.getName().equals(newnode.getMetaType())) {
                    expandNodes(ADItr, definitionsMap, newnode, startNode);
                }
            }
        }
    }

    /**
     * Creates an empty payload for root through MessageRootApplicator, with a listener carrying
     * extended schema properties into the node and a retain predicate that rejects everything. It
     * then validates the payload and appends it to target.
     */
    private void X_buildNewPayload(Schema schema,
            ContextInfo info,
            MessageFieldNode target,
            Root root,
            MessageFieldNodeSettings messageFieldNodeSettings) {
        MessageFieldNode wf = (MessageFieldNode) target.createNewNode();
        wf.setSchemaName(schema.getName());

        // create the root node using MessageRootApplicator
        MappingParams params = new MappingParams(schema, root);

        // Listener for extended properties
        params.listen(new MessageSchemaPropertyListener(wf, info));
        params.retain(Predicates.alwaysFalse());
        params.settings(messageFieldNodeSettings);
        MessageRootApplicator.setRootOnNode(wf, params);

        MessageTreeSchemaDecorator.validate(wf, info);

        wf.setMetaType(((Definition) (Object) schema.getDefinitions().getChild(root.getID())).getMetaType());
        // Set again after the root has been applied, so the node ends up carrying this schema's
        // name.
        wf.setSchemaName(schema.getName());

        target.addChild(wf);

    }

}
