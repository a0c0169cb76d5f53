/*
 * Maps an HTTP message onto message fields and back, using a parameterized URL template. Expanding
 * reads the actual URL from the header's URL node and matches its path against a regex built from
 * the template, where each expandable parameter becomes a lazy capture group. It splits the query
 * into expected name/value pairs and positional inline parts, and hands the resulting ordered
 * segment values to WebUrlFieldExpanderSettings together with the body, either as parsed form
 * pairs or as raw content. Collapsing serialises the body node to a string and, when values are
 * requested, rebuilds the URL from the template and the parameter nodes into the header. The
 * schema model comes from the constructor or, when that is null, from a WebURLSchemaSource on each
 * call.
 */
package com.talnoro.http.url.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractNonCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.bytes.ByteArrayFieldExpander;
import com.talnoro.a3.bytes.IncorrectEncodingException;
import com.talnoro.a3.http.HttpTransportTemplate;
import com.talnoro.a3.http.webforms.urlencoded.WebFormExpandUtils;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.model.ISegment;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.PathSegment;
import com.talnoro.http.url.schema.model.QuerySegment;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSource;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Non-collapsible field expander that maps a parameterized URL and the HTTP
 * body of a message onto message fields.
 */

public class WebUrlFieldExpander extends AbstractNonCollapsibleFieldExpander
{
    /**
     * Splits the incoming query and joins published query parts; buildQuery uses its length to
     * trim the trailing separator, so it must stay one character.
     */
    private static final String QUERY_SPLITER = "&";
    /**
     * Used for inline form parsing and collapsing, and for percent-decoding non-byte-array segment
     * values.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Fallback ending for non-strict path matching: it accepts an opening parenthesis followed by
     * one or more characters after the templated path.
     */
    public static final String URL_END_FILTER_ODATA_FUNCTION = "\\(.+";
    /**
     * Default regex ending: a lazy optional slash, so a single trailing '/' still lets the whole
     * path match.
     */
    public static final String URL_COMMON_END_FILTER = "/??";

    /**
     * May be null, in which case getURLSchemaModel looks the model up from the schema source
     * instead.
     */
    private final URLSchemaModel urlSchemaModel;

    WebUrlFieldExpander(FieldExpanderProperties fieldExpanderProperties, URLSchemaModel urlSchemaModel) {
        super(fieldExpanderProperties);
        this.urlSchemaModel = urlSchemaModel;
    }

    /**
     * Returns fail() rather than throwing when no model is available, but throws when the model
     * has no URL for the configured root. The body is always collapsed; the header is touched only
     * when values are requested and a header node exists.
     */
    @Override
    protected AbstractFieldExpander.Result collapse(MessageFieldNode parent, CollapseSettings settings) throws Exception
    {
        URLSchemaModel urlSchemaModel = getURLSchemaModel();
        if(urlSchemaModel == null) {
            return fail();
        }

        ParameterizedURL url = urlSchemaModel.getURL(super.getProperties().getRoot());
        if (url == null) {
            throw new GHException(MessageFormat.format(GHMessages.WebUrlFieldExpander_NoRootError, getProperties().getRoot(), urlSchemaModel.getSchemaName()));
        }
        MessageFieldNode body = getBodyNode(parent);

        Type targetType = parent.getCoreType();
        final String bodyContent = collapseBody(body, settings.isGetValue(), targetType);
        if (settings.isGetValue())
        {
            MessageFieldNode target = settings.getHeader();
            if (target != null)
            {
                // A non-blank body on a byte-array message gets a default octet-stream
                // Content-Type unless its only child is MIME-formatted. A non-blank result implies
                // a non-null body, so bodyHasMimeContent can dereference it.
                if (StringUtils.isNotBlank(bodyContent)
                        && NativeTypes.BYTE_ARRAY.getInstance().equals(parent.getCoreType())
                        && !bodyHasMimeContent(body))
                {
                    setDefaultContentType(target, "application/octet-stream");
                }

                // The callback runs only if the header has a URL node, and writes a URL only if
                // the parent has a node named after the URL.
                setURL(target, visitor -> {
                    MessageFieldNode source = MessageFieldNodes.getNodeAtPath(parent, url.getName());
                    if (source != null)
                    {
                        visitor.visit(collapse(url, source, settings.isGetValue()));
                    }
                });
            }
        }

        return success(bodyContent);
    }

