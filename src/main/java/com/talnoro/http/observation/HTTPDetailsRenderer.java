package com.talnoro.http.observation;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.AbstractDetailsRenderer;

import java.text.MessageFormat;

import javax.swing.ImageIcon;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;

public class HTTPDetailsRenderer extends AbstractDetailsRenderer {

	/**
	 * The returned namespace is the prefix shared by every property key in
	 * HTTPObservationConstants.
	 */
	public String getResourceType() {
		return "http://jazz.net/ns/qm/rtcp/intercept/http#";
	}

	@Override
	protected String getMessage(ObservationResource resource) {
		StringBuilder sb = new StringBuilder();
		sb.append((String) resource.get(HTTPObservationConstants.PROPERTY_SCHEME));
		sb.append("://");
		sb.append((String) resource.get(HTTPObservationConstants.PROPERTY_HOST));
		sb.append(":");
		sb.append((String) resource.get(HTTPObservationConstants.PROPERTY_PORT));
		String message = MessageFormat.format(GHMessages.HTTPDetailsRenderer_requestsObserved, sb.toString());
		return message;
	}

	public String getDescriptionForResource(ObservationResource destination) {
		StringBuilder sb = new StringBuilder();
		sb.append((String) destination.get(HTTPObservationConstants.PROPERTY_SCHEME));
		sb.append("://");
		sb.append((String) destination.get(HTTPObservationConstants.PROPERTY_HOST));
		sb.append(":");
		sb.append((String) destination.get(HTTPObservationConstants.PROPERTY_PORT));
		return sb.toString();
	}

	public String getDescriptionForInvocation(ObservationResource destination, ObservationResourceInvocation destinationInvocation) {
		String path = (String) destination.get(HTTPObservationConstants.PROPERTY_PATH);
		String method = (String) destinationInvocation.get(HTTPObservationConstants.PROPERTY_METHOD);
		String headersStr = (String) destinationInvocation.get(HTTPObservationConstants.PROPERTY_HEADERS);

		HeaderGroup headers = processHeadersParam(headersStr);
		Header soapAction = headers.getFirstHeader("SOAPAction");

		String text;
		// The two message patterns take their arguments in different orders: the SOAP one gets the
		// path and then the SOAPAction value, the plain one gets the method and then the path.
		if (soapAction != null) {
			text = GHMessages.HTTPDetailsRenderer_soapRequest;
		} else {
			text = GHMessages.HTTPDetailsRenderer_request;
		}
		String invocationMessage;
		if (soapAction != null) {
			invocationMessage = MessageFormat.format(text, path, soapAction.getValue());
		} else {
			invocationMessage = MessageFormat.format(text, method, path);
		}

		return invocationMessage;
	}

	@Override
	public ImageIcon getIcon() {
		return GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/http/32x32_httpconnection.png");
	}

	private HeaderGroup processHeadersParam(String headersStr) {
		HeaderGroup map = new HeaderGroup();
		if (headersStr != null) {

			String[] headers = new String[0];
			if (!StringUtils.isBlankOrNull(headersStr)) {
				// The pattern matches a literal backslash followed by n, two characters, not a
				// newline character.
				headers = headersStr.split("\\\\n"); //$NON-NLS-1$
			}

			for (String header : headers) {
				int colonIndex = header.indexOf(": "); //$NON-NLS-1$
				if (colonIndex > 0) {
					map.addHeader(new BasicHeader(header.substring(0, colonIndex), header.substring(colonIndex + 2))); //$NON-NLS-1$
				}
			}
		}
		return map;
	}
}
