/*
 * Static helpers that turn Olingo EDM elements (entity sets, singletons, navigation properties,
 * functions and actions) into REST path descriptions and operation metadata for an OData service.
 * The path builders pass the EDM element to a CsdlPath factory and copy the result into a new
 * list. getOperation builds a CsdlOperation from one CsdlPath, adding query options chosen by HTTP
 * method and operation kind, plus fixed OData version headers. Key and parameter helpers render
 * display templates such as "(id)" or "(a={a})", cut short past a length limit, and list typed
 * parameters while skipping the binding parameter of bound operations.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.http.rest.csdl.sync.CsdlOperation.Kind;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.http.HTTPMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.olingo.commons.api.edm.EdmAction;
import org.apache.olingo.commons.api.edm.EdmElement;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmFunction;
import org.apache.olingo.commons.api.edm.EdmKeyPropertyRef;
import org.apache.olingo.commons.api.edm.EdmNavigationProperty;
import org.apache.olingo.commons.api.edm.EdmNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.EdmParameter;
import org.apache.olingo.commons.api.edm.EdmSchema;
import org.apache.olingo.commons.api.edm.EdmSingleton;
import org.apache.olingo.commons.api.edm.EdmType;
import org.apache.olingo.commons.api.edm.constants.EdmTypeKind;
import org.apache.olingo.commons.core.edm.primitivetype.EdmString;

/**
 * Class with support method for synchronisation of Rest with OData spec
 */
final class CsdlSyncUtils {
	/**
	 * Private so the class is used only through its static members.
	 */
	private CsdlSyncUtils() {
		//nothing here
	}

	/**
	 * These three are not final; withoutMetadata and getHeaderParameters read METADATA and
	 * SUPPORTED_VERSION at call time.
	 */
	public static String METADATA = "$metadata";
	public static String SUPPORTED_VERSION = "4.0";
	public static String batchCall = "$batch";


	public static final String contentTypeMultipartMixed = "multipart/mixed";
	/**
	 * Evaluates to "multipart/mixed;boundary=request-separator".
	 */
	public static final String contentTypeBatch = contentTypeMultipartMixed+";boundary=request-separator";
	public static final String contentTypeJson = "application/json";
	public static final String multipartAndOtherStart = "multipart/";

	private static final String SELECT= "$select";
	private static final String TOP = "$top";
	private static final String SKIP = "$skip";
	private static final String SEARCH = "$search";
	private static final String FILTER = "$filter";
	private static final String ORDERBY = "$orderby";
	private static final String COUNT = "$count";
	/**
	 * Checked after each name is appended, so a result can exceed this length before "..." is
	 * added and the loop stops.
	 */
	private static final int MAX_SIZE_FOR_KEYS = 25;
	public static final String open  = "(";
	public static final String close = ")";
	private static final String andEvenMore = "...";
	public static final String sep = ",";
	public static final String slash = "/";
	public static final String dynamicalPartInUrl = "{}";

	/**
	 * Removes every occurrence, e.g. "svc/$metadata" becomes "svc/".
	 */
	public static String withoutMetadata(String str) {
		return str.replace(METADATA, "");
	}

	/**
	 * Relative path, query options and headers all come from the same pathDef; edmTarget is passed
	 * through unchanged.
	 */
	public static CsdlOperation getOperation(Object edmTarget, CsdlPath pathDef) {
		return new CsdlOperation(edmTarget, pathDef.getRelativPath(), pathDef ,getvaluePairParameters(pathDef) , getHeaderParameters(pathDef));
	}

	/**
	 * Returns a new list with OData-MaxVersion and OData-Version, both set to SUPPORTED_VERSION,
	 * whatever the path is.
	 */
	private static List<CsdlValuePairOperationParameter> getHeaderParameters(CsdlPath pathDef) {
		List<CsdlValuePairOperationParameter> result = new ArrayList<>();
		result.add(new CsdlValuePairOperationParameter("OData-MaxVersion", SUPPORTED_VERSION));
		result.add(new CsdlValuePairOperationParameter("OData-Version", SUPPORTED_VERSION));
		return result;
	}

