/*
 * Converts between a REST message node tree and its HTTP form, meaning a URL plus a body string,
 * following the ParameterizedURL template that the URL schema model holds for the configured root.
 * Collapsing turns the body child into body text, either form-data pairs or the first content
 * child's value. When values are requested, collapsing also rebuilds the URL into the header's URL
 * node and may default Content-Type. Expanding parses the header URL into path and query values
 * with URLParser. It then applies the schema root to a new child node through settings that feed
 * those values, and the node's own text, into the matching nodes in the order they are visited.
 */
package com.talnoro.a3.http.rest;

import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractNonCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.http.HttpTransportTemplate;
import com.talnoro.http.url.schema.model.ISegment;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.PathSegment;
import com.talnoro.http.url.schema.model.QuerySegment;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSource;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageRootApplicator;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.Multimap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;

class RESTFieldExpander extends AbstractNonCollapsibleFieldExpander {
	/**
	 * Association name that arms the form-data override: once it has been queried, a later 'param'
	 * association receives the parsed name/value pairs.
	 */
	private static final String NODE_NAME_BODY = "body";
	// Form-data body bindings use 'param'.
	private static final String NODE_NAME_PARAM = "param";
	private static final String QUERY_SPLITER = "&";
	private static final String FORM_DATA_SPLITER = "&";
	private static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * Splitting uses a limit of 2, so only the first '=' separates name from value; "a=x=y" yields
	 * name "a" and value "x=y".
	 */
	private static final String FORM_DATA_NAME_VALUE_SPLITTER = "=";
	/**
	 * May be null. In that case every call looks the model up again from the schema source, and
	 * the result is not stored.
	 */
	private final URLSchemaModel urlSchemaModel;

	RESTFieldExpander(final FieldExpanderProperties properties, final URLSchemaModel urlSchemaModel) {
		super(properties);
		this.urlSchemaModel = urlSchemaModel;
	}

	@Override
	protected AbstractFieldExpander.Result collapse(final MessageFieldNode node, CollapseSettings settings) throws Exception {
		// Without a model there is no template to follow, so collapsing fails outright.
		URLSchemaModel urlSchemaModel = getURLSchemaModel();
		if (urlSchemaModel == null) {
			return fail();
		}

		final ParameterizedURL url = urlSchemaModel.getURL(getProperties().getRoot());

		String bodyContent = null;
		if (url.hasBody()) {
			// The body is looked up under the node's first child. collapseBody returns null when
			// that body is absent or has no children.
			bodyContent = collapseBody(url, getBodyNode(node), settings.isGetValue());
		}

		// The URL and Content-Type are written only when values are requested; otherwise only the
		// body text is produced.
		if ( settings.isGetValue() ) {
			final MessageFieldNode header = settings.getHeader();
			if (header != null) {
				// Byte-array bodies default Content-Type to application/octet-stream. An existing
				// non-empty Content-Type is left as it is.
				if (url.hasBody() && ParameterizedURL.BODY_TYPE_BYTE_ARRAY.equals(url.getBodyType())) {
					setDefaultContentType(header, "application/octet-stream");
				}

				// The builder is passed as a visitor, so the URL is computed only if setURL finds
				// a URL node in the header.
				setURL(header, new Visitor<Visitor<String>>() {
					@Override
					public void visit(Visitor<String> urlHandler) {
						// Parameter nodes live under a child named after the template, and each is
						// addressed by its parameter name.
						final MessageFieldNode root = MessageFieldNodes.getNodeAtPath(node, new String[]{url.getName()});
						if (root != null) {
							final URLParser parser = new URLParser(url);
							urlHandler.visit(parser.buildURLFromNodes(root, settings.isGetValue()));
						}
					}
				});
			}
		}
		// The body content is null when the template has no body.
		return success(bodyContent);
	}

	/**
	 * Runs the URL producer with a sink that stores the built string as a STRING value on the
	 * header's URL node. Nothing happens when the header has no URL node.
	 */
	private void setURL(MessageFieldNode header, Visitor<Visitor<String>> url) {
		final MessageFieldNode urlNode = HttpTransportTemplate.getURLNode(header);
		if (urlNode != null) {
			url.visit(new Visitor<String>() {
				@Override
				public void visit(final String value) {
					urlNode.setValue(value, NativeTypes.STRING.getInstance());
				}
			});
		}
	}

