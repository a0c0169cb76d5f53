/*
 * Models one query-string segment of a URL schema entry: either a fixed literal or a typed
 * parameter, optionally rendered as name=value. The static factories build the four usual shapes.
 * saveToConfig and createFromConfig round-trip every field through a Config under the fixed keys
 * below. toString gives the editing form, while the two toPublishValue overloads render published
 * values and split strictly by kind: the no-arg one serves literal segments and the two-arg one
 * serves parameterized segments, each throwing IllegalStateException on the other kind.
 * isSubstitutableFor lets Substitutables compare segment lists position by position.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.http.url.schema.ParameterizedURLUtils;
import com.talnoro.http.url.schema.URLTemplateUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Immutable model of a URL query segment for the URL Schema
 */
public final class QuerySegment implements ISegment, Substitutable<QuerySegment> {

    /**
     * Keys under which saveToConfig writes and createFromConfig reads each field; renaming one
     * makes previously saved configs load with that field's default.
     */
    private static final String IS_REQUIRED = "isRequired";
    private static final String QUERY_NAME = "queryName";
    private static final String IS_NAME_VALUE_PAIR = "isNameValuePair";
    private static final String IS_PARAMETERIZED = "isParameterized";
    private static final String TYPE = "type";
    private static final String PARAMETER_NAME = "parameterName";
    private static final String LITERAL_VALUE = "literalValue";
    private static final String DEFAULT_VALUE = "defaultValue";

    private final String literalValue;
    private final String parameterName;
    private final Type parameterType;
    /**
     * Selects which of literalValue or parameterName is meaningful; the factories set the unused
     * one to "".
     */
    private final boolean parameterized;
    /**
     * Holds the effective flag, not the requested one, because the constructor requires a
     * non-blank query name as well.
     */
    private final boolean nameValuePair;
    private final String nameInQueryString;
    private final boolean required;
    private final String defaultValue;

    public QuerySegment(final String literalValue, final String parameterName, final Type parameterType, final boolean parameterized, final boolean isNameValuePair, final String queryName, final boolean required) {
        // Delegates with an empty default value, which the schema builder later copies into the
        // parameter entry.
        this(literalValue, parameterName, parameterType, "", parameterized, isNameValuePair, queryName, required);
    }

    public QuerySegment(final String literalValue, final String parameterName, final Type parameterType, final String defaultValue, final boolean parameterized, final boolean isNameValuePair, final String queryName, final boolean required) {
        this.literalValue = literalValue;
        this.defaultValue = defaultValue;
        this.parameterized = parameterized;
        this.parameterName = parameterName;
        this.parameterType = parameterType;
        // Example: isNameValuePair true with queryName "  " stores false, so toString and
        // toPublishValue emit only the value with no "=".
        this.nameValuePair = isNameValuePair && StringUtils.isNotBlank(queryName);
        this.nameInQueryString = queryName;
        this.required = required;
    }

    @Override
    public String getParameterName() {
        return parameterName;
    }

    @Override
    public Type getType() {
        return parameterType;
    }

    @Override
    public boolean isParameterized() {
        return parameterized;
    }

    public boolean isNameValuePair() {
        return nameValuePair;
    }

