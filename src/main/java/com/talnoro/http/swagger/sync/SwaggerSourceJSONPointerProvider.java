package com.talnoro.http.swagger.sync;

import com.fasterxml.jackson.core.JsonPointer;
import com.talnoro.json.schema.JSONSchemaUtils;
import com.talnoro.utils.http.HTTPMethod;

import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.Parameter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Note this provider exists for the purpose of dealing with the Absolute vs relative URI issue.
 * If there is a relative URI then the Swagger json pointers (for resolution) will be linked against the whole file
 * but once resolved the '$ref' will be resolved relative to where the file is. so the only way to tackle this
 * is to generate map of dereferenced swagger elements to the pointers resolved from the original file.
 *
 * It would be NICE if the deref had a flag for these we could add to the elements to free up memory by removing the maps once
 * we do not need them any more since we create them per operation it is really only important for the swagger to go out of scope for this to
 * be as good as any other solution. Not that this is a critical MEMORY LEAK. but may be in very large swaggers with decent hardware.
 * may become so over time even more.
 */
public class SwaggerSourceJSONPointerProvider {

	// Keyed by identity: a model's hash code changes once swagger-models fills its lazy fields.
	private final Map<Operation,JsonPointer> operationSchemas = new IdentityHashMap<>();
	private final Map<Response,JsonPointer> responseSchemas = new IdentityHashMap<>();

	public SwaggerSourceJSONPointerProvider(Swagger swaggerDef) {
		buildSchemaMaps(swaggerDef);
	}

	private void buildSchemaMaps(Swagger swaggerDef) {
		// Pointers are built against the unresolved file layout, e.g.
		// /paths/~1pets/post/parameters/0/schema for a body at index 0 under "/pets".
		JsonPointer rootPointer = JsonPointer.compile("/paths"); //$NON-NLS-1$

		Map<String, Path> paths = swaggerDef.getPaths();
		if ( paths == null ) {
			return;
		}
		for ( Map.Entry<String, Path> pathEntry : paths
				.entrySet() ) {
			String uri = pathEntry.getKey();
			JsonPointer pathPointer = JSONSchemaUtils.pointer(rootPointer, uri);
			io.swagger.models.Path pathObject = pathEntry.getValue();
			// A path-level body parameter is used only for operations that declare no body of
			// their own.
			Parameter globalBody = findBody( pathObject.getParameters() );
			for (Map.Entry<HTTPMethod, io.swagger.models.Operation> operationMapEntry : SwaggerSyncUtils.getOperationMap( pathObject ).entrySet() ){
				HTTPMethod httpMethod = operationMapEntry.getKey();
				Operation op = operationMapEntry.getValue();
				List<Parameter> params = op.getParameters();
				Parameter body = findBody(params);
				// The method is lower-cased to match the swagger key, e.g. POST becomes "post".
				JsonPointer opPointer = JSONSchemaUtils.pointer(pathPointer, httpMethod.name().toLowerCase());
				if ( body != null ) {
					JsonPointer schema = JSONSchemaUtils.pointer(opPointer,"parameters"); //$NON-NLS-1$
					// The index must come from the same list that findBody searched, or the
					// pointer targets the wrong parameter.
					schema = JSONSchemaUtils.pointer(schema, Integer.toString(params.indexOf(body)));
					schema = JSONSchemaUtils.pointer(schema, "schema"); //$NON-NLS-1$
					operationSchemas.put(op, schema);
				} else if ( globalBody != null ) { //backtrack to global and inherit ...
					JsonPointer schema = JSONSchemaUtils.pointer(pathPointer,"parameters"); //$NON-NLS-1$
					schema = JSONSchemaUtils.pointer(schema, Integer.toString(pathObject.getParameters().indexOf(globalBody)));
					schema = JSONSchemaUtils.pointer(schema, "schema"); //$NON-NLS-1$
					operationSchemas.put(op, schema);
				}
				Map<String, Response> responses = op.getResponses();
				if ( responses != null ) {
					for ( Map.Entry<String, Response> rEntry : responses.entrySet() ) {
						Response r = rEntry.getValue();
						// Only responses with a schema get a pointer; others return null from
						// getResponseSchema.
						if ( r.getSchema() != null ) {
							JsonPointer opResponseSchema = JSONSchemaUtils.pointer(opPointer, "responses");
							opResponseSchema = JSONSchemaUtils.pointer(opResponseSchema, rEntry.getKey());
							opResponseSchema = JSONSchemaUtils.pointer(opResponseSchema, "schema");
							// Keys are model objects, so later lookups must use the same Operation
							// or Response instances as this swagger.
							responseSchemas.put(r,opResponseSchema);
						}
					}
				}
			}
		}
	}
	/**
	 * Returns the first parameter located "in" body; null when the list is null or holds none.
	 */
	private Parameter findBody( List<Parameter> params ) {
		if( params != null ) {
			for ( Parameter p : params ) {
				if ( "body".equals(p.getIn()) ) {
					return p;
				}
			}
		}
		return null;
	}
	/**
	 * @param op
	 * @return null if not found.
	 */
	public JsonPointer getOperationSchema(Operation op) {
		return operationSchemas.get(op);
	}

	/**
	 * @param res
	 * @return null if not found
	 */
	public JsonPointer getResponseSchema(Response res) {
		return responseSchemas.get(res);
	}
}
