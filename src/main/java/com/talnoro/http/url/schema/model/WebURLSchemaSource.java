/*
 * Schema source that turns the URLSchemaModel held in its config into a Schema. The model is
 * restored once in the constructor. Each refreshSchema call runs a new SchemaCreator, which adds
 * the scalars and then, for every URL, a root, a definition with one entry per parameterized path
 * or query segment plus a body entry, and a body definition. The body definition offers a choice
 * of text, byte data or form data.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedFixedSchemaSource;
import com.talnoro.config.Config;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

public class WebURLSchemaSource extends AbstractSchemaSource {

    public static final String DATA_NODE_NAME = "data";
    public static final String TEXT_NODE_NAME = "text";
    public static final String BODY_FIELD_NAME = "body";
    /**
     * Shared with the template factory's getSchemaType, so both report the same type.
     */
    public static final SchemaType SCHEMA_TYPE = new SchemaType("URL", "Web URL");
    private final URLSchemaModel urlSchemaModel;

    WebURLSchemaSource(Config config) {
        super(config);
        urlSchemaModel = new URLSchemaModel();
        // The model is restored only here, and refreshSchema always builds from this instance.
        urlSchemaModel.restoreState(config);
        // initialize the uri and set the display name
        setURI("file://" + GeneralUtils.encodeURIString(getID()));
        setDisplayName(urlSchemaModel.getSchemaName());
    }

    public URLSchemaModel getUrlSchemaModel() {
        return urlSchemaModel;
    }

    @Override
    public SchemaType getType() {
        return SCHEMA_TYPE;
    }

    @Override
    public LocationType getSourceType() {
        return LocationType.INLINE;
    }

    @Override
    protected Schema refreshSchema(SchemaWarningHandler warningHandlerArg) throws Exception {
        // A new creator per refresh, so every call yields a separate Schema object.
        SchemaCreator creator = new WebURLSchemaSource.SchemaCreator();
        creator.buildSchemaFromModel(urlSchemaModel);
        return creator.getSchema();
    }

    /**
     * Non-static so that it can read the outer source's ID. buildSchemaFromModel must run before
     * getSchema, which returns null until then.
     */
    private class SchemaCreator {

        private Schema schema;

        public SchemaCreator() {
            // do nothing
        }

        public Schema getSchema() {
            return schema;
        }

        public void buildSchemaFromModel(URLSchemaModel model) {
            schema = SchemaElementFactory.createSchema();
            schema.setName(WebURLSchemaSource.this.getID());
            // add all scalars that we will need
            addScalars();
            for (ParameterizedURL url : model.getURLs()) {
                // All three elements are keyed by the URL name. The root definition's body entry
                // points to the body definition through getBodyId, so the names must be unique,
                // which setURLs enforces.
                createRoot(url);
                createRootDefinition(url);
                createBodyDefinition(url);

            }
        }

        private void createRoot(ParameterizedURL url) {
            Root root = SchemaElementFactory.createRoot(url.getName());
            root.setName(null);
            // The root carries the URL's string form as "resource" and its name as
            // "operationName".
            root.addProperty(new SchemaProperty("resource", ParameterizedURL.getAsString(url)));
            root.addProperty(new SchemaProperty("operationName", url.getName()));
            schema.getRoots().addChild(root);
        }

        private void createBodyDefinition(ParameterizedURL url) {
            Definition bodyDefinition = SchemaElementFactory.createDefinition();
            bodyDefinition.setID(getBodyId(url));
            bodyDefinition.setName(BODY_FIELD_NAME);
            bodyDefinition.setNameFixed(true);
            bodyDefinition.setMinChild(0);
            bodyDefinition.setMaxChild(-1);

            AssocDef choiceGroup = SchemaElementFactory.createAssocDef();
            bodyDefinition.addChild(choiceGroup);
            // The choice group occurs at most once and holds three alternatives: string text,
            // byte-array data and form data.
            choiceGroup.setMinOccurs(0);
            choiceGroup.setMaxOccurs(1);

            AssocDef text = createLeafAssodDef();
            text.setName(TEXT_NODE_NAME);
            // default to type string for the body text
            text.setID("#" + NativeTypes.STRING.getInstance().getName());
            // Only the text alternative has a default occurrence of 1.
            text.setDefaultOccurs(1);
            choiceGroup.addChild(text);

            AssocDef bytes = createLeafAssodDef();
            bytes.setName(DATA_NODE_NAME);
            // set the type to byte[]
            bytes.setID("#" + NativeTypes.BYTE_ARRAY.getInstance().getName());
            choiceGroup.addChild(bytes);

            choiceGroup.addChild(WebFormUrlEncodedFixedSchemaSource.createFormDataAssocDef());
            schema.getDefinitions().addChild(bodyDefinition);
        }

        private AssocDef createLeafAssodDef() {
            AssocDef bodyAD = SchemaElementFactory.createAssocDef();
            bodyAD.setNoEmptyNames(true);
            bodyAD.setNameFixed(true);
            bodyAD.setIDFixed(true);
            return bodyAD;
        }

        private void createRootDefinition(ParameterizedURL url) {

            Definition rootDefinition = SchemaElementFactory.createDefinition();
            rootDefinition.setID(url.getName());
            rootDefinition.setName(url.getName());
            rootDefinition.setNameFixed(true);
            // set up min and max children for this definition
            rootDefinition.setMinChild(getMinChildren(url));
            rootDefinition.setMaxChild(getMaxChildren(url));

            // Gives each entry its own group number in order: path parameters, then query
            // parameters, then the body. Example: two path parameters and one query parameter take
            // groups 0, 1 and 2, and the body takes 3.
            int childIndex = 0;
            for (PathSegment path : url.getPathSegments()) {
                if (path.isParameterized()) {
                    AssocDef pathDef = SchemaElementFactory.createAssocDef();
                    pathDef.setName(path.getParameterName());
                    pathDef.setNoEmptyNames(true);
                    pathDef.setNameFixed(true);
                    // Literal path segments add no entry and take no group number.
                    pathDef.setGroup(childIndex++);
                    pathDef.setID("#" + path.getType().getName());
                    pathDef.setIDFixed(true);
                    // all path parameters are required.
                    pathDef.setMinOccurs(1);
                    pathDef.setMaxOccurs(1);
                    rootDefinition.addChild(pathDef);
                }
            }

            for (QuerySegment query : url.getQuerySegments()) {
                if (query.isParameterized()) {
                    AssocDef queryDef = SchemaElementFactory.createAssocDef();
                    queryDef.setName(query.getParameterName());
                    queryDef.setNoEmptyNames(true);
                    queryDef.setNameFixed(true);
                    queryDef.setGroup(childIndex++);
                    queryDef.setID("#" + query.getType().getName());
                    queryDef.setIDFixed(true);
                    // Copies the segment's default value, which is "" for segments built without
                    // one.
                    queryDef.setValue(query.getDefaultValue());
                    // Optional query parameters may be omitted, which matches toPublishValue
                    // returning null for blank optional values.
                    if (query.isRequired()) {
                        queryDef.setMinOccurs(1);
                    } else {
                        queryDef.setMinOccurs(0);
                    }
                    queryDef.setMaxOccurs(1);
                    rootDefinition.addChild(queryDef);
                }
            }

            // there is always only one body
            AssocDef bodyDef = SchemaElementFactory.createAssocDef();
            bodyDef.setName(BODY_FIELD_NAME);
            bodyDef.setNoEmptyNames(true);
            bodyDef.setNameFixed(true);
            bodyDef.setGroup(childIndex++);
            bodyDef.setID(getBodyId(url));
            bodyDef.setIDFixed(true);
            bodyDef.setDefaultOccurs(1);
            // The body may be absent, which is why getMinChildren does not count it.
            bodyDef.setMinOccurs(0);

            rootDefinition.addChild(bodyDef);

            schema.getDefinitions().addChild(rootDefinition);

        }

        private String getBodyId(ParameterizedURL url) {
            // Example: a URL named "getOrders" gives "getOrders_body", used both as the body
            // definition's ID and as the root definition's body entry ID.
            return url.getName() + "_body";
        }

        /**
         * Counts every parameterized path and query segment, plus one for the body. These are the
         * same entries createRootDefinition adds, so the bound matches its child count.
         */
        private int getMaxChildren(ParameterizedURL url) {
            int max = 0;
            for (PathSegment segment : url.getPathSegments()) {
                if (segment.isParameterized()) {
                    max++;
                }
            }

            for (QuerySegment segment : url.getQuerySegments()) {
                if (segment.isParameterized()) {
                    max++;
                }
            }

            // allow for the body node.
            max++;

            return max;

        }

        /**
         * Counts only the entries that must appear. Example: two path parameters plus one required
         * and one optional query parameter give a minimum of 3 and a maximum of 5.
         */
        private int getMinChildren(ParameterizedURL url) {
            int min = 0;
            for (PathSegment segment : url.getPathSegments()) {
                if (segment.isParameterized()) {
                    // all path segments are required
                    min++;
                }
            }

            for (QuerySegment segment : url.getQuerySegments()) {
                if (segment.isParameterized() && segment.isRequired()) {
                    min++;
                }
            }

            return min;
        }

        private void addScalars() {
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#ByteArray", "#ByteArray"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#String", "#String"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Byte", "#Byte"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Short", "#Short"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Integer", "#Integer"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Long", "#Long"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Float", "#Float"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Date-Time", "#Date-Time"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Boolean", "#Boolean"));
            schema.getScalars().addChild(SchemaElementFactory.createScalar("#Double", "#Double"));

        }

    }

    @Override
    public boolean pushOnPerformanceTest() {
        return true;
    }

}