	/**
	 * Query options for collection results: $top and $skip are typed LONG, $count is typed BOOLEAN
	 * and carries "true", and the rest use the two-argument constructor.
	 */
	private static List<CsdlValuePairOperationParameter> getAllForCollection() {
		List<CsdlValuePairOperationParameter> result  = new ArrayList<>();
		result.add(new CsdlValuePairOperationParameter(TOP, TOP, NativeTypes.LONG));
		result.add(new CsdlValuePairOperationParameter(SKIP, SKIP, NativeTypes.LONG));
		result.add(new CsdlValuePairOperationParameter(SEARCH, SEARCH));
		result.add(new CsdlValuePairOperationParameter(FILTER, FILTER));
		result.add(new CsdlValuePairOperationParameter(ORDERBY, ORDERBY));
		result.add(new CsdlValuePairOperationParameter(SELECT, SELECT));
		result.add(new CsdlValuePairOperationParameter(COUNT, COUNT, NativeTypes.BOOLEAN, "true"));
		return result;
	}

	/**
	 * A single result only gets $select, since paging, search, filter, ordering and count apply to
	 * collections.
	 */
	private static List<CsdlValuePairOperationParameter> getAllForSingle() {
		List<CsdlValuePairOperationParameter> result =  new ArrayList<>();
		result.add(new CsdlValuePairOperationParameter(SELECT, SELECT));
		return result;
	}

	/**
	 * The path can turn off all options; otherwise its collection flag picks between the two sets.
	 */
	private static List<CsdlValuePairOperationParameter> getForCsdlPath(CsdlPath path) {
		if (path.doNotAddAnythingToQuery()) {
			final List<CsdlValuePairOperationParameter> result =  new ArrayList<>();
			return result;
		}

		return (path.isCollectionReturned()) ? getAllForCollection() :  getAllForSingle();
	}

	/**
	 * Only GET receives query options, matched by comparing the method string with
	 * HTTPMethod.GET.name(). Entity set actions always get the collection set and singleton
	 * actions always get the single set. Entity type, navigation, bound function and function
	 * import paths defer to getForCsdlPath. Any other kind or method returns an empty list.
	 */
	private static List<CsdlValuePairOperationParameter> getvaluePairParameters(CsdlPath pathDef) {
		List<CsdlValuePairOperationParameter> result =  new ArrayList<>();
		if (pathDef.getHttpMethod().equals(HTTPMethod.GET.name())) {
			if (pathDef.getKindUnderlyingOp().equals(Kind.ENTITY_TYPE_ACTION)) {
				result.addAll(getForCsdlPath(pathDef));
			} else if (pathDef.getKindUnderlyingOp().equals(Kind.ENTITY_SET_ACTION)) {
				result.addAll(getAllForCollection());
			} else if (pathDef.getKindUnderlyingOp().equals(Kind.SINGLETON_ACTION)) {
				result.addAll(getAllForSingle());
			} else if (pathDef.getKindUnderlyingOp().equals(Kind.NAVIGATION)) {
				result.addAll(getForCsdlPath(pathDef));
			} else if (pathDef.getKindUnderlyingOp().equals(Kind.BOUND_FUNCTION) || pathDef.getKindUnderlyingOp().equals(Kind.FUNCTION_IMPORT)) {
				result.addAll(getForCsdlPath(pathDef));
			}
		}
		return result;
	}

