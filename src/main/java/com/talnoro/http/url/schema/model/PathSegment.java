/*
 * Holds one path piece of a URL template, either fixed text or a typed parameter. It also keeps
 * flags for whether the piece can be dropped from the end of the URL and whether it takes part in
 * pattern creation. Factories and constructors set these flags, and saveToConfig and
 * createFromConfig persist them. toString gives the template form, the toPublishValue methods give
 * the text for a real URL, and isSubstitutableFor decides whether this segment can stand for
 * another.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.config.Config;
import com.talnoro.http.url.schema.ParameterizedURLUtils;
import com.talnoro.http.url.schema.URLTemplateUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Defines the schema for a segment of the URL path
 *
 *
 */
public final class PathSegment implements ISegment, Substitutable<PathSegment> {
	private static final String IS_PARAMETERIZED = "isParameterized"; //$NON-NLS-1$
	private static final String IS_EXPANDABLE = "isExpandable"; //$NON-NLS-1$
	/**
	 * Both writing and reading use this one constant, so saved configs depend on the key text
	 * staying as it is.
	 */
	private static final String DO_PARTICIPATE_TO_EXPANSION = "isParticipateToExpension"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String PARAMETER_NAME = "parameterName"; //$NON-NLS-1$
	private static final String LITERAL = "literal"; //$NON-NLS-1$

	private final String literalValue;
	private final String parameterName;
	private final Type parameterType;
	private final boolean parameterized;
	/**
	 * These initial values are always overwritten by the four-argument constructor, which every
	 * other constructor calls first.
	 */
	private boolean canBeExpanded = true;
	private boolean doParticipateToExpansion = true;

	public PathSegment(String literalValue, String parameterName,
			Type type,
			boolean parameterized,
			boolean canBeExpanded,
			boolean participate) {
		this(literalValue, parameterName, type, parameterized);
		this.canBeExpanded = canBeExpanded;
		this.doParticipateToExpansion = participate;
	}

	public PathSegment(String literalValue, String parameterName,
			Type type,
			boolean parameterized,
			boolean canBeExpanded) {
		this(literalValue, parameterName, type, parameterized);
		this.canBeExpanded = canBeExpanded;
	}

	public PathSegment(String literalValue, String parameterName,
			Type type,
			boolean parameterized) {
		this.literalValue = literalValue;
		this.parameterized = parameterized;
		this.parameterName = parameterName;
		this.parameterType = type;
		// By default parameters are expandable and literals are not. The longer constructors
		// override this afterwards.
		this.canBeExpanded = parameterized;
		this.doParticipateToExpansion = true;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#getParameterName()
	 */
	@Override
	public String getParameterName() {
		return this.parameterName;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#getType()
	 */
	@Override
	public Type getType() {
		return this.parameterType;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#isParameterized()
	 */
	@Override
	public boolean isParameterized() {
		return this.parameterized;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#isExpandable()
	 */
	@Override
	public boolean isExpandable() {
		// Literals are never expandable as they cannot be removed without changing the text of the URL.
		return canBeExpanded;
	}

	@Override
	public boolean participateToPatternCreation() {
		return doParticipateToExpansion;
	}


	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#getLiteral()
	 */
	@Override
	public String getLiteral() {
		return this.literalValue;
	}


	public static PathSegment literal(String literal) {
		return new PathSegment(literal, "", NativeTypes.STRING.getInstance(), false);
	}

	public static PathSegment literal(String literal, boolean participate) {
		// Unlike literal(String), lets the caller switch off pattern participation, while
		// expandability is fixed to false.
		return new PathSegment(literal, "", NativeTypes.STRING.getInstance(), false, false, participate);
	}

	public static PathSegment parameter(String name, Type type) {
		// Parameter segments carry an empty literal. isSubstitutableFor compares through
		// getLiteral, so a non-expandable parameter matches only a literal whose text is "".
		return new PathSegment("", name, type, true);
	}

	public static PathSegment parameter(String name, Type type, boolean isExpandable) {
		return new PathSegment("", name, type, true, isExpandable);
	}


	static void saveToConfig(Config config, PathSegment segment) {
		config.set(LITERAL, segment.literalValue);
		config.set(PARAMETER_NAME, segment.parameterName);
		// The type is stored by its numeric id, and createFromConfig maps that id back through
		// TypeManager. A null parameterType throws here.
		config.set(TYPE, segment.parameterType.getType());
		config.set(IS_PARAMETERIZED, segment.parameterized);
		config.set(IS_EXPANDABLE, segment.canBeExpanded);
		config.set(DO_PARTICIPATE_TO_EXPANSION, segment.doParticipateToExpansion);
	}

	static PathSegment createFromConfig(Config config) {
		String literal = config.getString(LITERAL);
		String parameterName = config.getString(PARAMETER_NAME);
		// Missing keys default to a string type, a literal, expandable and participating. The
		// expandable default is true even for a literal, unlike literal(String).
		Type type = TypeManager.INSTANCE.getNativeType(config.getInt(TYPE, NativeTypes.STRING.getType()));
		boolean isParameterized = config.getBoolean(IS_PARAMETERIZED, false);
		boolean isExpandable = config.getBoolean(IS_EXPANDABLE, true);
		boolean doesParticipate = config.getBoolean(DO_PARTICIPATE_TO_EXPANSION, true);
		return new PathSegment(literal, parameterName, type, isParameterized, isExpandable, doesParticipate);

	}


	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#toString()
	 */
	@Override
	public String toString() {
		// Parameters render through ParameterizedURLUtils.addCurlies on their name, and literals
		// render as their raw text.
		if (this.parameterized) {
			return ParameterizedURLUtils.addCurlies(this.parameterName);
		}
		return this.literalValue;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#toPublishValue()
	 */
	@Override
	public String toPublishValue() {
		// Literals publish their text unchanged. Asking a parameter throws IllegalStateException,
		// and the two-argument form does the reverse.
		if (this.parameterized) {
			throw new IllegalStateException();
		}
		return this.literalValue;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.http.url.schema.model.ISegment#toPublishValue(java.lang.Object, com.talnoro.type.Type)
	 */
	@Override
	public String toPublishValue(Object param, Type type) {
		if (!this.parameterized) {
			throw new IllegalStateException();
		}

		final String value;
		// Byte arrays are encoded as they are. Any other value is first turned into text by the
		// target type and then encoded as a fragment, and the checked encoding exception becomes
		// an AssertionError.
		if (param instanceof byte[]){
			value = URLTemplateUtils.urlEncode((byte[]) param);
		} else {
			try {
				value = URLTemplateUtils.urlEncodeFragment(type.toString(param));
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError(e);
			}
		}

		// When the encoded text is empty or only whitespace, null is returned instead.
		if (StringUtils.isBlank(value)) {
			return null;
		}
		return value;
	}


	@Override
	public boolean isSubstitutableFor(PathSegment s) {
		if (s == null) {
			return false;
		}

		// An expandable parameter can stand for any non-null segment. Otherwise a parameter in s
		// is never matched, and the remaining cases compare literals with null-safe equality. For
		// example, literal "users" matches only literal "users".
		if ((isParameterized() && isExpandable())){
			return true;
		}

		if (s.isParameterized()) {
			return false;
		}

		return ObjectUtils.equals(getLiteral(), s.getLiteral());

	}

}
