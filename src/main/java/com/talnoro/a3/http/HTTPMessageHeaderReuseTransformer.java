/*
 * Supplies the HTTP header rewrites applied when a recorded message is reused. The optional set is
 * built once and passed to the superclass constructor; it removes a fixed list of headers. The
 * mandatory set is built per call around a transport provider. It makes the URL relative to the
 * transport's root resource path and strips the 'HTTP/' prefix from the version.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformations;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.lang.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Message header re-use transformations for HTTP transport
 * <p>
 * Mandatory transformations are:
 * <ul><li>Change 'URL' to be relative to HTTP transport Root Resource Path</li>
 * <li>Change 'httpDetails/Version' value to remove redundant HTTP/ part</ul>
 */
public class HTTPMessageHeaderReuseTransformer extends AbstractMessageHeaderReuseTransformer {

	public static final String HTTP_HEADERS = "/httpDetails/httpHeaders";
	public static final String HTTP_URL = "/URL";
	public static final String HTTP_VERSION = "/httpDetails/Version";


    private final static String[] TO_REMOVE =
    {
    	"Transfer-encoding",
    	"Content-Length",
    	"User-Agent",
    	"Host",
    	"Accept",
    	"Accept-Language",
    	"Accept-Encoding",
    	"Proxy-Connection",
    	"Cookie",
    	"Cache-Control",
    	"Connection",
    	"Date",
    	"Server",
    	"Expires",
    	"Vary",
    	"Content-Encoding"
    };


	public HTTPMessageHeaderReuseTransformer() {
		super(buildOptionalTransformations());
	}

	@Override
	protected Collection<TransformationEntry> getMandatoryTransformations(final Provider<Transport> transportProvider) {

		List<TransformationEntry> transformations = new ArrayList<TransformationEntry>();
		// Set URL as relative to resource path on the transport
		transformations.add(new TransformationEntry(HTTP_URL, new NodeTransformations.AbstractNodeTransformation() {
			@Override
			public void transform(MessageFieldNode node) {
				String nodeUrl = node.getExpression();
				if (StringUtils.isNotBlank(nodeUrl)) {
					// The provider is asked only when the transformation runs, not when the
					// entries are built, and it must yield an HttpTransport or null; with null,
					// the URL is left unchanged.
					HttpTransport httpTransport = (HttpTransport) transportProvider.get();

					if (httpTransport != null) {
						String transportRootResourcePath = httpTransport.getTransportConfiguration().getCommonSettings().getRootResourcePath();

						if (StringUtils.isNotBlank(transportRootResourcePath)) {
							// Both expression and value receive the shortened URL: root '/api' and
							// URL '/api/orders/7' give '/orders/7'. A URL that does not start with
							// the root keeps its original text.
							if (nodeUrl.startsWith(transportRootResourcePath)) {
								node.setExpression(nodeUrl.substring(transportRootResourcePath.length()), node.getType());
								node.setValue(nodeUrl.substring(transportRootResourcePath.length()), node.getType());
							}
						}
					}
				}
			}
		}));

		// Remove HTTP/ from Version value
		transformations.add(new TransformationEntry(HTTP_VERSION, null, new NodeTransformations.RegexReplace("[Hh][Tt][Tt][Pp]/", "", null)));

		// The version rule above spells each letter in both cases, so 'HTTP/1.1' and 'http/1.1'
		// both become '1.1'; the returned list is read-only.
		return Collections.unmodifiableList(transformations);
	}

	private static List<TransformationEntry> buildOptionalTransformations() {
		List<TransformationEntry> transformations = new ArrayList<TransformationEntry>();

		//Remove unwanted headers from the message
		for (String header : TO_REMOVE) {
			// One removal entry per name, addressed under the headers node, e.g.
			// '/httpDetails/httpHeaders/Content-Length'.
			transformations.add(new TransformationEntry(HTTP_HEADERS + "/" + header, header, NodeTransformations.REMOVE_NODE));
	    }

		return Collections.unmodifiableList(transformations);
	}
}