	/**
	 * Each path builder below copies the CsdlPath factory result into a new ArrayList, so the
	 * caller gets a list it can change.
	 */
	public static List<CsdlPath> getEntitySetPaths(EdmEntitySet set) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getCRRootPaths(set.getName()));
		return paths;
	}

	/**
	 * key is passed to CsdlPath as is, e.g. a template built by extractKey.
	 */
	public static List<CsdlPath> getEntitySetAccessPaths(EdmEntitySet set, String key) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getRUDPaths(set.getName(), key, set));
		return paths;
	}

	/**
	 * Entity set and singleton overloads differ only in which CsdlPath overload they call.
	 */
	public static List<CsdlPath> getNavigationPaths(EdmNavigationPropertyBinding binding, EdmEntitySet set, Collection<EdmSchema> collection) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getNavigationPaths(binding, set, collection));
		return paths;
	}

	public static List<CsdlPath> getNavigationPaths(EdmNavigationPropertyBinding binding, EdmSingleton set, Collection<EdmSchema> collection) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getNavigationPaths(binding, set, collection));
		return paths;
	}

	public static List<CsdlPath> getSingletonAccessPaths(EdmSingleton singleton) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getSingletonPaths(singleton.getName()));
		return paths;
	}

	public static List<CsdlPath> getImportFunctionAccessPaths(EdmFunction functionImport) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getImportActionFunctionPaths(functionImport));	
		return paths;
	}

	public static List<CsdlPath> getImportActionAccessPaths(EdmAction functionImport) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getImportActionFunctionPaths(functionImport));	
		return paths;
	}

	/**
	 * Joins the key property names with commas inside parentheses. Keys OrderId and LineNo give
	 * "(OrderId,LineNo)". With CustomerIdentifier (18 chars) then RegionCode, prop reaches 29 >
	 * 25, so the result is "(CustomerIdentifier,RegionCode...)" and later keys are dropped. No
	 * keys gives "()".
	 */
	public static String extractKey(EdmEntitySet set) {
		String result = open;
		EdmEntityType type = set.getEntityType();
		List<EdmKeyPropertyRef> props = type.getKeyPropertyRefs();
		String prop = "";
		int index = 0;
		for (EdmKeyPropertyRef ref : props) {
			if (index!=0) {
				prop += sep;
			}
			prop += ref.getName();
			index++;

			if (prop.length() > MAX_SIZE_FOR_KEYS) {
				prop += andEvenMore;
				break;
			}
		}
		result += prop;
		result += close;
		return result;
	}

	/**
	 * A null set or entity type yields an empty list instead of an exception.
	 */
	public static List<CsdlPathOperationParameter> getParametersForEntityQuery(EdmEntitySet set) {
		List<CsdlPathOperationParameter> parameters = new ArrayList<>();
		if (set != null && set.getEntityType() != null) {
			parameters = getParametersForEntityTypeQuery(set.getEntityType());
		}
		return parameters;
	}
	/**
	 * For each key the type comes from the entity type's property if it has one, else from the key
	 * reference's own property, else it defaults to EdmString. Parameters keep key order.
	 */
	public static List<CsdlPathOperationParameter> getParametersForEntityTypeQuery(EdmEntityType set) {
		List<CsdlPathOperationParameter> parameters = new ArrayList<>();
		if (set != null) {
			EdmEntityType type = set;
			List<EdmKeyPropertyRef> props = type.getKeyPropertyRefs();
			for (EdmKeyPropertyRef ref : props) {
				EdmElement elt = type.getProperty(ref.getName());
				EdmType instance = EdmString.getInstance();
				if (elt != null && elt.getType() != null) {
					instance = elt.getType();
				} else if (ref.getProperty() != null && ref.getProperty().getType() != null){
					instance = ref.getProperty().getType();
				}

				parameters.add(new CsdlPathOperationParameter(ref.getName(), instance));
			}
		}
		return parameters;
	}



	/**
	 * Names are copied before remove(0), so only the local copy loses the first name. For a bound
	 * function that first parameter is the binding parameter, which the URL path supplies instead
	 * of the caller.
	 */
	public static List<CsdlPathOperationParameter> getParametersForFunction(EdmFunction function) {
		List<CsdlPathOperationParameter> parameters = new ArrayList<>();
		List<String> parametersName = function.getParameterNames();
		List<String> targetList = new ArrayList<>();
		targetList.addAll(parametersName);
		boolean skip1stParameter = function.isBound();
		if (skip1stParameter) {
			targetList.remove(0);
		}

		for (String name : targetList) {
			EdmParameter param = function.getParameter(name);
			parameters.add(new CsdlPathOperationParameter(param.getName(), param.getType()));
		}
		return parameters;
	}
	/**
	 * Same procedure as getParametersForFunction, applied to an action's parameters.
	 */
	public static List<CsdlPathOperationParameter> getParametersForAction(EdmAction function) {
		List<CsdlPathOperationParameter> parameters = new ArrayList<>();
		List<String> parametersName = function.getParameterNames();
		List<String> targetList = new ArrayList<>();
		targetList.addAll(parametersName);
		boolean skip1stParameter = function.isBound();
		if (skip1stParameter) {
			targetList.remove(0);
		}

		for (String name : targetList) {
			EdmParameter param = function.getParameter(name);
			parameters.add(new CsdlPathOperationParameter(param.getName(), param.getType()));
		}
		return parameters;
	}

	/**
	 * Each non-binding parameter renders as name={name}. Unbound parameters from and to give
	 * "(from={from},to={to})", 19 chars, so nothing is cut. A bound function whose only parameter
	 * is the binding one gives "()". The same 25-character cutoff as extractKey applies.
	 */
	public static String extractFunctionKey(EdmFunction function) {
		String result = open;
		String prop = "";
		int index = 0;
		List<String> parametersName = function.getParameterNames();
		List<String> modifiableNames = new ArrayList<>();
		modifiableNames.addAll(parametersName);
		if (function.isBound()) {
			modifiableNames.remove(0);
		}
		for (String name: modifiableNames) {
			if (index!=0) {
				prop += sep;
			}
			prop += name + "={" + name + "}";
			index++;
			if (prop.length() > MAX_SIZE_FOR_KEYS) {
				prop += andEvenMore;
				break;
			}
		}
		result += prop;
		result += close;
		return result;

	}

	/**
	 * Unbound actions use the same name={name} template and cutoff as extractFunctionKey.
	 */
	public static String extractActionKey(EdmAction action) {
		String result = open;
		String prop = "";
		int index = 0;
		List<String> parametersName = action.getParameterNames();
		List<String> modifiableNames = new ArrayList<>();
		modifiableNames.addAll(parametersName);
		// A bound action returns an empty string, not "()", so no parameter template is added to
		// its path.
		if (action.isBound()) {
			return "";
		}

		for (String name: modifiableNames) {
			if (index!=0) {
				prop += sep;
			}
			prop += name + "={" + name + "}";
			index++;
			if (prop.length() > MAX_SIZE_FOR_KEYS) {
				prop += andEvenMore;
				break;
			}
		}
		result += prop;
		result += close;
		return result;

	}
	/**
	 * "api" becomes "api/", "api/" is returned unchanged and "" becomes "/".
	 */
	public static String addSlashIfRequired(String rootPath) {
		if (rootPath.endsWith(slash)) {
			return rootPath;
		}
		return rootPath + slash;
	}

	public static List<CsdlPath> getBoundFunctionPaths(EdmFunction function, EdmEntitySet set) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getBoundFunctionPath(function, set));
		return paths;
	}

	public static List<CsdlPath> getBoundFunctionPaths(EdmFunction function, EdmSingleton set) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getBoundFunctionPath(function, set));
		return paths;
	}

	public static List<CsdlPath> getBoundActionPaths(EdmAction action, EdmEntitySet set) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getBoundActionPath(action, set));
		return paths;
	}

	public static List<CsdlPath> getBoundActionPaths(EdmAction action, EdmSingleton set) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getBoundActionPath(action, set));
		return paths;
	}

	/**
	 * "{}" marks a segment whose value is filled in at request time.
	 */
	public static final boolean hasDynamicalPart(String segment) {
		return segment.contains(dynamicalPartInUrl);
	}

	/**
	 * Removes every "{}" marker, e.g. "Orders{}" becomes "Orders".
	 */
	public static final String removeDynamicalMarker(String segment) {
		return segment.replace(dynamicalPartInUrl, "");
	}

	public static List<CsdlPath> getNavigationPaths(EdmNavigationProperty navigationProperty, EdmEntitySet set, Collection<EdmSchema> globalSchemes) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getNavigationPaths(navigationProperty, set, globalSchemes));
		return paths;
	}

	public static List<CsdlPath> getNavigationPaths(EdmNavigationProperty navigationProperty, EdmSingleton set, Collection<EdmSchema> globalSchemes) {
		List<CsdlPath> paths = new ArrayList<>();
		paths.addAll(CsdlPath.getNavigationPaths(navigationProperty, set, globalSchemes));
		return paths;
	}

	/**
	 * A function with no declared return type counts as not returning a collection.
	 */
	public static boolean isCollectionReturned(EdmFunction function) {
		if (function.getReturnType()!=null && function.getReturnType().isCollection()) {
			return true;
		}		
		return false;
	}

	/**
	 * True only when the return type's kind is ENTITY. Primitive, complex and missing return types
	 * give false.
	 */
	public static boolean isEntityTypeReturned(EdmFunction function) {
		if (function.getReturnType()!=null && function.getReturnType().getType()!=null) {
			EdmTypeKind functionType = function.getReturnType().getType().getKind();
			return EdmTypeKind.ENTITY.equals(functionType);
		}
		return false;
	}
}
