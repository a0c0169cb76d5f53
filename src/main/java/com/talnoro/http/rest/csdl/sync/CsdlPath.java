/*
 * Builds the HTTP method and relative path descriptions for elements of an OData service model.
 * Each static factory takes an Olingo model element and returns a short list of CsdlPath objects,
 * one per HTTP method that applies. The elements are entity sets, singletons, navigation bindings
 * or properties, functions, actions, or the batch call. Every factory first assembles an ordered
 * list of CsdlPathParametersCollection groups with createCollection and addToCollection, then
 * hands it to a constructor that copies the groups into the new instance. Group order carries
 * meaning: getParameters reads the first group and getRemainingParameters the second. All setters
 * are private, so an instance changes after construction only when a function factory sets the
 * query flag on it.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.http.rest.csdl.sync.CsdlOperation.Kind;
import com.talnoro.utils.http.HTTPMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.olingo.commons.api.edm.EdmAction;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmFunction;
import org.apache.olingo.commons.api.edm.EdmNavigationProperty;
import org.apache.olingo.commons.api.edm.EdmNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.EdmSchema;
import org.apache.olingo.commons.api.edm.EdmSingleton;

/**
 * This is an internal class.
 */
final class CsdlPath {
	/**
	 * Upper-cased name of an HTTPMethod constant, such as the one built from HTTPMethod.GET.
	 */
	private String httpMethod;
	/**
	 * Set, singleton or navigation name, or an operation name with the key text from CsdlSyncUtils
	 * appended directly after it.
	 */
	private String relativPath;
	/**
	 * Operation kind the path was built for, for example NAVIGATION or BOUND_ACTION.
	 */
	private Kind kindUnderlyingOp;
	/**
	 * True only where a factory passes true: the GET root path, GET on collection-valued
	 * navigations, and functions that CsdlSyncUtils reports as returning a collection.
	 */
	private boolean isCollectionReturned;
	/**
	 * Set after construction by the function factories to the negation of
	 * CsdlSyncUtils.isEntityTypeReturned; it stays false for every other path.
	 */
	private boolean doNotAddAnythingToQuery;

	/**
	 * Ordered groups, one per path target; index 0 is read by getParameters and index 1 by
	 * getRemainingParameters. Only the constructors fill it, by copying the caller's list element
	 * by element, so later additions to that list do not reach this instance. The group objects
	 * themselves are still shared between paths built from the same list.
	 */
	private final List<CsdlPathParametersCollection> parametersByTarget = new ArrayList<>();

	/**
	 * Base constructor that every other constructor delegates to; a new path starts with no groups
	 * and both flags false.
	 */
	public CsdlPath(final String RelativPath, final String HttpMethod, final Kind KindUnderlyingOp) {
		setHttpMethod(HttpMethod);
		setRelativPath(RelativPath);
		setKindUnderlyingOp(KindUnderlyingOp);
		setCollectionReturned(false);
		setDoNotAddAnythingtoQuery(false);
	}

	/**
	 * Adds the collection flag to the base constructor; among the factories only getCRRootPaths
	 * calls it directly, which gives paths that have no groups at all.
	 */
	private CsdlPath(final String RelativPath, final String HttpMethod, final Kind KindUnderlyingOp,
			final boolean isCollection) {
		this(RelativPath, HttpMethod, KindUnderlyingOp);
		setCollectionReturned(isCollection);
	}

	/**
	 * Builds a path with the collection flag false and copies every given group in order; a null
	 * list makes addAll throw NullPointerException.
	 */
	public CsdlPath(final String RelativPath, final String HttpMethod, final Kind KindUnderlyingOp,
			final List<CsdlPathParametersCollection> parameters) {
		this(RelativPath, HttpMethod, KindUnderlyingOp, false);
		this.parametersByTarget.addAll(parameters);
	}

