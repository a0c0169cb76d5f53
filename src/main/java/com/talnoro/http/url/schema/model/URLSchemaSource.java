/*
 * Turns a URLSchemaModel, restored from the source config, into a schema. The constructor restores
 * the model, derives a file URI from the source ID, and uses the model's schema name as the
 * display name. Each refreshSchema call uses the inner SchemaCreator to build a new schema. That
 * schema holds ten scalar types and, for each parameterized URL, a root, a definition with one
 * child per parameter and body, and an optional body definition.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.config.Config;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.type.byteArray.ByteArrayType;
import com.talnoro.type.stringType.StringType;
import com.talnoro.utils.GeneralUtils;

public class URLSchemaSource extends AbstractSchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("URL");

	/**
	 * Restored once in the constructor and never replaced; getUrlSchemaModel hands out this same
	 * instance, and refreshSchema reads whatever it holds at call time.
	 */
	private final URLSchemaModel urlSchemaModel;

	public URLSchemaSource(Config config) {
		super(config);
		
		urlSchemaModel = new URLSchemaModel();
		urlSchemaModel.restoreState(config);
		
		// The URI is derived from the source ID, not from any URL in the model.
		setURI("file://" + GeneralUtils.processURIString(getID()));
		
		String schemaName = urlSchemaModel.getSchemaName();
		setDisplayName(schemaName);
	}

	public URLSchemaModel getUrlSchemaModel() {
		return this.urlSchemaModel;
	}
	
	@Override
	public SchemaType getType() {
		return SCHEMA_TYPE;
	}

	@Override
	protected Schema refreshSchema(SchemaWarningHandler warningHandler) throws Exception {
		// A new creator on each refresh, so every call builds the schema from scratch from the
		// model's current URLs.
		SchemaCreator creator = new SchemaCreator();
		creator.buildSchemaFromModel(urlSchemaModel);
		return creator.getSchema();
	}
	
	/**
	 * Builds a single Schema into its schema field. buildSchemaFromModel must run before
	 * getSchema, which returns null until then. As an inner class it takes the schema name from
	 * the outer getID().
	 */
	private class SchemaCreator {
		
		private Schema schema;
		
		public SchemaCreator() {
		}
		
		public Schema getSchema() {
			return this.schema;
		}
		
		public void buildSchemaFromModel(URLSchemaModel model) {
			this.schema = SchemaElementFactory.createSchema();
			this.schema.setName(getID());
			addScalars();
			
			// For each URL, the root, the root definition and the body definition are linked by
			// name: the root definition's ID is url.getName(), and the body definition's ID
			// url.getName()+"_body" matches the body child's ID in the root definition.
			for(ParameterizedURL url : model.getURLs()) {
				createRoot(url);
				createRootDefinition(url);
				
				if (url.hasBody()) {
					createBodyDefinition(url);
				}
			}
		}
		
		private void createRoot(ParameterizedURL url) {
			Root root = SchemaElementFactory.createRoot(url.getName());
			root.setName(null);
			SchemaProperty resourceProp = new SchemaProperty();
			resourceProp.setName("resource");
			// The full parameterized URL text is carried on the root as its "resource" property.
			resourceProp.setValue(ParameterizedURL.getAsString(url));
			root.getProperties().put("resource", resourceProp);
			
			// Only form data bodies get a Content-Type property, set to the URL-encoded form media
			// type; text and byte array bodies get none.
			if (url.hasBody() && "Form Data".equals(url.getBodyType())) {
				SchemaProperty contentType = new SchemaProperty();
				contentType.setName("Content-Type");
				contentType.setValue("application/x-www-form-urlencoded");
				root.getProperties().put("Content-Type", contentType);
			}
			
			schema.getRootsChild().addChild(root);
		}
		
		private void createBodyDefinition(ParameterizedURL url) {
			Definition bodyDefinition = SchemaElementFactory.createDefinition();
			bodyDefinition.setID(url.getName() + "_body");
			bodyDefinition.setName("body");
			bodyDefinition.setNameFixed(true);
			String bodyType = url.getBodyType();
			
			// Text and byte array bodies hold exactly one fixed, required child: "data" of the
			// byte array type, or "text" of the string type.
			if ("Byte Array".equals(bodyType) || "Text".equals(bodyType)) {
				bodyDefinition.setMinChild(1);
				bodyDefinition.setMaxChild(1);
				AssocDef bodyAD = SchemaElementFactory.createAssocDef(null);
				bodyAD.setNoEmptyNames(true);
				bodyAD.setNameFixed(true);
				bodyAD.setIDFixed(true);
				bodyAD.setMinOccurs(1);
				bodyAD.setMaxOccurs(1);
				
				if ("Byte Array".equals(bodyType)) {
					bodyAD.setName("data");
					bodyAD.setID("#" + ByteArrayType.getInstance().getName());
				} else {
					bodyAD.setName("text");
					bodyAD.setID("#" + StringType.getInstance().getName());
				}
				
				bodyDefinition.addChild(bodyAD);
			} else if ("Form Data".equals(bodyType)) {
				bodyDefinition.setMinChild(0);
				bodyDefinition.setMaxChild(-1);
				AssocDef bodyAD = SchemaElementFactory.createAssocDef(null);
				bodyAD.setNoEmptyNames(true);
				bodyAD.setNameFixed(false);
				bodyAD.setIDFixed(true);
				bodyAD.setMinOccurs(0);
				bodyAD.setMaxOccurs(-1);
				bodyAD.setDefaultOccurs(1);
				bodyAD.setName("param");
				bodyAD.setValue("value");
				bodyAD.setID("#" + StringType.getInstance().getName());
				
				bodyDefinition.addChild(bodyAD);
			} else {
				//no specified body type so just put the remainder in as a string
				bodyDefinition.setMinChild(0);
				bodyDefinition.setMaxChild(-1);
				AssocDef bodyAD = SchemaElementFactory.createAssocDef(null);
				bodyAD.setNoEmptyNames(true);
				bodyAD.setNameFixed(false);
				bodyAD.setIDFixed(true);
				bodyAD.setMinOccurs(0);
				bodyAD.setMaxOccurs(-1);
				bodyAD.setName(null);
				bodyAD.setID("#String");
				bodyDefinition.addChild(bodyAD);
			}
			
			schema.getDefinitionsChild().addChild(bodyDefinition);
		}
		
		private void createRootDefinition(ParameterizedURL url) {
			Definition rootDefinition = SchemaElementFactory.createDefinition();
			rootDefinition.setID(url.getName());
			rootDefinition.setName(url.getName());
			rootDefinition.setNameFixed(true);
			rootDefinition.setMinChild(getMinChildren(url));
			rootDefinition.setMaxChild(getMaxChildren(url));
			// childIndex gives each child its own group number in order: path parameters first,
			// then query parameters, then the body. Example: two path parameters, one query
			// parameter and a body get groups 0, 1, 2 and 3.
			int childIndex = 0;
			for (PathSegment path : url.getPathSegments()) {
				if (path.isParameterized()) {					
					AssocDef pathDef = SchemaElementFactory.createAssocDef(null);
					pathDef.setName(path.getParameterName());
					pathDef.setNoEmptyNames(true);
					pathDef.setNameFixed(true);
					pathDef.setGroup(childIndex);
					// The type ID is "#" plus the segment type's name, the same "#Name" form as
					// the scalars added by addScalars.
					pathDef.setID("#" + path.getType().getName());
					pathDef.setIDFixed(true);
					pathDef.setMinOccurs(1);
					pathDef.setMaxOccurs(1);
					rootDefinition.addChild(pathDef);
					childIndex++;
				}
			}
			
			for (QuerySegment query : url.getQuerySegments()) {
				if (query.isParameterized()) {
					AssocDef queryDef = SchemaElementFactory.createAssocDef(null);
					queryDef.setName(query.getParameterName());
					queryDef.setNoEmptyNames(true);
					queryDef.setNameFixed(true);
					queryDef.setGroup(childIndex);
					queryDef.setID("#" + query.getType().getName());
					queryDef.setIDFixed(true);

					// Only query parameters can be optional; path parameters and the body are
					// always required exactly once.
					if (query.isRequired()) {
						queryDef.setMinOccurs(1);
					} else {
						queryDef.setMinOccurs(0);
					}
					
					queryDef.setMaxOccurs(1);
					rootDefinition.addChild(queryDef);
					childIndex++;
				}
			}
			
			if (url.hasBody()) {
				AssocDef bodyDef = SchemaElementFactory.createAssocDef(null);
				bodyDef.setName("body");
				bodyDef.setNoEmptyNames(true);
				bodyDef.setNameFixed(true);
				bodyDef.setGroup(childIndex);
				// Points to the separate definition built by createBodyDefinition through the
				// shared "<name>_body" ID.
				bodyDef.setID(url.getName() + "_body");
				bodyDef.setIDFixed(true);
				bodyDef.setMinOccurs(1);
				bodyDef.setMaxOccurs(1);
				
				rootDefinition.addChild(bodyDef);
				childIndex++;
			}
			
			schema.getDefinitionsChild().addChild(rootDefinition);
		}
		
		/**
		 * Counts the same children that createRootDefinition adds: every parameterized path and
		 * query segment, plus one for a body. Example: path /users/{id}, query page={p}&q={q} with
		 * q optional, and a body give 4.
		 */
		private int getMaxChildren(ParameterizedURL url) {
			int count = 0;
			for (PathSegment segment : url.getPathSegments()) {
				if (segment.isParameterized()) {
					count++;
				}
			}

			for (QuerySegment segment : url.getQuerySegments()) {
				if (segment.isParameterized()) {
					count++;
				}
			}
			
			if (url.hasBody()) {
				count++;
			}
			
			return count;
		}
		
		/**
		 * Like getMaxChildren, but it counts only required query parameters. For the same example,
		 * the optional q is left out, giving 3.
		 */
		private int getMinChildren(ParameterizedURL url) {
			int count = 0;
			for (PathSegment segment : url.getPathSegments()) {
				if (segment.isParameterized()) {
					count++;
				}
			}

			for (QuerySegment segment : url.getQuerySegments()) {
				if (segment.isParameterized() && segment.isRequired()) {
					count++;
				}
			}
			
			if (url.hasBody()) {
				count++;
			}
			
			return count;
		}
		
		/**
		 * Registers ten scalar types whose IDs double as their names; child type IDs of the form
		 * "#" plus a type name refer to these.
		 */
		private void addScalars() {
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#ByteArray", "#ByteArray"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#String", "#String"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Byte", "#Byte"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Short", "#Short"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Integer", "#Integer"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Long", "#Long"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Float", "#Float"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Date-Time", "#Date-Time"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Boolean", "#Boolean"));
			schema.getScalarsChild().addChild(SchemaElementFactory.createScalar("#Double", "#Double"));
		}
	}
}