	/**
	 * For form data, each child becomes name=value, joined by '&'. For example, children a="1" and
	 * b="x y" give "a=1&b=x+y", because URLEncoder turns a space into '+'. Every other body type
	 * uses only child 0, formatted by that child's type.
	 */
	private String collapseBody(final ParameterizedURL url, MessageFieldNode bodyNode, boolean useGetValue) throws UnsupportedEncodingException {
		if (bodyNode == null || bodyNode.getChildCount() == 0) {
			return null;
		}
		String bodyType = url.getBodyType();
		if (ParameterizedURL.BODY_TYPE_FORM_DATA.equals(bodyType)) {
			final StringBuilder formData = new StringBuilder();

			for (final MessageFieldNode param : bodyNode.getChildrenRO()) {
				formData.append(toFormDataFieldName(param));
				formData.append(FORM_DATA_NAME_VALUE_SPLITTER);
				formData.append(toFormDataValue(useGetValue, param));
				formData.append(FORM_DATA_SPLITER);
			}

			// The guard above ensures at least one child, so a trailing '&' is always there to
			// trim.
			return formData.substring(0, formData.length() - FORM_DATA_SPLITER.length());
		} else {
			MessageFieldNode contentNode = (MessageFieldNode) bodyNode.getChild(0);
			if (contentNode != null) {
				return contentNode.getType().toString(getNodeValue(useGetValue, contentNode));
			} else {
				return null;
			}
		}
	}

	/**
	 * Will populate a {@link List} with {@link PairValue}s where
	 * the <code>first</code> value represents the field name and
	 * the <code>optional second</code> value the field content.
	 *
	 * Handles null and takes care of url decoding.
	 **/
	private static List<PairValue<String, String>> parseFormData(String nodeContents) {
		try {
			List<PairValue<String, String>> result = new ArrayList<>();
			if (nodeContents != null) {
				for (String p : nodeContents.split(FORM_DATA_SPLITER)) {
					// "a=1&b" gives (a, "1") and (b, null): a token without '=' yields a
					// one-element array and takes the first branch.
					String[] token = p.split(FORM_DATA_NAME_VALUE_SPLITTER, 2);
					if (token == null || token.length != 2) {
						result.add(PairValue.of(URLTemplateUtils.urlDecode(token[0], DEFAULT_ENCODING), null));
					} else {
						result.add(PairValue.of(URLTemplateUtils.urlDecode(token[0], DEFAULT_ENCODING), URLTemplateUtils.urlDecode(token[1], DEFAULT_ENCODING)));
					}
				}
			}
			return result;
		} catch (UnsupportedEncodingException e) {
			// This cannot happen.
			throw new AssertionError(e);
		}
	}

	private String toFormDataFieldName(MessageFieldNode param) throws UnsupportedEncodingException {
		return URLTemplateUtils.urlEncode(param.getName(), DEFAULT_ENCODING);
	}

	/**
	 * Byte arrays go through the per-byte encoder. Any other value is formatted by the node's type
	 * and then UTF-8 encoded with URLEncoder.
	 */
	private String toFormDataValue(boolean runtime, MessageFieldNode node) throws UnsupportedEncodingException {
		Object value = getNodeValue(runtime, node);
		if ( value instanceof byte[] ) {
			return URLTemplateUtils.urlEncode((byte[])value);
		}
		else {
			return URLTemplateUtils.urlEncode(node.getType().toString(value), DEFAULT_ENCODING);
		}
	}

	/**
	 * When runtime is true, returns getExpression(true) unchanged. Otherwise returns the
	 * expression string, except that the literal "EMPTY_BYTE_ARRAY" on a byte-array node becomes
	 * "".
	 */
	private Object getNodeValue(boolean runtime, MessageFieldNode node) {
		if (runtime) {
			return node.getExpression(true);
		} else {
			String value = node.getExpression(false);
			if ("EMPTY_BYTE_ARRAY".equals(value) &&
				node.getType() == NativeTypes.BYTE_ARRAY.getInstance()) {
				value = "";
			}
			return value;
		}
	}

	/**
	 * Returns null when the node has no children.
	 */
	private static MessageFieldNode getBodyNode(MessageFieldNode root) {
		final MessageFieldNode child = (MessageFieldNode) root.getChild(0);
		if (child != null) {
			return MessageProcessingUtils.getNodeFromPath("/body", child);
		} else {
			return null;
		}
	}