    /**
     * True only when the body has exactly one child whose node formatter is "mime_nodeformatter".
     */
    private static boolean bodyHasMimeContent(MessageFieldNode body)
    {
        if (body.getChildCount() != 1)
        {
            return false;
        }
        
        return "mime_nodeformatter".equals(((MessageFieldNode) body.getChild(0)).getNodeFormatter());
    }

    @Override
    public MessageFieldNode getCollapseNodeForViewer(MessageFieldNode toCollapseFrom)
    {
        return getBodyNode(toCollapseFrom);
    }

    /**
     * Runs the given callback with a writer that stores a string into the header's URL node; with
     * no URL node the callback is never invoked.
     */
    private void setURL(MessageFieldNode target, Visitor<Visitor<String>> url)
    {
        MessageFieldNode urlNode = HttpTransportTemplate.getURLNode(target);
        if (urlNode != null)
        {
            url.visit(value -> urlNode.setValue(value, NativeTypes.STRING.getInstance()));
        }
    }

    /**
     * Returns null for a missing or childless body. A single child named "text" (string messages)
     * or "data" (any other type) is rendered directly, and must have exactly the message's type.
     * For example, a string message whose body holds only text "abc" yields "abc". Any other body
     * shape is collapsed as a UTF-8 inline web form, which is allowed only on string messages.
     */
    private String collapseBody(MessageFieldNode body, boolean fromValue, Type parentType) throws GHException, UnsupportedEncodingException, FormatterException
    {
        if (body == null || body.getChildCount() == 0)
        {
            return null;
        }

        if (body.getChildCount() == 1)
        {
            MessageFieldNode node = (MessageFieldNode) body.getChild(0);

            String name;
            if (NativeTypes.STRING.getInstance().equals(parentType))
            {
                name = "text";
            }
            else
            {
                name = "data";
            }

            if (name.equals(node.getName()))
            {
                if (node.getType().equals(parentType))
                {
                    return node.getType().toString(getNodeValue(fromValue, node));
                }
                else
                {
                    // The child has the expected name but the wrong type, so it is neither direct
                    // content nor a form.
                    throw new GHException(MessageFormat.format(GHMessages.WebUrlFieldExpander_nodeCalledParamDoesntHaveExpectedType, "body"));
                }
            }
        }

        // Anything else is treated as an inline web form
        if (NativeTypes.STRING.getInstance().equals(parentType))
        {
            return WebFormExpandUtils.collapseForm(null, null, body, fromValue, DEFAULT_ENCODING);
        }

        throw new GHException(GHMessages.WebUrlFieldExpander_canOnlyHaveAnInlineWebFormOnATextMessage);
    }

    private static Object getNodeValue(boolean fromValue, MessageFieldNode source)
    {
        // With fromValue set, the node's expression is taken via getExpression(true); otherwise
        // the byte-array normalised expression is used.
        return fromValue ? source.getExpression(true) : ByteArrayFieldExpander.getNormalizedExpresion(source);
    }