    public String getQueryName() {
        return nameInQueryString;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public String getLiteral() {
        return literalValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    // Static methods to create specific types of QuerySegments
    public static QuerySegment literal(final String literalValue) {
        // Literal segments are always required and string-typed, and the empty query name keeps
        // them from being pairs.
        return new QuerySegment(literalValue, "", NativeTypes.STRING.getInstance(),  false, false, "", true);
    }

    public static QuerySegment literalNameValuePair(final String literalValue, final String queryName) {
        return new QuerySegment(literalValue, "", NativeTypes.STRING.getInstance(), false, true, queryName, true);
    }

    public static QuerySegment parameter(final String parameterName, final Type parameterType, final String defaultValue, final boolean required) {
        // Parameter segments carry an empty literal; their value comes from toPublishValue(param,
        // type) at publish time.
        return new QuerySegment("", parameterName, parameterType, defaultValue, true, false, "", required);
    }

    public static QuerySegment parameterNameValuePair(final String parameterName, final Type parameterType,
    		final String queryName, final String defaultValue, final boolean required) {
        return new QuerySegment("", parameterName, parameterType, defaultValue, true, true, queryName, required);
    }

    static void saveToConfig(final Config config, final QuerySegment querySegment) {
        config.set(LITERAL_VALUE, querySegment.literalValue);
        config.set(DEFAULT_VALUE, querySegment.defaultValue);
        config.set(PARAMETER_NAME, querySegment.parameterName);
        // The type is stored as its int code, which createFromConfig maps back through
        // TypeManager.
        config.set(TYPE, querySegment.parameterType.getType());
        config.set(IS_PARAMETERIZED, querySegment.parameterized);
        // Saves the effective flag, so a pair demoted by a blank query name reloads as a plain
        // segment.
        config.set(IS_NAME_VALUE_PAIR, querySegment.nameValuePair);
        config.set(QUERY_NAME, querySegment.nameInQueryString);
        config.set(IS_REQUIRED, querySegment.required);
    }

    static QuerySegment createFromConfig(final Config config) {
        if(config instanceof TagDataStoreConfig) {
            ((TagDataStoreConfig)config).setReturnContent(true);
        }
        // The reads below happen after the TagDataStoreConfig setting above, so they are all
        // affected by it.
        String literalValue = config.getString(LITERAL_VALUE);
        String defaultValue = config.getString(DEFAULT_VALUE);
        String parameterName = config.getString(PARAMETER_NAME);
        // A missing type key falls back to the string type code. Missing booleans default to
        // false, so a config without isRequired yields an optional segment, unlike the literal
        // factories.
        Type parameterType = TypeManager.INSTANCE.getNativeType(config.getInt(TYPE, NativeTypes.STRING.getType()));
        boolean isParameterized = config.getBoolean(IS_PARAMETERIZED, false);
        boolean isNameValuePair = config.getBoolean(IS_NAME_VALUE_PAIR, false);
        String queryName = config.getString(QUERY_NAME);
        boolean required = config.getBoolean(IS_REQUIRED, false);

        // Goes through the full constructor, so the blank-queryName rule is applied again on load.
        return new QuerySegment(literalValue, parameterName, parameterType, defaultValue, isParameterized, isNameValuePair, queryName, required);
    }

    /**
     * Returns a serialized format of this QuerySegment. For non-parameterized segments,
     * this is the same format as that returned by toPublishValue(). For parameterized
     * segments, the parameter name is displayed surrounded by '{' and '}'.
     */
    @Override
    public String toString() {
        String s;

        // Example: parameter "id" as a pair with query name "q" gives "q=" followed by the braced
        // "id".
        if (this.parameterized) {
            s = ParameterizedURLUtils.addCurlies(this.parameterName);
        } else {
            s = this.literalValue;
        }

        if (this.nameValuePair) {
            s = this.nameInQueryString + "=" + s;
        }

        return s;
    }

    /**
     * Returns the value of a non-parameterized QuerySegment that should be
     * used in URLs that are published. If the segment is parameterized,
     * this method throws an IllegalStateException.
     */
    public String toPublishValue() {
        if (this.parameterized) {
            throw new IllegalStateException();
        }

        // The literal is returned as stored, with no URL encoding, unlike the parameter branch of
        // the other overload.
        String s = this.literalValue;

        if (this.nameValuePair) {
            s = this.nameInQueryString + "=" + s;
        }

        return s;
    }

    /**
     * Returns the value of a parameterized QuerySegment that should be used in URLs
     * that are published.
     *
     * If the segment is not parameterized, this method throws an IllegalStateException.
     *
     * If the segment is a required name/value pair and the given parameter, when
     * converted to a string, appears as a blank string, this method returns a
     * string like the following;
     *
     *   query_name=
     *
     * If the segment is an optional segment and the given parameter, when converted
     * to a string, appears as a blank string, this method returns null.
     */
    public String toPublishValue(final Object param, final Type toType) {
        if (!this.parameterized) {
            throw new IllegalStateException();
        }

        String s;
        // Byte arrays are encoded directly. Any other value is first turned into text by toType,
        // then URL-encoded as a fragment.
        if (param instanceof byte[]) {
            s = URLTemplateUtils.urlEncode((byte[]) param);
        } else {
            try {
                s = URLTemplateUtils.urlEncodeFragment(toType.toString(param));
            } catch (UnsupportedEncodingException e) {
                // The checked encoding exception is treated as impossible and rethrown as an
                // AssertionError, so callers need no catch.
                throw new AssertionError(e);
            }
        }

        // The blank test runs on the encoded text. A required segment that is not a pair returns
        // "" rather than null, so only optional segments can be dropped.
        if (StringUtils.isBlank(s)) {
            if (this.isRequired()) {
                return this.nameValuePair ? this.nameInQueryString + "=" : "";
            } else {
                return null;
            }
        } else {
            if (this.nameValuePair) {
                s = this.nameInQueryString + "=" + s;
            }
            return s;
        }
    }

	@Override
	public boolean isSubstitutableFor(QuerySegment s) {
        // Null means the other list has nothing at this position, which only an optional segment
        // accepts. A parameter accepts anything, a literal never accepts a parameter, and two
        // literals must have equal text, compared null-safely. Query names are not compared.
        if (s == null) {
            return !isRequired();
        } else if (isParameterized()) {
            return true;
        } else if (s.isParameterized()) {
            return false;
        } else {
            return ObjectUtils.equals(getLiteral(), s.getLiteral());
        }
	}

	@Override
	public boolean isExpandable() {
		// Only parameterized segments expand, because literals have no value to supply.
		return isParameterized();
	}

	@Override
	public boolean participateToPatternCreation() {
		return true;
	}

}
