/*
 * Walks a parsed RAML API and reports its parts to a visitor. All top-level types are visited
 * first. Resources are then visited depth-first: each resource, then for each of its methods the
 * request body types, then each response followed by that response's body types.
 */
package com.talnoro.http.rest.raml;

import java.util.List;

import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.bodies.Response;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;

public class RamlWalker {

	public interface RamlApiVisitor {
		void visit(Resource resource);
		void visit(Method method);
		void visit(TypeDeclaration contentType);
		void visit(Response response);
	}

	public static void walk(Api model, RamlApiVisitor visitor) {
		//traverse Types
		for (final TypeDeclaration contentType : model.types()) {
			visitor.visit(contentType);
		}

		walkResources(visitor, model.resources());
	}

	private static void walkResources(RamlApiVisitor visitor, final List<Resource> resources) {
		for (final Resource resource : resources) {
			visitor.visit(resource);
			for (final Method method : resource.methods()) {
				visitor.visit(method);

				//body types
				for (final TypeDeclaration contentType : method.body()) {
					visitor.visit(contentType);
				}
				//traverse responses
				for (final Response response : method.responses()) {
					visitor.visit(response);

					for (final TypeDeclaration contentType : response.body()) {
						visitor.visit(contentType);
					}
				}
			}

			//walk resources
			walkResources(visitor, resource.resources());
		}
	}


}