    /**
     * The first child is treated as the schema root, and the body is looked up at "/body" beneath
     * it; the result is null when there is no first child.
     */
    private static MessageFieldNode getBodyNode(MessageFieldNode toCollapseFrom)
    {
        MessageFieldNode schemaNode = (MessageFieldNode) toCollapseFrom.getChild(0);
        if (schemaNode != null)
        {
            return (MessageFieldNode) MessageProcessingUtils.getNodeFromPath("/body", schemaNode); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Requires a model and a URL for the root, otherwise throws. The actual URL is read from the
     * header before the same node's expression is overwritten with the template's text, so this
     * order must be kept. The root's precise expression is used as the body content.
     */
    @Override
    protected void doExpandField(MessageFieldNode root, ExpandSettings settings) throws Exception
    {
        URLSchemaModel urlSchemaModel = getURLSchemaModel();
        if(urlSchemaModel == null) {
            throw new GHException(MessageFormat.format(GHMessages.WebUrlFieldExpander_0, WebURLSchemaSource.SCHEMA_TYPE.text(), getProperties().getSchemaName()));
        }

        MessageFieldNode header = settings.getHeader();
        ParameterizedURL x = urlSchemaModel.getURL(getProperties().getRoot());
        if (x == null) {
            throw new GHException(MessageFormat.format(GHMessages.WebUrlFieldExpander_NoRootError, getProperties().getRoot(), urlSchemaModel.getSchemaName()));
        }
        String url = getURL(header);

        expand(x, root, url, MessageFieldNodes.getPreciseExpression(root), settings);

        MessageFieldNode urlNode = HttpTransportTemplate.getURLNode(header);
        if(urlNode != null) {
            String urlString = x.toString();
            urlNode.setExpression(urlString, urlNode.getType());
        }
    }

    /**
     * The lookup is not cached, so each call without a constructor model consults the schema
     * source again.
     */
    private URLSchemaModel getURLSchemaModel() {
        if( urlSchemaModel == null ) {
            return lookupSchema();
        } else {
            return urlSchemaModel;
        }
    }

    /**
     * Yields null for any schema source that is not a WebURLSchemaSource; callers decide whether
     * that fails or throws.
     */
    private URLSchemaModel lookupSchema() {
        SchemaSource schemaSource = getProperties().getSchemaSource();
        if (schemaSource instanceof WebURLSchemaSource) {
            return ((WebURLSchemaSource)schemaSource).getUrlSchemaModel();
        } else {
            return null;
        }
    }

    /**
     * URL segments are matched first, strictly when values are being set. An inline-form template
     * parses the body into name/value pairs and passes no raw body; otherwise the raw body and the
     * parent's type are passed on for the text/data child.
     */
    private void expand(ParameterizedURL urlSchema, MessageFieldNode parent, String actualUrl, String bodyContent, ExpandSettings settings)
                    throws Exception
    {
        List<MatchedSegment> extractFields = findSegments(urlSchema, actualUrl, settings.isSetValue());

        if (urlSchema.isFormDataInline())
        {
            try
            {
                List<PairValue<String, String>>  namedValues = WebFormExpandUtils.parseForm(null, bodyContent, DEFAULT_ENCODING);
                addChild(parent, getProperties().getSchema(), getProperties().getRoot(), newSettings(settings, extractFields, namedValues, null, null));
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a charset every JVM must support, so this branch cannot be reached.
                throw new AssertionError(e);
            }
        }
        else
        {
            addChild(parent, getProperties().getSchema(), getProperties().getRoot(), newSettings(settings, extractFields, null, bodyContent, parent.getType()));
        }
    }

    private static MessageFieldNodeSettings newSettings(ExpandSettings settings, List<MatchedSegment> extractFields, List<PairValue<String, String>> namedValues, String bodyContent, Type type)
    {
        // The matched segments become name/value-list pairs, which the settings consume strictly
        // in this order.
        return new WebUrlFieldExpanderSettings(settings, bodyContent, type, MatchedSegment.asPairValues(extractFields), namedValues);
    }

    /**
     * A null or empty URL throws in strict mode and otherwise yields no segments. The URL is cut
     * at its first '?', and the query part has that leading character dropped. For example,
     * "/orders/42?id=7" gives the path "/orders/42" and the query "id=7". Path segments always
     * precede query segments in the result, because the settings object matches them head-first.
     */
    static List<MatchedSegment> findSegments(ParameterizedURL urlSchema, String actualUrl, boolean failOnBadUrl) throws GHException
    {
        if (actualUrl == null || actualUrl.length() == 0)
        {
            if (failOnBadUrl)
            {
                throw new GHException(GHMessages.WebUrlFieldExpander_1);
            }
            return new LinkedList<>();
        }

        PairValue<String, String> split = com.talnoro.utils.StringUtils.split(actualUrl, actualUrl.indexOf('?'));

        // split actual url into path and query segments
        String actualPath = split.getFirst();
        List<MatchedSegment> pathSegments = matchPath(urlSchema, actualPath, failOnBadUrl);
        String actualQuery = split.getSecond() != null ? split.getSecond().substring(1) : null;
        List<MatchedSegment> querySegments;

        if (actualQuery != null)
        {
            querySegments = findQuerySegments(actualQuery, urlSchema.getQuerySegments());
        }
        else
        {
            querySegments = Collections.emptyList();
        }

        LinkedList<MatchedSegment> result = new LinkedList<>();
        result.addAll(pathSegments);
        result.addAll(querySegments);
        return result;
    }

    static List<MatchedSegment> matchPath(ParameterizedURL urlSchema, String actualPath) throws GHException
    {
        return matchPath(urlSchema, actualPath, false);
    }

    /**
     * First tries the pattern with the default ending. If that fails, it retries with the
     * parenthesis ending in non-strict mode, or the same default ending in strict mode, and throws
     * with the last pattern if that fails too. The parameter list is not cleared before the retry;
     * the same segments are appended again in the same order, so the first groupCount entries
     * still line up with the capture groups.
     */
    static List<MatchedSegment> matchPath(ParameterizedURL urlSchema, String actualPath, boolean failOnBadUrl) throws GHException
    {
        List<PathSegment> parameters = new ArrayList<>();
        Pattern pattern = toPattern(urlSchema, parameters, failOnBadUrl);

        List<MatchedSegment> segments = findPathSegments(pattern, actualPath, parameters);
        if (segments == null)
        {
            pattern = toPattern(urlSchema, parameters, failOnBadUrl ? URL_COMMON_END_FILTER : URL_END_FILTER_ODATA_FUNCTION, failOnBadUrl);
            segments = findPathSegments(pattern, actualPath, parameters);
            if (segments == null)
            {
                throw new GHException(MessageFormat.format(GHMessages.WebUrlFieldExpander_2, actualPath, pattern.pattern()));
            }
        }

        return segments;
    }

    /**
     *
     * Finds segments of query string
     *
     * @param query
     *      x=1&amp;y=2
     * @param querySegments
     *      Expected query params defined by base URL template
     * @return never null
     *
     */
    private static List<MatchedSegment> findQuerySegments(String query, List<QuerySegment> querySegments) throws GHException
    {
        // A multimap keeps repeated keys in arrival order, so "a=1&a=2" gives parameter a the
        // values ["1", "2"].
        Multimap<String,String> nameValuePairs = ArrayListMultimap.create();
        LinkedList<String> inlineParameters = new LinkedList<>();

        splitQueryIntoParamsAndParts(query, querySegments, nameValuePairs, inlineParameters);

        List<MatchedSegment> segments = new ArrayList<>();
        for (QuerySegment segment : querySegments)
        {
            // Every segment that is not a name/value pair, literal or parameterized, consumes the
            // next inline part. This keeps later inline parameters aligned with their position in
            // the query.
            String plainText = !segment.isNameValuePair() ? inlineParameters.poll() : null;
            if (segment.isParameterized())
            {
                Collection<String> values = null;
                if (segment.isNameValuePair())
                {
                    values = nameValuePairs.get(segment.getQueryName());
                }
                else
                {
                    if (plainText != null)
                    {
                        values = Collections.singleton(plainText);
                    }
                }

                // A name/value segment always yields an entry, possibly with an empty list when
                // its key is absent, which means zero occurrences. An inline parameter with no
                // remaining part yields no entry at all.
                if (values != null)
                {
                    segments.add(new MatchedSegment(segment.getParameterName(), decodeValues(values, segment)));
                }
            }
        }

        return segments;
    }

    private static void splitQueryIntoParamsAndParts(String query, List<QuerySegment> querySegments, Multimap<String, String> nameValuePairs, LinkedList<String> inlineParameters)
    {
        Set<String> parameterKeys = getParameterKeys(querySegments);

        // Each part is split on its first '=' only, so "a=b=c" gives key "a" and value "b=c".
        // String.split drops trailing empty parts, so "a=1&" has one part. Parts without '=' or
        // with an unexpected key go to the inline list in query order.
        for (String p : query.split(QUERY_SPLITER))
        {
            String[] pv = p.split("=", 2); //$NON-NLS-1$
            if (isExpectedKeyValuePair(pv, parameterKeys))
            {
                nameValuePairs.put(pv[0], pv[1]);
            }
            else
            {
                inlineParameters.add(p);
            }
        }
    }

    private static boolean isExpectedKeyValuePair(String[] pv, Set<String> parameterKeys)
    {
        if (pv != null && pv.length == 2 && parameterKeys.contains(pv[0]))
        {
            return true;
        }

        return false;
    }

    /**
     * Only name/value segments contribute keys; inline segments are matched by position instead.
     */
    private static Set<String> getParameterKeys(List<QuerySegment> querySegments)
    {
        return querySegments.stream()
                .filter(QuerySegment::isNameValuePair)
                .map(QuerySegment::getQueryName)
                .collect(Collectors.toSet());
    }

    private static List<String> decodeValues(Collection<String> values, QuerySegment segment) throws GHException
    {
        List<String> transformed = new ArrayList<>();
        for (String value : values)
        {
            transformed.add(decode(value, segment));
        }

        return transformed;
    }

    /**
     * Byte-array segments are percent-decoded to bytes and returned as a hex string; every other
     * type is decoded as UTF-8 text. Either decoding failure is rethrown as a GHException.
     */
    private static String decode(String value, ISegment segment) throws GHException
    {
        if (NativeTypes.BYTE_ARRAY.getInstance().equals(segment.getType()))
        {
            byte[] decoded = URLTemplateUtils.urlDecode(value);
            String hexString = GeneralUtils.toHex(decoded);
            return hexString;
        }
        else
        {
            try
            {
                return URLTemplateUtils.urlDecode(value, DEFAULT_ENCODING);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new GHException(e);
            }
            catch (IncorrectEncodingException e)
            {
                throw new GHException(MessageFormat.format(GHMessages.WebUrlFieldExpander_failedToDecode, e.getMessage()), e);
            }
        }
    }

    /**
     *
     * Creates a pattern from parameterized URL.
     *
     * @param urlTemplate
     *      Root, hard-coded and parameterized segments
     * @param parametersOut
     *      {@link PathSegment} in the order in which they must be applied to pattern
     * @param endingFilter
     *      Expression appended to the end of the pattern
     * @return
     *      Pattern for matching input URL string
     */
    static Pattern toPattern(ParameterizedURL urlTemplate, List< ? super PathSegment> parametersOut, String endingFilter)
    {
        return toPattern(urlTemplate, parametersOut, endingFilter, false);
    }

    /**
     * Literal text, starting with the base path, accumulates and is flushed quoted before each
     * capture group. Segments that don't take part in pattern creation are skipped unless matching
     * is strict. A parameterized segment becomes a "(.*?/?)" group only when it is expandable or
     * matching is strict; otherwise its literal text is matched. For example, base "/api", literal
     * "/orders/" and parameter {id} give \Q/api/orders/\E(.*?/?)/??, which captures "42" from
     * "/api/orders/42".
     */
    static Pattern toPattern(ParameterizedURL urlTemplate, List< ? super PathSegment> parametersOut, String endingFilter, boolean failOnBadUrl)
    {
        StringBuilder p = new StringBuilder();
        StringBuilder literalBuilder = new StringBuilder(urlTemplate.getBasePath());
        for (PathSegment pathSegment: urlTemplate.getPathSegments())
        {
            if (!pathSegment.participateToPatternCreation() && !failOnBadUrl)
            {
                continue;
            }

            if (pathSegment.isParameterized() && (pathSegment.isExpandable() || failOnBadUrl))
            {
                flush(literalBuilder, p);

                p.append("(.*?/?)"); //$NON-NLS-1$
                // Parameters are recorded in group order; findPathSegments relies on list index i
                // matching group i + 1.
                parametersOut.add(pathSegment);
            }
            else
            {
                literalBuilder.append(pathSegment.getLiteral());
            }
        }
        flush(literalBuilder, p);

        p.append(endingFilter);
        Pattern pattern = Pattern.compile(p.toString());
        return pattern;
    }

    static Pattern toPattern(ParameterizedURL urlTemplate, List< ? super PathSegment> parametersOut)
    {
        return toPattern(urlTemplate, parametersOut, false);
    }

    static Pattern toPattern(ParameterizedURL urlTemplate, List< ? super PathSegment> parametersOut, boolean failOnBadUrl)
    {
        return toPattern(urlTemplate, parametersOut, URL_COMMON_END_FILTER, failOnBadUrl);
    }

    /**
     * Empties the literal buffer into the pattern. A lone "/" is appended as is, and anything else
     * is quoted so regex metacharacters in literals match literally.
     */
    private static void flush(StringBuilder literalBuilder, StringBuilder p)
    {
        if (literalBuilder.length() <= 0)
        {
            return;
        }

        String literal = literalBuilder.toString();
        literalBuilder.setLength(0);

        if (!"/".equals(literal))
        { //$NON-NLS-1$
            literal = Pattern.quote(literal);
        }
        p.append(literal);
    }

    /**
     *
     * @param expected
     *      Pattern created for required template
     * @param actualPath
     *      Actual URL string
     * @param requiredGroups
     *      {@link PathSegment} that require corresponding group in
     *      pattern. The order of segments corresponds to groups in the
     *      pattern
     * @return
     *      Matched segments, or null if the path does not match the pattern
     */
    private static List<MatchedSegment> findPathSegments(Pattern expected, String actualPath, List<PathSegment> requiredGroups) throws GHException
    {
        // matches() must consume the entire path, which is why toPattern always appends an ending
        // filter for trailing text.
        Matcher matcher = expected.matcher(actualPath);
        if (!matcher.matches())
        {
            return null;
        }

        List<MatchedSegment> parsedSegments = new ArrayList<>(requiredGroups.size());
        for (int i = 0; i < matcher.groupCount(); i++)
        {
            String valueName = requiredGroups.get(i).getParameterName();
            // Path values are percent-decoded like query values; a '+' in a path stays a plus.
            List<String> valueContent = Collections.singletonList(decode(matcher.group(i + 1).replace("+", "%2B"), requiredGroups.get(i)));
            parsedSegments.add(new MatchedSegment(valueName, valueContent));
        }
        return parsedSegments;
    }

    /**
     * Builds the base path, then the path segments, then the query, in that order.
     */
    private static String collapse(ParameterizedURL urlSchema, MessageFieldNode source, boolean useValue)
    {
        StringBuilder url = new StringBuilder(urlSchema.getBasePath());
        buildPath(urlSchema, source, useValue, url);
        buildQuery(urlSchema, source, useValue, url);
        return url.toString();
    }

    /**
     * Parameterized parts whose node is missing or whose publish value is null are omitted, while
     * literal parts are always included. The final deleteCharAt removes either the trailing '&'
     * or, when nothing was added, the '?' itself. For example, "?a=1&" becomes "?a=1" and is
     * appended, while a bare "?" becomes empty and is dropped.
     */
    private static void buildQuery(ParameterizedURL urlSchema, MessageFieldNode parent, boolean fromValue, StringBuilder url)
    {
        StringBuilder queryBuilder = new StringBuilder("?"); //$NON-NLS-1$
        for (QuerySegment querySegment : urlSchema.getQuerySegments())
        {
            if (querySegment.isParameterized())
            {
                MessageFieldNode param = MessageFieldNodes.getNodeAtPath(parent, querySegment.getParameterName());
                if (param != null)
                {
                    String value = querySegment.toPublishValue(getNodeValue(fromValue, param), param.getType());
                    if (value != null)
                    {
                        queryBuilder.append(value);
                        queryBuilder.append(QUERY_SPLITER);
                    }
                }
            }
            else
            {
                queryBuilder.append(querySegment.toPublishValue());
                queryBuilder.append(QUERY_SPLITER);
            }
        }

        queryBuilder.deleteCharAt(queryBuilder.length() - QUERY_SPLITER.length());
        if (queryBuilder.length() > 1)
        {
            url.append(queryBuilder);
        }
    }

    /**
     * Literal segments are always published; parameterized ones are appended only when
     * getPublishValue returns non-null.
     */
    private static StringBuilder buildPath(ParameterizedURL urlSegments, MessageFieldNode source, boolean useValue, StringBuilder url)
    {
        for (PathSegment pathSegment : urlSegments.getPathSegments())
        {
            if (pathSegment.isParameterized())
            {
                String value = getPublishValue(source, useValue, pathSegment);
                if (value != null)
                {
                    url.append(value);
                }
            }
            else
            {
                url.append(pathSegment.toPublishValue());
            }
        }
        return url;
    }

    /**
     * A missing node still goes to the segment, with a null value and the segment's own type, so
     * the segment decides what to publish.
     */
    private static String getPublishValue(MessageFieldNode source, boolean useValue, PathSegment pathSegment)
    {
        MessageFieldNode param = MessageFieldNodes.getNodeAtPath(source, pathSegment.getParameterName());
        if (param != null)
        {
            return pathSegment.toPublishValue(getNodeValue(useValue, param), param.getType());
        }
        return pathSegment.toPublishValue(null, pathSegment.getType());
    }

    /**
     * A Content-Type header that is null or empty is filled in, and a missing one is created under
     * /httpDetails/httpHeaders. A header that already has a non-empty value is left as it is.
     */
    private void setDefaultContentType(MessageFieldNode target, String defContentTypeToSet)
    {
        if(target != null && defContentTypeToSet != null)
        {
            MessageFieldNode contentType =
                    (MessageFieldNode) MessageProcessingUtils.getNodeFromPath(
                            "/httpDetails/httpHeaders/Content-Type", target); //$NON-NLS-1$

            if(contentType != null &&
               (contentType.getValue() == null ||
                (contentType.getValue() != null && "".equals(contentType.getValue())))) //$NON-NLS-1$
            {
                contentType.setValue(defContentTypeToSet, NativeTypes.STRING.getInstance());
            }
            else if(contentType == null)
            {
                contentType = target.createNewNode();
                contentType.setName("Content-Type"); //$NON-NLS-1$

                ((MessageFieldNode)MessageProcessingUtils.getNodeFromPath(
                        "/httpDetails/httpHeaders", target)).addChild(contentType); //$NON-NLS-1$
                contentType.setValue(defContentTypeToSet, NativeTypes.STRING.getInstance());
            }
        }
    }

    /**
     * Prefers the URL node's value and falls back to its expression. The chosen text is also
     * stored as the node's pre-processor expression. Returns null when the header has no URL node.
     */
    private static String getURL(MessageFieldNode header)
    {
        String url = null;
        MessageFieldNode urlNode = HttpTransportTemplate.getURLNode(header);
        if (urlNode != null)
        {
            url = com.talnoro.utils.StringUtils.nullableValueOf(urlNode.getValue());
            if (url == null)
            {
                url = urlNode.getExpression();
            }
            urlNode.setPreProcessorExpression(url);
        }
        return url;
    }
}