	@Override
	protected boolean doExpandField(MessageFieldNode node, ExpandSettings settings) throws Exception {
		final MessageFieldNode header = settings.getHeader();
		if (node == null) {
			return false;
		}

		// The core type is saved first because the node's expression and type are overwritten
		// after a successful expansion.
		final Type coreType = node.getType();
		URLSchemaModel urlSchemaModel = getURLSchemaModel();
		if (urlSchemaModel == null) {
			return false;
		}

		// The node's own text is the body. The applicator later hands it to children of 'body', or
		// it is parsed into pairs for form data.
		final String nodeContents = node.getExpression();
		final String url = getURL(header);
		ParameterizedURL parameterizedURL = urlSchemaModel.getURL(getProperties().getRoot());
		if (new URLParser(parameterizedURL).buildNodesFromURL(node, url, nodeContents, settings.getMessageFieldNodeSettings(), settings.isSetValue())) {
			// The text has been moved into child nodes, so the node becomes an empty MESSAGE and
			// then gets its original core type back.
			node.setExpression("", NativeTypes.MESSAGE.getInstance());
			node.setCoreType(coreType);

			final MessageFieldNode urlNode = HttpTransportTemplate.getURLNode(header);
			if (urlNode != null) {
				// After expansion, the header URL holds the template's string form instead of the
				// concrete URL.
				urlNode.setExpression(parameterizedURL.toString(), urlNode.getType());
			}

			return true;
		} else {
			return false;
		}
	}

	private URLSchemaModel getURLSchemaModel() {
		if (urlSchemaModel == null) {
			return lookupSchema();
		}
		return urlSchemaModel;
	}

	/**
	 * A CachingSchemaSource is unwrapped first. Only a WebURLSchemaSource yields a model; any
	 * other source gives null, so collapse fails and expansion returns false.
	 */
	private URLSchemaModel lookupSchema() {
		SchemaSource schemaSource = StaticSchemaProvider.getSchemaProvider().getSource(getProperties().getSchemaName());
		if (schemaSource instanceof CachingSchemaSource) {
			schemaSource = CachingSchemaSource.getSchemaSource(schemaSource);
		}

		if (schemaSource instanceof WebURLSchemaSource) {
			return ((WebURLSchemaSource) schemaSource).getUrlSchemaModel();
		}

		return null;
	}

	/**
	 * Bound to one template, this class matches URLs against it and rebuilds URLs from parameter
	 * nodes. It uses the enclosing expander's properties and value helpers.
	 */
	private class URLParser {
		private final ParameterizedURL template;

		public URLParser(ParameterizedURL url) {
			template = url;
		}

		/**
		 * Returns false without touching the tree when findSegments gives null. Otherwise it adds
		 * a new child and applies the root to it, and success depends on the applicator.
		 */
		public boolean buildNodesFromURL(final MessageFieldNode expanded, final String url, final String nodeContents, final MessageFieldNodeSettings settings,
				final boolean setValue) {
			// This queue is ordered path segments first, then query segments. It is consumed by
			// getOverridingOccurences below.
			final LinkedList<PairValue<ISegment, List<String>>> matches = findSegments(url, setValue);
			if (matches == null) {
				return false;
			}

			final Schema schema = getProperties().getSchema();
			final String rootId = getProperties().getRoot();
			final Root root = (Root) schema.getRoots().getChild(rootId);
			final MessageFieldNode node = (MessageFieldNode) expanded.createNewNode();

			expanded.addChild(node);

			final List<PairValue<String, String>> formData;
			if (ParameterizedURL.BODY_TYPE_FORM_DATA.equals(template.getBodyType())) {
				formData = parseFormData(nodeContents);
			} else {
				formData = null;
			}

			final ForwardingMessageFieldNodeSettings content = new ForwardingMessageFieldNodeSettings() {
				Iterator<? extends PairValue<String, String>> nameValues = null;
				Iterator<? extends Object> contents = null;
				boolean askedBody = false;

				@Override
				protected MessageFieldNodeSettings delegate() {
					return settings;
				}

				@Override
				public int getOverridingOccurences(AssocDef assocDef, Provider<String> nodePath) {
					final PairValue<ISegment, List<String>> head = matches.peek();
					if (head != null && (ObjectUtils.equals(head.getFirst().getParameterName(), assocDef.getName()))) {
						matches.poll();
						contents = head.getSecond().iterator();
						return head.getSecond().size();
					} else {
						contents = null;
					}

					if (askedBody && NODE_NAME_PARAM.equals(assocDef.getName())) {
						if (formData != null) {
							nameValues = formData.iterator();
							return formData.size();
						}
					} else if (NODE_NAME_BODY.equals(assocDef.getName())) {
						askedBody = true;
					}

					return -1;
				}

				@Override
				public Object getOverridingNodeContents(MessageFieldNode node, Provider<String> nodePath) {
					if (nameValues != null) {
						try {
							final PairValue<String, String> nv = nameValues.next();
							node.setName(nv.getFirst());

							return nv.getSecond();
						} catch (NoSuchElementException e) {
							throw new AssertionError(e);
						}
					}

					if (contents != null) {
						return contents.next();
					}

					final MessageFieldNode parent = (MessageFieldNode) node.getParent();
					if (parent != null && NODE_NAME_BODY.equals(parent.getName())) {
						return nodeContents;
					}

					return delegate().getOverridingNodeContents(node, nodePath);
				}

				@Override
				public boolean isAlsoSetValue() {
					return setValue;
				}

			};

			boolean applied = MessageRootApplicator.setRootOnNode(node, new MappingParams(schema, root).erase().settings(content));

			if (!applied) {
				// On failure the new child is removed, so expanded keeps its earlier children.
				expanded.remove(node);
			}

			return applied;
		}

