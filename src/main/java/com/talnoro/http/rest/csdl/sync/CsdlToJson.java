/*
 * Writes a JSON Schema description of an OData entity data model to a file and loads it back as a
 * JSONContext. getJsonContext creates a temporary file and calls translateEntityDM, which walks
 * each schema's entity types and actions. Each property type is dispatched through translateType
 * to the primitive, enum, structured or fallback writer. All output goes through the PrintWriter's
 * append, and the shared indent counter keeps the layout consistent: each openBraces or
 * openBrackets must be matched by its close call, and nlComma writes separators at the current
 * depth. Lists use a commaFlag so that a comma comes before every item except the first.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.json.schema.JSONContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.EdmAction;
import org.apache.olingo.commons.api.edm.EdmComplexType;
import org.apache.olingo.commons.api.edm.EdmElement;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmEnumType;
import org.apache.olingo.commons.api.edm.EdmParameter;
import org.apache.olingo.commons.api.edm.EdmPrimitiveType;
import org.apache.olingo.commons.api.edm.EdmSchema;
import org.apache.olingo.commons.api.edm.EdmStructuredType;
import org.apache.olingo.commons.api.edm.EdmType;
import org.apache.olingo.commons.api.edm.constants.EdmTypeKind;
import org.apache.olingo.commons.core.edm.primitivetype.AbstractGeospatialType;
import org.apache.olingo.commons.core.edm.primitivetype.EdmBinary;
import org.apache.olingo.commons.core.edm.primitivetype.EdmBoolean;
import org.apache.olingo.commons.core.edm.primitivetype.EdmByte;
import org.apache.olingo.commons.core.edm.primitivetype.EdmDateTimeOffset;
import org.apache.olingo.commons.core.edm.primitivetype.EdmDecimal;
import org.apache.olingo.commons.core.edm.primitivetype.EdmDouble;
import org.apache.olingo.commons.core.edm.primitivetype.EdmDuration;
import org.apache.olingo.commons.core.edm.primitivetype.EdmGuid;
import org.apache.olingo.commons.core.edm.primitivetype.EdmInt16;
import org.apache.olingo.commons.core.edm.primitivetype.EdmInt32;
import org.apache.olingo.commons.core.edm.primitivetype.EdmInt64;
import org.apache.olingo.commons.core.edm.primitivetype.EdmSByte;
import org.apache.olingo.commons.core.edm.primitivetype.EdmSingle;
import org.apache.olingo.commons.core.edm.primitivetype.EdmString;
import org.apache.olingo.commons.core.edm.primitivetype.EdmTimeOfDay;

public class CsdlToJson extends PrintWriter {

	/**
	 * Current nesting depth, which is the number of tabs written after each line break; the open
	 * helpers raise it and the close helpers lower it.
	 */
	private int 	indent = 0;

	/**
	 * Prefix for the key of the collection schema written beside each entity, e.g. entity Person
	 * also yields "Set Of Person".
	 */
	public final static String CSDL_COLLECTION = "Set Of ";
	/**
	 * Suffix for each action's parameter schema key, e.g. action Reset yields "Reset Parameters".
	 */
	public final static String CSDL_PARAMETERS = " Parameters";
	public final static String CSDL_ROOT = "CsdlRoot";
	
	private final static String NL = "\r\n";
	private final static String COLON = ": ";
	private final static char INDENT = '\t';
	private final static char OPEN_BRACE = '{';
	private final static char CLOSE_BRACE = '}';
	private final static char OPEN_BRACKET = '[';
	private final static char CLOSE_BRACKET = ']';
	private final static char COMMA = ',';
	private final static char QUOTE = '"';
	private final static String BOOLEAN = "boolean";
	private final static String INTEGER = "integer";
	private final static String STRING = "string";
	private final static String NUMBER = "number";
	private final static String ENUM = "enum";
	private final static String OBJECT = "object";
	private final static String TYPE = "type";
	private final static String ARRAY = "array";
	private final static String PROPERTIES = "properties";
	private final static String VALUE = "value";
	private final static String ITEMS = "items";
	private final static String REQUIRED = "required";
	private final static String COORDINATES = "coordinates";
	private final static String CRS = "crs";
	private final static String HREF = "href";
	private final static String NAME = "name";
	private final static String ODATA_context = "context";
	private final static String ODATA_metadataEtag = "metadataEtag";
	private final static String ODATA_type = "type";
	private final static String ODATA_count = "count";
	private final static String ODATA_nextLink = "nextLink";
	private final static String ODATA_deltaLink = "deltaLink";
	private final static String ODATA_id = "id";
	private final static String ODATA_readLink = "readLink";
	private final static String ODATA_editLink = "editLink";
	private final static String ODATA_etag = "etag";
	private final static String ODATA_navigationLink = "navigationLink";
	private final static String ODATA_associationLink = "associationLink";
	private final static String ODATA_mediaEditLink = "mediaEditLink";
	private final static String ODATA_mediaReadLink = "mediaReadLink";
	private final static String ODATA_mediaEtag = "mediaEtag";
	private final static String ODATA_mediaContentType = "mediaContentType";
	private final static String[] ODATA_ANNOTATIONS = {ODATA_context, ODATA_metadataEtag, ODATA_type, ODATA_count, ODATA_nextLink, ODATA_deltaLink, 
		ODATA_id, ODATA_readLink, ODATA_editLink, ODATA_etag, ODATA_navigationLink, ODATA_associationLink, ODATA_mediaEditLink, 
		ODATA_mediaReadLink, ODATA_mediaEtag, ODATA_mediaContentType}; 	

	public CsdlToJson(final File file) throws FileNotFoundException {
		super(file);
	}

	/**
	 * Writes the brace and a line break, then indents the next line one level deeper; at depth 0
	 * this writes "{", CRLF and one tab, and leaves indent at 1.
	 */
	private void openBraces() {
		append(OPEN_BRACE);
		append(NL);
		indent++;
		for ( int i = 0; i < indent; i++ ) {
			append(INDENT);
		}
	}

	/**
	 * Mirror of openBraces: the line break and indentation come before the brace, so the closing
	 * brace lines up with the line that opened it.
	 */
	private void closeBraces() {
		append(NL);
		indent--;
		for ( int i = 0; i < indent; i++ ) {
			append(INDENT);
		}
		append(CLOSE_BRACE);
	}

	private void openBrackets() {
		append(OPEN_BRACKET);
		append(NL);
		indent++;
		for ( int i = 0; i < indent; i++ ) {
			append(INDENT);
		}
	}

	private void closeBrackets() {
		append(NL);
		indent--;
		for ( int i = 0; i < indent; i++ ) {
			append(INDENT);
		}
		append(CLOSE_BRACKET);
	}

	/**
	 * Separates two members at the same depth; unlike the open helpers it leaves indent unchanged.
	 */
	private void nlComma() {
		append(COMMA);
		append(NL);
		for ( int i = 0; i < indent; i++ ) {
			append(INDENT);
		}
	}

	/**
	 * Puts double quotes around the text exactly as given, with no change to its characters.
	 */
	private String QUOTED(String against) {
		return QUOTE + against + QUOTE;
	}

	/**
	 * Maps an Edm primitive to a JSON Schema type name. The checks run in order: the named classes
	 * are tested first, then any remaining type compatible with EdmString becomes string before
	 * the geospatial test, and anything unmatched also becomes string.
	 */
	private String jsonTypeName(EdmPrimitiveType primitive) {
		
		if ( primitive instanceof EdmBoolean ) {
			return BOOLEAN;
		}
		else if ( primitive instanceof EdmDouble || primitive instanceof EdmSingle || primitive instanceof EdmDecimal ) {
			return NUMBER;
		}
		else if ( primitive instanceof EdmInt16 || primitive instanceof EdmInt32 || primitive instanceof EdmInt64 ||
			primitive instanceof EdmSByte || primitive instanceof EdmByte	) {
			return INTEGER;
		}
		else if ( primitive instanceof EdmString || primitive instanceof EdmBinary ||
				  primitive instanceof EdmGuid || primitive instanceof EdmTimeOfDay ||
				  primitive instanceof EdmDateTimeOffset || primitive instanceof EdmDuration ) {
			return STRING;
		}
		else if ( primitive.isCompatible(EdmString.getInstance()) ) {
			return STRING;		
		}	
		else if ( primitive instanceof AbstractGeospatialType<?> ) {
			return OBJECT;
		}
		else {
			return STRING;
		}	
	}
	
	/**
	 * Writes a one-member object across three lines, e.g. {"type": "string"} for EdmString.
	 */
	private void translateEdmSimpleType(EdmPrimitiveType primitive ) {
		
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(jsonTypeName(primitive)));
		closeBraces();
	}

	/**
	 * Writes an object schema with a string "type", with "coordinates" as an array of numbers
	 * (EdmDecimal maps to number), and with "crs" holding nested objects whose innermost
	 * properties href, type and name are strings. The seven opens are balanced by one close after
	 * coordinates and six at the end, so indent returns to its starting value.
	 */
	private void translateAbstractGeospatialType(AbstractGeospatialType<?> geo) {
		
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(jsonTypeName(geo)));
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON);
		translateEdmSimpleType(EdmString.getInstance());
		nlComma();
		append(QUOTED(COORDINATES) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(ARRAY));
		nlComma();
		append(QUOTED(ITEMS) + COLON);
		translateEdmSimpleType(EdmDecimal.getInstance());
		// Ends the coordinates object before crs starts.
		closeBraces();
		nlComma();
		append(QUOTED(CRS) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(OBJECT));
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON);
		translateEdmSimpleType(EdmString.getInstance());
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(OBJECT));
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		append(QUOTED(HREF) + COLON);
		translateEdmSimpleType(EdmString.getInstance());
		nlComma();
		append(QUOTED(TYPE) + COLON);
		translateEdmSimpleType(EdmString.getInstance());
		nlComma();
		append(QUOTED(NAME) + COLON);
		translateEdmSimpleType(EdmString.getInstance());
		// Closes, innermost first: the href/type/name properties, the inner object, the crs
		// properties, crs itself, the outer properties and the geospatial object.
		closeBraces();
		closeBraces();
		closeBraces();
		closeBraces();
		closeBraces();
		closeBraces();
	}

	private void translateEdmPrimitiveType(EdmPrimitiveType primitive ) {

		if ( primitive instanceof AbstractGeospatialType<?> ) {
			translateAbstractGeospatialType((AbstractGeospatialType)primitive);
		}
		else {
			translateEdmSimpleType(primitive);
		}
	}

	/**
	 * Any type kind without its own writer is described as a plain string; the argument is not
	 * inspected.
	 */
	private void translateOtherType(EdmType type) {
		
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(STRING));
		closeBraces();
	}

	private void translateStructuredType(EdmStructuredType structured) {
		
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(OBJECT));
		nlComma();
		translateRequired(structured);
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		translateStructuredTypeContent(structured);
		closeBraces();
		closeBraces();
	}

	/**
	 * Writes a string schema whose enum array lists the member names in the order getMemberNames
	 * returns them.
	 */
	private void translateEnumType(EdmEnumType enumery) {
		
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(STRING));
		nlComma();
		append(QUOTED(ENUM) + COLON);		
		openBrackets();
		boolean commaFlag = false;
		for(String enumise:enumery.getMemberNames()) {
			if ( commaFlag ) {
				nlComma();
			}
			commaFlag = true;
			append(QUOTED(enumise));
		}
		closeBrackets();
		closeBraces();
	}

	/**
	 * Dispatches on the type kind; each cast relies on that kind being implemented by the matching
	 * Edm interface.
	 */
	private void translateType(EdmType type) {
		
		switch(type.getKind()) {
			case PRIMITIVE:
				translateEdmPrimitiveType((EdmPrimitiveType)type);
				break;
			case ENUM:
				translateEnumType((EdmEnumType)type);
				break;
			case COMPLEX:
				translateStructuredType((EdmComplexType)type);
				break;
			case ENTITY:
				translateStructuredType((EdmEntityType)type);
				break;
			default:
				translateOtherType(type);
				break;
		}
	}

	/**
	 * Writes "name": followed by the property's schema; a collection property is wrapped as an
	 * array whose items hold the element type's schema.
	 */
	private void translateElement(EdmElement ele) {
		
		append(QUOTED(ele.getName()) + COLON);
		if ( ele.isCollection() ) {
			openBraces();
			append(QUOTED(TYPE) + COLON + QUOTED(ARRAY));
			nlComma();
			append(QUOTED(ITEMS) + COLON);
			translateType(ele.getType());
			closeBraces();
		}
		else {
			translateType(ele.getType());
		}
	}

	/**
	 * Every annotation, the last included, is followed by nlComma, so the caller must write at
	 * least one more member after this call.
	 */
	private void translateOdataAnnotations() {

		for (String annotation:ODATA_ANNOTATIONS) {
			append(QUOTED("@odata." + annotation) + COLON);
			translateEdmSimpleType(EdmString.getInstance());
			nlComma();
		}
	}
	
	/**
	 * Walks from the given type up its base-type chain and writes each property once; the done set
	 * keeps the first, most derived occurrence. Example: a derived type with [Name] on a base with
	 * [Id, Name] writes Name, then Id.
	 */
	private void translateStructuredTypeContent(EdmStructuredType structured) {
		
		boolean commaFlag = false;
		Set<String> done = new HashSet<String>();
		EdmStructuredType current = structured;
		
		while(current!=null) {
			List<String> propertyNames = current.getPropertyNames();
			for	(String property:propertyNames) {
				if ( !done.contains(property) ) {
					done.add(property);
					if ( commaFlag ) {
						nlComma();
					}
					commaFlag = true;
					translateElement(current.getProperty(property));
				}
			}
			current = current.getBaseType();
		}
	}

	/**
	 * Lists every property name along the base-type chain, deduplicated the same way as
	 * translateStructuredTypeContent, without checking nullability.
	 */
	private void translateRequired(EdmStructuredType structured) {
		
		append(QUOTED(REQUIRED) + COLON);
		openBrackets();
		boolean commaFlag = false;
		Set<String> done = new HashSet<String>();
		EdmStructuredType current = structured;
		while(current!=null) {
			List<String> propertyNames = current.getPropertyNames();
			for	(String propertyName:propertyNames) {
				if ( !done.contains(propertyName) ) {
					done.add(propertyName);
					if ( commaFlag ) {
						nlComma();
					}
					commaFlag = true;
					append(QUOTED(propertyName));
				}
			}
			current = current.getBaseType();
		}
		closeBrackets();
	}
	
	/**
	 * Writes a required array holding a single name; used for the collection wrapper's "value"
	 * member.
	 */
	private void translateRequired(String propertyName) {
		
		append(QUOTED(REQUIRED) + COLON);
		openBrackets();
		append(QUOTED(propertyName));
		closeBrackets();
	}

	private void translateEntityType(EdmEntityType entity) {
		
		append(QUOTED(entity.getName()) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(OBJECT));
		nlComma();
		translateRequired(entity);
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		translateOdataAnnotations();
		translateStructuredTypeContent(entity);
		closeBraces();
		closeBraces();
		// Separator between the entity schema and its collection sibling; the caller adds the
		// comma before whatever follows.
		nlComma();
		// add collection of each entity...
		append(QUOTED(CSDL_COLLECTION + entity.getName()) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(OBJECT));
		nlComma();
		translateRequired(VALUE);
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		translateOdataAnnotations();
		append(QUOTED(VALUE) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(ARRAY));
		nlComma();
		append(QUOTED(ITEMS) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(OBJECT));
		nlComma();
		translateRequired(entity);
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		translateOdataAnnotations();
		translateStructuredTypeContent(entity);
		// Closes the item properties, the item object, the value array schema, the wrapper
		// properties and the wrapper object.
		closeBraces();
		closeBraces();
		closeBraces();
		closeBraces();
		closeBraces();
	}

	/**
	 * Writes "<action> Parameters" as an object schema. Its required array lists only non-nullable
	 * parameters, while its properties list every parameter with its type schema. For a bound
	 * action the first parameter is the binding parameter and both loops skip it; e.g. a bound
	 * action with (entity, count) yields only count.
	 */
	private void translateActionParameters(EdmAction action) {
		
		append(QUOTED(action.getName() + CSDL_PARAMETERS) + COLON);
		openBraces();
		append(QUOTED(TYPE) + COLON + QUOTED(OBJECT));
		nlComma();
		append(QUOTED(REQUIRED) + COLON);
		openBrackets();
		boolean commaFlag = false;
		boolean first = action.isBound();
		Set<String> done = new HashSet<String>();

		for(String parameterName:action.getParameterNames()) {
			if ( first ) {
				first = false;
				continue;
			}
			if ( !done.contains(parameterName) ) {
				done.add(parameterName);
				EdmParameter param = action.getParameter(parameterName);	
				if ( param != null ) {
					// Nullable parameters are left out here but still appear under properties.
					if ( !param.isNullable() ) {
						if ( commaFlag ) {
							nlComma();
						}
						commaFlag = true;
						append(QUOTED(parameterName));
					}
				}
			}
		}
		closeBrackets();
		nlComma();
		append(QUOTED(PROPERTIES) + COLON);
		openBraces();
		// Both flags are reset because the second pass goes through the parameter list again from
		// the start.
		commaFlag = false;
		first = action.isBound();
		
		for(String parameterName:action.getParameterNames()) {
			if ( first ) {
				first = false;
				continue;
			}
			EdmParameter param = action.getParameter(parameterName);	
			if ( param != null ) {
				if ( commaFlag ) {
					nlComma();
				}
				commaFlag = true;
				append(QUOTED(parameterName) + COLON);
				translateType(param.getType());
			}
		}
		closeBraces();
		closeBraces();
	}

	/**
	 * Wraps all definitions in {"CsdlRoot": {...}}. commaFlag is shared across all schemas, so
	 * entities and actions from different schemas form one comma-separated member list.
	 */
	private void translateEntityDM(Edm dm) {
		
		openBraces();
		append(QUOTED(CSDL_ROOT) + COLON);
		openBraces();
		boolean commaFlag = false;
		for(EdmSchema schema:dm.getSchemas()) {
			for(EdmEntityType entity:schema.getEntityTypes()) {
				if ( commaFlag ) {
					nlComma();
				}
				commaFlag = true;
				translateEntityType(entity);
			}
			// A null action list is treated as having no actions.
			if ( schema.getActions() != null ) {
				for(EdmAction action:schema.getActions()) {
					if ( commaFlag ) {
						nlComma();
					}
					commaFlag = true;
					translateActionParameters(action);
				}
			}
		}
		closeBraces();
		closeBraces();
		// Ends the file with a line break after the outer brace.
		append(NL);
	}

	/**
	 * Returns the loaded context, or null after printing the stack trace if writing or loading
	 * fails for any reason.
	 */
	public static JSONContext getJsonContext(Edm dm) {
		
		JSONContext context = null;
		File jsonSchemaFile = null;
		
		try {
			// The finally block deletes the file when this method returns, whether or not loading
			// succeeded; deleteOnExit is a second attempt when the JVM exits.
			jsonSchemaFile = File.createTempFile(CsdlToJson.class.getSimpleName(), ".schema.json");
			jsonSchemaFile.deleteOnExit();
            // The file's own URI string, which is later turned into a URI
            // through URL.
            String locationURIString = jsonSchemaFile.toURI().toString();
			CsdlToJson instance = new CsdlToJson(jsonSchemaFile);
			instance.translateEntityDM(dm);
			// Closing flushes the buffered writer, so the whole schema is on disk before the
			// file's URI is handed to JSONContext.
			instance.close();
			context = JSONContext.newContext(new URL(locationURIString).toURI());
			return context;
		}
		catch(Exception e) {
			e.printStackTrace();;
			return null;
		}
		finally {
			if ( jsonSchemaFile != null ) {
				jsonSchemaFile.delete();
			}
		}
	}
}
