/*
 * Groups a path's parameters by the target segment they belong to, with a style telling entity
 * keys apart from operation parameters. Builders start from createCollection and chain
 * addToCollection calls, whose order fixes each group's position. CsdlPath then reads the groups
 * by index. The Kind overload only picks a style and delegates to the STYLE overload.
 */
package com.talnoro.http.rest.csdl.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An object representing the path parameters.
 */
final class CsdlPathParametersCollection {

	public enum STYLE {
		FUNCTION_OR_ACTION, ENTITY
	}

	public static final List<CsdlPathParametersCollection> createCollection() {
		return new ArrayList<>();
	}

	/**
	 * Defines the parameters style from the kind of operation (which relates to
	 * the nth position in the sequence of parameters)
	 */
	public static final List<CsdlPathParametersCollection> addToCollection(
			final List<CsdlPathParametersCollection> collection, final String target, final CsdlOperation.Kind kind,
			final List<CsdlPathOperationParameter> parameters) {
		// Is Function
		final boolean isFunctionOrActionCall = CsdlOperation.isFunctionOrActionCall(kind);

		// A kind for which CsdlOperation.isFunctionOrActionCall is true gets FUNCTION_OR_ACTION;
		// every other kind gets ENTITY.
		addToCollection(collection, target, isFunctionOrActionCall ? STYLE.FUNCTION_OR_ACTION : STYLE.ENTITY,
				parameters);
		return collection;
	}

	public static final List<CsdlPathParametersCollection> addToCollection(
			final List<CsdlPathParametersCollection> collection, final String target, final STYLE style,
			final List<CsdlPathOperationParameter> parameters) {
		// Adds to and returns the very list it was given, so callers that reassign the result
		// still hold the same list.
		collection.add(new CsdlPathParametersCollection(style, target, parameters));
		return collection;
	}

	/**
	 * Shared placeholder that CsdlPath returns when a group index is missing; its parameter list
	 * is immutable.
	 */
	public final static CsdlPathParametersCollection EMPTY = new CsdlPathParametersCollection(STYLE.ENTITY, "",
			Collections.emptyList());
	public final static String END_PATH_TARGET = "";

	private final STYLE style;
	private final String target;

	/**
	 * An actual ordered list of parameters.
	 */
	private List<CsdlPathOperationParameter> parameters = new ArrayList<>();

	public CsdlPathParametersCollection(final STYLE style, final String target,
			final List<CsdlPathOperationParameter> parameters) {
		this.target = target;
		// Stores the caller's list itself, not a copy, and replaces the field's initial ArrayList.
		setParametersList(parameters);
		this.style = style;
	}

	public STYLE getStyle() {
		return style;
	}

	public String getTarget() {
		return target;
	}

	public List<CsdlPathOperationParameter> getParametersList() {
		return parameters;
	}

	public void setParametersList(List<CsdlPathOperationParameter> parameters) {
		this.parameters = parameters;
	}
}