		/**
		 * With a null URL, or a path that does not fit the template, returns null at runtime so
		 * the expansion fails. Otherwise it returns an empty list, and expansion goes ahead with
		 * no URL values.
		 */
		public LinkedList<PairValue<ISegment, List<String>>> findSegments(final String url, final boolean runtime) {
			if (url == null) {
				if (runtime) {
					return null;
				} else {
					return new LinkedList<PairValue<ISegment, List<String>>>();
				}
			}

			// The code below treats the second part as starting with '?', or as null when there is
			// no '?'.
			final PairValue<String, String> parts = StringUtils.split(url, url.indexOf('?'));
			final String path = parts.getFirst();
			final List<PairValue<ISegment, List<String>>> pathMatches = findPathSegments(path, template.getPathSegments());
			if (pathMatches == null) {
				if (runtime) {
					return null;
				} else {
					return new LinkedList<PairValue<ISegment, List<String>>>();
				}
			}

			// strip the leading '?'
			final String query = parts.getSecond() != null ? parts.getSecond().substring(1) : null;

			final List<PairValue<ISegment, List<String>>> queryMatches;
			if (query != null) {
				queryMatches = findQuerySegments(query, template.getQuerySegments());
			} else {
				queryMatches = Collections.emptyList();
			}

			final LinkedList<PairValue<ISegment, List<String>>> matches = new LinkedList<PairValue<ISegment, List<String>>>();
			matches.addAll(pathMatches);
			matches.addAll(queryMatches);
			return matches;
		}

		/**
		 * For "id=7&id=8&flag", params maps id to [7, 8] and parts holds [flag]. Name/value
		 * segments take every value for their query name, which may be none. Bare segments each
		 * consume the next part in order, even when not parameterized, which keeps later bare
		 * segments aligned. Only parameterized segments produce entries.
		 */
		private List<PairValue<ISegment, List<String>>> findQuerySegments(final String query, final List<QuerySegment> querySegments) {
			final Multimap<String, String> params = ArrayListMultimap.create();
			final LinkedList<String> parts = new LinkedList<String>();
			for (String p : query.split(QUERY_SPLITER)) {
				String[] token = p.split(FORM_DATA_NAME_VALUE_SPLITTER, 2);
				if (token == null || token.length != 2) {
					parts.add(p);
				} else {
					params.put(token[0], token[1]);
				}
			}

			List<PairValue<ISegment, List<String>>> result = new ArrayList<PairValue<ISegment, List<String>>>();

			for (final QuerySegment seg : querySegments) {
				String part = null;
				if (!seg.isNameValuePair()) {
					part = parts.poll();
				}

				if (seg.isParameterized()) {
					Function<String, String> transform = new Function<String, String>() {
						@Override
						public String apply(String from) {
							// Byte-array values are percent-decoded to raw bytes and returned as
							// hex text. All other values are UTF-8 decoded.
							if (NativeTypes.BYTE_ARRAY.getInstance().equals(seg.getType())) {
								return GeneralUtils.toHex(URLTemplateUtils.urlDecode(from));
							} else {
								try {
									return URLTemplateUtils.urlDecode(from, DEFAULT_ENCODING);
								} catch (UnsupportedEncodingException e) {
									throw new AssertionError(e);
								}
							}
						}
					};

					if (seg.isNameValuePair()) {
						result.add(PairValue.of((ISegment) seg, new ArrayList<String>(Collections2.transform(params.get(seg.getQueryName()), transform))));
					} else if (part != null) {
						result.add(PairValue.of((ISegment) seg, Collections.singletonList(transform.apply(part))));
					}
				}
			}

			return result;
		}

