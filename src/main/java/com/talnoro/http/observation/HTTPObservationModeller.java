/*
 * Turns observed HTTP traffic into model resources and operations. buildInternal derives an HTTP
 * transport config from a resource's scheme, host and port and gets or creates the logical and
 * physical resources. It then creates one operation per selected invocation, named after the
 * SOAPAction or after the method and the last path segment.
 * addTransportSpecificSettingsToOperation fills each operation's test and stub endpoints with the
 * path, method and recorded headers. The two convert methods supply the matching property maps,
 * and every headers string goes through processHeadersParam.
 */
package com.talnoro.http.observation;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.recording.RecordingMethod;
import com.ibm.rational.rit.observation.model.AbstractObservationModeller;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;

public class HTTPObservationModeller extends AbstractObservationModeller {

	@Override
	protected void buildInternal(ObservationResource destination, String newApiID) {

		String scheme = (String) destination.get(HTTPObservationConstants.PROPERTY_SCHEME);
		String host = (String) destination.get(HTTPObservationConstants.PROPERTY_HOST);
		String port = (String) destination.get(HTTPObservationConstants.PROPERTY_PORT);
		String path = (String) destination.get(HTTPObservationConstants.PROPERTY_PATH);

		// Host example.org and port 8080 give the name "example.org 8080"; a missing host or port
		// appears as the text null.
		String name = new StringBuilder(String.valueOf(host)).append(" ").append(port).toString(); //$NON-NLS-1$

		Config config = new SimpleXMLConfig();

		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.getCommonSettings().setHost(IDNUtils.encodeHost(host));
		htc.getCommonSettings().setPort(String.valueOf(port));

		// SSL is switched on only for the exact lower-case scheme https.
		if ("https".equals(scheme)) {
			SslSettings sslSettings = htc.getSslSettings();
			sslSettings.setUseSsl(true);
		}

		// The transport settings are saved into config before config is handed, with the name, to
		// createLogicalAndPhysicalResourcesAsNecessary.
		htc.saveState(config);

		config.set("recType", RecordingMethod.PROXY);

		PairValue<String, String> ids = createLogicalAndPhysicalResourcesAsNecessary(destination, name, config, newApiID);

		// Only the first id of the pair is used, and every operation below is attached to it.
		String logicalItemId = ids.getFirst();
		for (ObservationResourceInvocation invocation : destination.getInvocations().elementSet()) {
			if (!invocation.isSelected()) {
				continue;
			}
			String headersStr = (String) invocation.get(HTTPObservationConstants.PROPERTY_HEADERS);

			HeaderGroup headers = processHeadersParam(headersStr);
			Header soapAction = headers.getFirstHeader("SOAPAction");

			// For example, /api/orders/ loses its trailing slash, splits into "", api and orders,
			// and gives orders; "//" splits into no elements and leaves the segment empty.
			String lastPathSegment = ""; //$NON-NLS-1$
			if(path != null) {
				String trimmedPath = path;
				if(path.endsWith("/")) {
					trimmedPath = path.substring(0, path.length() - 1);
				}

				String [] segs = trimmedPath.split("/"); //$NON-NLS-1$
				if (segs.length > 0) {
					lastPathSegment = segs[segs.length - 1];
				}
			}

			String method = (String) invocation.get(HTTPObservationConstants.PROPERTY_METHOD);
			// A missing method defaults to POST, so the same path gives "GET orders" for a GET and
			// "POST orders" when no method was recorded.
			if (method == null) {
				method = "POST"; //$NON-NLS-1$
			}

			String operationName = new StringBuilder(method).append(" ").append(lastPathSegment).toString();

			// A SOAPAction header replaces that name with its value stripped of every double
			// quote, so a quoted urn:getOrder becomes urn:getOrder.
			if (soapAction != null) {
				operationName = soapAction.getValue().replaceAll("\"", "");
			}
			createOperationAsNecessary(destination, invocation, operationName, logicalItemId, newApiID);
		}
	}

	@Override
	public String getInfrastructureType(ObservationResource destination) {
		return "http_transport";
	}

	@Override
	public Set<String> getInfrastructureTypes() {
		return Collections.singleton("http_transport");
	}

	@Override
	protected void addTransportSpecificSettingsToOperation(ObservationResource destination, ObservationResourceInvocation destinationInvocation, MessagingOperationDefinition messagingOperation) {

		String method = (String) destinationInvocation.get(HTTPObservationConstants.PROPERTY_METHOD);
		String headersStr = (String) destinationInvocation.get(HTTPObservationConstants.PROPERTY_HEADERS);
		String path = (String) destination.get(HTTPObservationConstants.PROPERTY_PATH);
		// reqHeader is the test-side request message, and stubConfig below describes the stub
		// side; both receive the same path, method and headers.
		Message reqHeader = new DefaultMessage();

		HeaderInterface h = new HTTPHeaderInterface(HeaderType.SEND_REQUEST, reqHeader, null);
		h.buildStructure();
		h.setProperty("url", path);
		h.setProperty("method", HTTPMethod.valueOf(method, HTTPMethod.POST));

		MessageField field = new MessageField();
		field.setValue(reqHeader);

		Config stubConfig = new SimpleXMLConfig();
		HeaderInterface receiveHeader = new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null, stubConfig);
		receiveHeader.buildStructure();
		receiveHeader.setProperty("filterPath", true);
		receiveHeader.setProperty("url", path);
		receiveHeader.setProperty("filterHttpMethod", true);
		receiveHeader.setProperty("method", HTTPMethod.valueOf(method, HTTPMethod.POST));