	/**
	 * Same as the previous constructor but with an explicit collection flag; used by collection
	 * GET navigations and by the function factories.
	 */
	public CsdlPath(final String RelativPath, final String HttpMethod, final Kind KindUnderlyingOp,
			final boolean isCollection, final List<CsdlPathParametersCollection> parameters) {
		this(RelativPath, HttpMethod, KindUnderlyingOp, isCollection);
		this.parametersByTarget.addAll(parameters);
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	private void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getRelativPath() {
		return relativPath;
	}

	private void setRelativPath(String relativPath) {
		this.relativPath = relativPath;
	}

	/**
	 * The first parameter collection of the path, or EMPTY if there is none.
	 */
	public CsdlPathParametersCollection getParameters() {
		// For single-group paths (keyed set access, singleton, imports, batch) this is the
		// end-of-path group; for navigation and bound-operation paths it is the key group of the
		// set or singleton.
		if (parametersByTarget.size() > 0) {
			return parametersByTarget.get(0);
		}

		return CsdlPathParametersCollection.EMPTY;
	}

	/**
	 * The second parameter collection of the path, or EMPTY if there is none.
	 */
	public CsdlPathParametersCollection getRemainingParameters() {
		// Only navigation and bound-operation paths have a second group, and it is always their
		// end-of-path group; every other factory makes this return EMPTY.
		if (parametersByTarget.size() > 1) {
			return parametersByTarget.get(1);
		}

		return CsdlPathParametersCollection.EMPTY;
	}

	/**
	 * Only the GET root path is flagged as returning a collection, and neither path carries any
	 * parameter groups.
	 */
	public static List<CsdlPath> getCRRootPaths(final String name) {
		// Both paths use the bare name as the relative path, so the name Orders yields GET Orders
		// and POST Orders, both of kind ENTITY_SET_ACTION.
		final List<CsdlPath> paths = new ArrayList<>();
		paths.add(new CsdlPath(name, HTTPMethod.GET.name().toUpperCase(), Kind.ENTITY_SET_ACTION, true));
		paths.add(new CsdlPath(name, HTTPMethod.POST.name().toUpperCase(), Kind.ENTITY_SET_ACTION, false));
		return paths;
	}

	/**
	 * paths for when the EntitySet target is queried by entity key.
	 */
	public static List<CsdlPath> getRUDPaths(final String name, final String accessKey, final EdmEntitySet set) {
		final List<CsdlPath> paths = new ArrayList<>();

		// The set's key parameters form the only group, aimed at the end of the path; its style is
		// chosen by CsdlOperation.isFunctionOrActionCall for ENTITY_TYPE_ACTION.
		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForEntityQuery(set);
		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, Kind.ENTITY_TYPE_ACTION, parameters);

		// accessKey is appended to name with nothing in between, so any delimiter the URL needs
		// must already be part of one of them. All three paths share the same group objects.
		paths.add(new CsdlPath(name + accessKey, HTTPMethod.PATCH.name().toUpperCase(), Kind.ENTITY_TYPE_ACTION,
				sequencedParameters));
		paths.add(new CsdlPath(name + accessKey, HTTPMethod.DELETE.name().toUpperCase(), Kind.ENTITY_TYPE_ACTION,
				sequencedParameters));

		// Retrieve Request
		paths.add(new CsdlPath(name + accessKey, HTTPMethod.GET.name().toUpperCase(), Kind.ENTITY_TYPE_ACTION,
				sequencedParameters));

		return paths;
	}