		/**
		 * Builds one regex: literals are quoted and each parameter becomes a lazy group. For
		 * example, "/users/", {id}, "/orders" matches "/users/42/orders" with id="42". The whole
		 * path must match, otherwise null is returned. Path values are not URL-decoded.
		 */
		private List<PairValue<ISegment, List<String>>> findPathSegments(String path, List<PathSegment> pathSegments) {
			final List<PathSegment> matches = new ArrayList<PathSegment>();
			final StringBuilder p = new StringBuilder();
			for (final PathSegment seg : pathSegments) {
				if (seg.isParameterized()) {
					p.append("(.*?)");
					matches.add(seg);
				} else {
					p.append(Pattern.quote(seg.getLiteral()));
				}
			}

			final Matcher matcher = Pattern.compile(p.toString()).matcher(path);
			if (!matcher.matches()) {
				return null;
			}

			List<PairValue<ISegment, List<String>>> result = new ArrayList<PairValue<ISegment, List<String>>>(matches.size());
			for (int i = 0; i < matcher.groupCount(); ++i) {
				result.add(PairValue.of((ISegment) matches.get(i), Collections.singletonList(matcher.group(i + 1))));
			}

			return result;
		}

		/**
		 * A missing path parameter node is still published, as null with the segment's type, and a
		 * null result is dropped. A missing query parameter node is skipped entirely.
		 */
		public String buildURLFromNodes(MessageFieldNode parent, boolean getValue) {
			final StringBuilder url = new StringBuilder();
			for (final PathSegment pathSegment : template.getPathSegments()) {
				if (pathSegment.isParameterized()) {
					final MessageFieldNode param = MessageFieldNodes.getNodeAtPath(parent, new String[] { pathSegment.getParameterName() });
					final String value;
					if (param != null) {
						value = pathSegment.toPublishValue(getNodeValue(getValue, param), param.getType());
					} else {
						value = pathSegment.toPublishValue(null, pathSegment.getType());
					}

					if (value != null) {
						url.append(value);
					}
				} else {
					url.append(pathSegment.toPublishValue());
				}
			}
			final List<QuerySegment> querySegments = template.getQuerySegments();
			if ( template.hasQuerySegments() ) {
				final StringBuilder queryBuilder = new StringBuilder("?");
				for (final QuerySegment querySegment : querySegments) {
					if (querySegment.isParameterized()) {
						final MessageFieldNode param = MessageFieldNodes.getNodeAtPath(parent, new String[] { querySegment.getParameterName() });
						if (param != null) {
							final String value = querySegment.toPublishValue(getNodeValue(getValue, param), param.getType());
							if (value != null) {
								queryBuilder.append(value);
								queryBuilder.append(QUERY_SPLITER);
							}
						}
					} else {
						queryBuilder.append(querySegment.toPublishValue());
						queryBuilder.append(QUERY_SPLITER);
					}
				}

				// Removes the trailing '&'. If nothing was appended it removes the '?' itself,
				// leaving length 0, so the query is omitted; "?a=1&" becomes "?a=1".
				queryBuilder.deleteCharAt(queryBuilder.length() - QUERY_SPLITER.length());
				if (queryBuilder.length() > 1) {
					url.append(queryBuilder);
				}
			}

			return url.toString();
		}
	}

	/**
	 * A null or empty existing value is overwritten. When the node is missing, it is created under
	 * /httpDetails/httpHeaders, which must already exist.
	 */
	private void setDefaultContentType(MessageFieldNode header, String defContentType) {
		if (header == null || defContentType == null) {
			return;
		}

		MessageFieldNode contentType = MessageProcessingUtils.getNodeFromPath("/httpDetails/httpHeaders/Content-Type", header);
		if (contentType != null) {
			final Object value = contentType.getValue();
			if (value == null || "".equals(value)) {
				// update as per default
			} else {
				return; // keep existing setting
			}
		} else {
			contentType = (MessageFieldNode) header.createNewNode();
			contentType.setName("Content-Type");
			MessageProcessingUtils.getNodeFromPath("/httpDetails/httpHeaders", header).addChild(contentType);
		}

		contentType.setValue(defContentType, NativeTypes.STRING.getInstance());
	}
	/**
	 * Prefers the URL node's value and falls back to its expression. Returns null when the header
	 * has no URL node.
	 */
	private static String getURL(MessageFieldNode header) {
		final MessageFieldNode urlNode = HttpTransportTemplate.getURLNode(header);
		if (urlNode != null) {
			String url = StringUtils.nullableValueOf(urlNode.getValue());
			if (url == null) {
				url = urlNode.getExpression();
			}

			return url;
		}
		return null;
	}
}