		// Each parsed header is written into the test message's httpHeaders and into the stub's
		// filterHeadersList; with no headers, addHeaderToOperation is never called and no list is
		// added.
		HeaderGroup headers = processHeadersParam(headersStr);
		for (Header entry : headers.getHeaders()) {
			addHeaderToOperation(reqHeader, stubConfig, entry.getName(), entry.getValue());
		}

		// Only the endpoint setter at index 0 of each side is filled, and both sides use the same
		// formatter and dynamic formatter ids.
		MEPProperties.EndpointSetter testES = messagingOperation.getProperties().getTestEndpointSetter(0);
		testES.setHeader(MessageFieldConversionUtils.createMessageFieldNode(field));
		testES.setFormatterID("HTTP_Message");
		testES.setDynamicFormatterID("http.text.message.type");

		MEPProperties.EndpointSetter stubES = messagingOperation.getProperties().getStubEndpointSetter(0);
		stubES.setHeader(stubConfig);
		stubES.setFormatterID("HTTP_Message");
		stubES.setDynamicFormatterID("http.text.message.type");
	}

	@Override
	protected Map<String, Object> convertResourceToMatcherProperties(ObservationResource destination) {
		// Keys here are plain names, not the namespaced keys the values are read from.
		Map<String, Object> props = new HashMap<String, Object>();

		String scheme = (String) destination.get(HTTPObservationConstants.PROPERTY_SCHEME);
		String host = (String) destination.get(HTTPObservationConstants.PROPERTY_HOST);
		String port = (String) destination.get(HTTPObservationConstants.PROPERTY_PORT);
		props.put("host", host); //$NON-NLS-1$
		props.put("scheme", scheme); //$NON-NLS-1$
		props.put("port", port); //$NON-NLS-1$
		return props;
	}

	@Override
	protected Map<String, Object> convertInvocationToMatcherProperties(ObservationResource destination, ObservationResourceInvocation destinationInvocation) {

		Map<String, Object> props = new HashMap<String, Object>();

		String method = (String) destinationInvocation.get(HTTPObservationConstants.PROPERTY_METHOD);
		String path = (String) destination.get(HTTPObservationConstants.PROPERTY_PATH);
		String headersStr = (String) destinationInvocation.get(HTTPObservationConstants.PROPERTY_HEADERS);

		HeaderGroup headers = processHeadersParam(headersStr);

		// filterMethod and filterPath are always true, but filterHeaders is put only when at least
		// one header was parsed, so with no headers the key is absent rather than false.
		props.put("method", method); //$NON-NLS-1$
		props.put("path", path); //$NON-NLS-1$
		props.put("headers", headers); //$NON-NLS-1$
		props.put("filterMethod", true); //$NON-NLS-1$
		props.put("filterPath", true); //$NON-NLS-1$
		if (headers.headerIterator().hasNext()) {
			props.put("filterHeaders", true); //$NON-NLS-1$
		}
		return props;
	}

	private void addHeaderToOperation(Message reqHeader, Config stubConfig, String name, String value) {
		// Walks httpDetails and then httpHeaders inside the request message, so the caller calls
		// buildStructure on the header interface before adding any header.
		MessageField mf = reqHeader.getChild("httpDetails"); //$NON-NLS-1$
		Message details = (Message) mf.getMessageValue();
		MessageField mfh = details.getChild("httpHeaders"); //$NON-NLS-1$
		Message headers = (Message) mfh.getMessageValue();

		headers.add(name, value);

		// The list is created on the first call and reused after that, so n headers give one list
		// with n header entries, and a repeated name gets a separate entry each time.
		Config listConfig = stubConfig.getChild("filterHeadersList"); //$NON-NLS-1$
		if (listConfig == null) {
			listConfig = new SimpleXMLConfig("filterHeadersList"); //$NON-NLS-1$
			stubConfig.addChild(listConfig);
		}

		Config headerConfig = new SimpleXMLConfig("header"); //$NON-NLS-1$

		headerConfig.set("name", name); //$NON-NLS-1$
		headerConfig.set("value", value); //$NON-NLS-1$

		listConfig.addChild(headerConfig);

		stubConfig.set("filterHeaders", Boolean.TRUE.booleanValue()); //$NON-NLS-1$
	}

	private HeaderGroup processHeadersParam(String headersStr) {
		HeaderGroup map = new HeaderGroup();
		if (headersStr != null) {

			String[] headers = new String[0];
			if (!StringUtils.isBlankOrNull(headersStr)) {
				// Parses as HTTPDetailsRenderer does: it splits on a literal backslash followed by
				// n, and null or blank input gives an empty group.
				headers = headersStr.split("\\\\n"); //$NON-NLS-1$
			}

			for (String header : headers) {
				// SOAPAction: "urn:x" gives name SOAPAction and the value "urn:x" with its quotes,
				// which buildInternal later removes.
				int colonIndex = header.indexOf(": "); //$NON-NLS-1$
				if (colonIndex > 0) {
					map.addHeader(new BasicHeader(header.substring(0, colonIndex), header.substring(colonIndex + 2))); //$NON-NLS-1$
				}
			}
		}
		return map;
	}
}