	/**
	 * Builds PATCH and GET paths on the singleton name. A singleton is addressed without a key, so
	 * its single end-of-path group holds no parameters.
	 */
	public static List<CsdlPath> getSingletonPaths(final String name) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parameters = Collections.emptyList();

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, Kind.SINGLETON_ACTION, parameters);

		// No POST or DELETE path is produced for a singleton.
		paths.add(
				new CsdlPath(name, HTTPMethod.PATCH.name().toUpperCase(), Kind.SINGLETON_ACTION, sequencedParameters));

		// Retrieve Request
		paths.add(new CsdlPath(name, HTTPMethod.GET.name().toUpperCase(), Kind.SINGLETON_ACTION, sequencedParameters));
		return paths;
	}

	/**
	 * The use case here is to generate paths that where navigation binding
	 * points to a specific set (therefore the entity parameters of the set needs
	 * to be prepended)
	 *
	 * <p>
	 * This also deals with navigation bindings that point to entitytypes (in the
	 * EntitySet)
	 */
	public static List<CsdlPath> getNavigationPaths(final EdmNavigationPropertyBinding binding, final EdmEntitySet set,
			final Collection<EdmSchema> globalSchemes) {
		final List<CsdlPath> paths = new ArrayList<>();

		// The set's key parameters come first because the navigation starts from one entity of
		// that set.
		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForEntityQuery(set);
		final List<CsdlPathOperationParameter> endOfQueryParameter = Collections.emptyList();

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		// Entity-Key Parameter (end of entitySet path)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parameters);
		// End of Path (navigation)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				endOfQueryParameter);

		// Keeps the raw binding path unless the composed case below finds a target type.
		String path = binding.getPath();

		// Handles a composed binding path whose target type can be resolved. That type's key group
		// is appended as a third group, after the end-of-path group. The path becomes the type
		// name, a slash and the result of EdmUtils.getNavigationPropType; a type named Order and a
		// result of Items give Order/Items. If no type is found, the path and the groups stay
		// unchanged.
		if (EdmUtils.isComposed(binding.getPath())) {
			final EdmEntityType type = EdmUtils.getTargetEntityType(binding, globalSchemes);
			if (type != null) {
				// We need to add an entity key
				final List<CsdlPathOperationParameter> parametersEntity = CsdlSyncUtils
						.getParametersForEntityTypeQuery(type);

				sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, type.getName(),
						CsdlPathParametersCollection.STYLE.ENTITY, parametersEntity);
				path = type.getName() + "/" + EdmUtils.getNavigationPropType(path);
			}
		}

		// A collection-valued binding yields GET flagged as a collection plus POST, and a
		// single-valued one yields only GET with the flag false.
		if (EdmUtils.isCollection(binding, set.getEntityType(), globalSchemes)) {
			paths.add(new CsdlPath(path, HTTPMethod.GET.name().toUpperCase(), Kind.NAVIGATION, true,
					sequencedParameters));
			paths.add(new CsdlPath(path, HTTPMethod.POST.name().toUpperCase(), Kind.NAVIGATION, sequencedParameters));
		} else {
			paths.add(new CsdlPath(path, HTTPMethod.GET.name().toUpperCase(), Kind.NAVIGATION, sequencedParameters));
		}

		return paths;
	}

	/**
	 * Paths for a navigation binding of a singleton. The singleton itself has no
	 * key parameters; a composed binding path is prefixed with its target entity
	 * type, whose key parameters are added.
	 */
	public static List<CsdlPath> getNavigationPaths(final EdmNavigationPropertyBinding binding,
			final EdmSingleton set, final Collection<EdmSchema> globalSchemes) {
		final List<CsdlPath> paths = new ArrayList<>();

		// An empty key group is still added first, so singleton navigation paths keep the same
		// group order as the entity-set overload, with the end-of-path group second.
		final List<CsdlPathOperationParameter> parameters = Collections.emptyList();
		final List<CsdlPathOperationParameter> endOfQueryParameter = Collections.emptyList();

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		// Entity-Key Parameter (end of entitySet path)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parameters);
		// End of Path (navigation)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				endOfQueryParameter);

		String path = binding.getPath();

		if (EdmUtils.isComposed(binding.getPath())) {
			final EdmEntityType type = EdmUtils.getTargetEntityType(binding, globalSchemes);
			if (type != null) {
				// We need to add an entity key
				final List<CsdlPathOperationParameter> parametersEntity = CsdlSyncUtils
						.getParametersForEntityTypeQuery(type);

				sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, type.getName(),
						CsdlPathParametersCollection.STYLE.ENTITY, parametersEntity);
				path = type.getName() + "/" + EdmUtils.getNavigationPropType(path);
			}
		}

		// The collection test uses the singleton's entity type; otherwise the outcome matches the
		// entity-set overload.
		if (EdmUtils.isCollection(binding, set.getEntityType(), globalSchemes)) {
			paths.add(new CsdlPath(path, HTTPMethod.GET.name().toUpperCase(), Kind.NAVIGATION, true,
					sequencedParameters));
			paths.add(new CsdlPath(path, HTTPMethod.POST.name().toUpperCase(), Kind.NAVIGATION,
					sequencedParameters));
		} else {
			paths.add(new CsdlPath(path, HTTPMethod.GET.name().toUpperCase(), Kind.NAVIGATION,
					sequencedParameters));
		}

		return paths;
	}

	/**
	 * Builds one GET path for an unbound function: its single end-of-path group holds the
	 * function's parameters, and the collection flag follows CsdlSyncUtils.isCollectionReturned.
	 */
	public static List<CsdlPath> getImportActionFunctionPaths(final EdmFunction function) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForFunction(function);
		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, Kind.FUNCTION_IMPORT, parameters);

		// The path name is the function name followed by the key from extractFunctionKey, and it
		// is sent with GET.
		final CsdlPath getPath = new CsdlPath(function.getName() + CsdlSyncUtils.extractFunctionKey(function),
				HTTPMethod.GET.name().toUpperCase(), Kind.FUNCTION_IMPORT, CsdlSyncUtils.isCollectionReturned(function),
				sequencedParameters);
		// No constructor takes this flag, so it is set on the finished object: true when the
		// function returns no entity type.
		getPath.setDoNotAddAnythingtoQuery(!CsdlSyncUtils.isEntityTypeReturned(function));
		paths.add(getPath);

		return paths;
	}

	/**
	 * Builds one POST path named by the action alone, without the key text that the function and
	 * bound-action factories append; its query flag stays false.
	 */
	public static List<CsdlPath> getImportActionFunctionPaths(final EdmAction action) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForAction(action);
		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, Kind.ACTION_IMPORT, parameters);

		paths.add(new CsdlPath(action.getName(), HTTPMethod.POST.name().toUpperCase(), Kind.ACTION_IMPORT,
				sequencedParameters));

		return paths;
	}

	/**
	 * Builds the single POST path to CsdlSyncUtils.batchCall. It has one empty end-of-path group,
	 * so getParameters returns that group rather than EMPTY.
	 */
	public static List<CsdlPath> getBatchPath() {
		final List<CsdlPathOperationParameter> parameters = Collections.emptyList();

		final List<CsdlPath> paths = new ArrayList<>();

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, Kind.BATCH, parameters);

		paths.add(new CsdlPath(CsdlSyncUtils.batchCall, HTTPMethod.POST.name().toUpperCase(), Kind.BATCH,
				sequencedParameters));
		return paths;
	}

	public Kind getKindUnderlyingOp() {
		return kindUnderlyingOp;
	}

	private void setKindUnderlyingOp(Kind kindUnderlyingOp) {
		this.kindUnderlyingOp = kindUnderlyingOp;
	}

	/**
	 * Builds one GET path for a function bound to an entity set. The first group holds the set's
	 * key parameters, aimed at the set name, and the second holds the function's parameters at the
	 * end of the path. The relative path is the function name plus its key text, without the set
	 * name. Both flags are set as in the unbound function factory.
	 */
	public static List<CsdlPath> getBoundFunctionPath(final EdmFunction function, final EdmEntitySet set) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parametersSet = CsdlSyncUtils.getParametersForEntityQuery(set);
		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForFunction(function);

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parametersSet);
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				parameters);

		final CsdlPath getPath = new CsdlPath(function.getName() + CsdlSyncUtils.extractFunctionKey(function),
				HTTPMethod.GET.name().toUpperCase(), Kind.BOUND_FUNCTION, CsdlSyncUtils.isCollectionReturned(function),
				sequencedParameters);
		getPath.setDoNotAddAnythingtoQuery(!CsdlSyncUtils.isEntityTypeReturned(function));
		paths.add(getPath);
		return paths;
	}

	/**
	 * Same as the entity-set overload, except that the singleton's group is an empty list, since
	 * no key selects a singleton.
	 */
	public static List<CsdlPath> getBoundFunctionPath(final EdmFunction function, final EdmSingleton set) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parametersSet = new ArrayList<>();
		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForFunction(function);

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parametersSet);
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				parameters);

		final CsdlPath getPath = new CsdlPath(function.getName() + CsdlSyncUtils.extractFunctionKey(function),
				HTTPMethod.GET.name().toUpperCase(), Kind.BOUND_FUNCTION, CsdlSyncUtils.isCollectionReturned(function),
				sequencedParameters);
		getPath.setDoNotAddAnythingtoQuery(!CsdlSyncUtils.isEntityTypeReturned(function));
		paths.add(getPath);

		return paths;
	}

	/**
	 * Builds one POST path for an action bound to an entity set, with the set's key parameters in
	 * the first group and the action's parameters in the second. The name gets
	 * CsdlSyncUtils.extractActionKey appended, and the query flag stays false.
	 */
	public static List<CsdlPath> getBoundActionPath(final EdmAction action, final EdmEntitySet set) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parametersSet = CsdlSyncUtils.getParametersForEntityQuery(set);
		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForAction(action);

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parametersSet);
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				parameters);

		paths.add(new CsdlPath(action.getName() + CsdlSyncUtils.extractActionKey(action),
				HTTPMethod.POST.name().toUpperCase(), Kind.BOUND_ACTION, sequencedParameters));
		return paths;
	}

	/**
	 * Singleton variant of the bound action path; its first group is empty because no key selects
	 * the singleton.
	 */
	public static List<CsdlPath> getBoundActionPath(final EdmAction action, final EdmSingleton set) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parametersSet = new ArrayList<>();
		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForAction(action);

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parametersSet);
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				parameters);

		paths.add(new CsdlPath(action.getName() + CsdlSyncUtils.extractActionKey(action),
				HTTPMethod.POST.name().toUpperCase(), Kind.BOUND_ACTION, sequencedParameters));

		return paths;
	}

	/**
	 * Builds paths for a navigation property reached from one entity of the set. The relative path
	 * is the property name alone, with the set's key group first and an empty end-of-path group
	 * second. No composed-path rewrite is done, and the collection test reads
	 * navigationProperty.isCollection directly.
	 */
	public static List<CsdlPath> getNavigationPaths(final EdmNavigationProperty navigationProperty,
			final EdmEntitySet set, final Collection<EdmSchema> globalSchemes) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parameters = CsdlSyncUtils.getParametersForEntityQuery(set);
		final List<CsdlPathOperationParameter> endOfQueryParameter = Collections.emptyList();

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		// Entity-Key Parameter (end of entitySet path)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parameters);
		// End of Path (navigation)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				endOfQueryParameter);

		String path = navigationProperty.getName();

		// GET carries the property's own collection flag; POST is added only for a
		// collection-valued property and keeps the flag false.
		paths.add(new CsdlPath(path, HTTPMethod.GET.name().toUpperCase(), Kind.NAVIGATION,
				navigationProperty.isCollection(), sequencedParameters));

		if (navigationProperty.isCollection())
		{
			paths.add(new CsdlPath(path, HTTPMethod.POST.name().toUpperCase(), Kind.NAVIGATION, sequencedParameters));
		}

		return paths;
	}

	/**
	 * Singleton variant: the leading group is empty because the singleton has no key, and
	 * otherwise the paths match the entity-set overload.
	 */
	public static List<CsdlPath> getNavigationPaths(final EdmNavigationProperty navigationProperty,
			final EdmSingleton set, final Collection<EdmSchema> globalSchemes) {
		final List<CsdlPath> paths = new ArrayList<>();

		final List<CsdlPathOperationParameter> parameters = Collections.emptyList();
		final List<CsdlPathOperationParameter> endOfQueryParameter = Collections.emptyList();

		List<CsdlPathParametersCollection> sequencedParameters = CsdlPathParametersCollection.createCollection();
		// Entity-Key Parameter (end of entitySet path)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters, set.getName(),
				CsdlPathParametersCollection.STYLE.ENTITY, parameters);
		// End of Path (navigation)
		sequencedParameters = CsdlPathParametersCollection.addToCollection(sequencedParameters,
				CsdlPathParametersCollection.END_PATH_TARGET, CsdlPathParametersCollection.STYLE.FUNCTION_OR_ACTION,
				endOfQueryParameter);

		String path = navigationProperty.getName();

		paths.add(new CsdlPath(path, HTTPMethod.GET.name().toUpperCase(), Kind.NAVIGATION,
				navigationProperty.isCollection(), sequencedParameters));

		if (navigationProperty.isCollection()) {
			paths.add(new CsdlPath(path, HTTPMethod.POST.name().toUpperCase(), Kind.NAVIGATION, sequencedParameters));
		}

		return paths;
	}

	public boolean isCollectionReturned() {
		return isCollectionReturned;
	}

	private void setCollectionReturned(boolean isCollectionReturned) {
		this.isCollectionReturned = isCollectionReturned;
	}

	/**
	 * True only for function paths whose function, according to
	 * CsdlSyncUtils.isEntityTypeReturned, does not return an entity type.
	 */
	public boolean doNotAddAnythingToQuery() {
		return doNotAddAnythingToQuery;
	}

	private void setDoNotAddAnythingtoQuery(boolean doNotAddAnythingtoQuery) {
		this.doNotAddAnythingToQuery = doNotAddAnythingtoQuery;
	}
}
