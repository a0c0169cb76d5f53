/*
 * Decides whether an endpoint's HTTP header settings meet a map of match criteria. Producer
 * endpoints are checked against their header message, read as a request to send. Consumer
 * endpoints are checked against their stub header config, read as a received request. When the
 * endpoint has no header data, either check passes only if the criteria map is empty. Each check
 * returns false at the first mismatch.
 */
package com.talnoro.http.applicationmodel.compare;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.utils.http.HTTPMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.HeaderGroup;

public class HTTPOperationMatcher implements OperationMatcher {

    @Override
    public boolean matchesProducerEndpoint(MEPProperties.EndpointGetter endPoint, Map<String, Object> matchCriteria) {
        return checkMessage(endPoint, matchCriteria);
    }

    @Override
    public boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter endPoint, Map<String, Object> matchCriteria) {
        return checkConfig(endPoint, matchCriteria);
    }

    /**
     * Turns the header node into a message and reads it through a SEND_REQUEST header interface to
     * get its url and method. Path and then method are compared through MatcherUtils, with the
     * criteria value passed first.
     */
    private boolean checkMessage(MEPProperties.EndpointGetter endPoint, Map<String, Object> matchCriteria) {
        String path = (String) matchCriteria.get(HTTPMatcherConstants.PROPERTY_PATH);
        String method = (String) matchCriteria.get(HTTPMatcherConstants.PROPERTY_METHOD);
        HeaderGroup headers = (HeaderGroup) matchCriteria.get(HTTPMatcherConstants.PROPERTY_HEADERS);
        MessageFieldNode headerNode = endPoint.getHeaderNode();
        // With no header node there is nothing to compare, so only an empty criteria map counts as
        // a match.
        if (headerNode == null) {
            return matchCriteria.isEmpty();
        } else {
            Message msg = MessageFieldConversionUtils.createMessageField(headerNode).getMessageValue();
            HeaderInterface h = new HTTPHeaderInterface(HeaderType.SEND_REQUEST, msg, null);

            String modelPath = (String) h.getProperty("url");
            HTTPMethod modelMethod = (HTTPMethod) h.getProperty("method");

            if (!MatcherUtils.matches(path, modelPath)) {
                return false;
            }
            if (!MatcherUtils.matches(method, modelMethod.name())) {
                return false;
            }

            MessageField mf = msg.getChild("httpDetails");
            Message details = mf.getMessageValue();

            MessageField mfh = details.getChild("httpHeaders");
            Message headersMsg = mfh.getMessageValue();
            // Each criteria header must appear by name under httpDetails/httpHeaders with an
            // exactly equal value. Headers present only on the message are ignored.
            for (Header header : headers.getHeaders()) {
                MessageField field = headersMsg.getChild(header.getName());
                if (field == null || !header.getValue().equals(field.getValue())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Reads the stub config through a RECEIVE_REQUEST header interface. Path, method and header
     * filter flags are compared only when the criteria supply them, and after that any criteria
     * headers are checked against the stub's header filter list.
     */
    private boolean checkConfig(MEPProperties.EndpointGetter endPoint, Map<String, Object> matchCriteria) {
        String path = (String) matchCriteria.get(HTTPMatcherConstants.PROPERTY_PATH);
        HeaderGroup headers = (HeaderGroup) matchCriteria.get(HTTPMatcherConstants.PROPERTY_HEADERS);
        Config stubConfig = endPoint.getHeaderConfig();
        if (stubConfig == null) {
            return matchCriteria.isEmpty();
        }
        HeaderInterface hi = new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null, stubConfig);

        // Check whether path has to match
        Boolean filterPath = (Boolean) hi.getProperty("filterPath");
        String modelPath = (String) hi.getProperty("url");
        Boolean filterPathExpected = (Boolean) matchCriteria.get(HTTPMatcherConstants.PROPERTY_FILTER_PATH);
        // When a filterPath criterion is given, the stub's flag must equal it and its url must
        // equal the criteria path exactly, with no MatcherUtils. For example, criteria true with
        // "/a" match a stub with true and "/a" but not one with url "/b".
        if (filterPathExpected != null && (filterPath == null || (!filterPath.equals(filterPathExpected) || !path.equals(modelPath)))) {
            return false;
        }
        // Check whether method has to match
        Boolean filterMethod = (Boolean) hi.getProperty("filterHttpMethod");
        Boolean filterMethodExpected = (Boolean) matchCriteria.get(HTTPMatcherConstants.PROPERTY_FILTER_METHOD);
        // Only the filter flag is compared here; the method value itself is not.
        if (filterMethodExpected != null && ((filterMethod == null) || !filterMethod.equals(filterMethodExpected))) {
            return false;
        }
        // Check whether headers have to match
        Boolean filterHeaders = (Boolean) hi.getProperty("filterHeaders");
        Boolean filterHeadersExpected = (Boolean) matchCriteria.get(HTTPMatcherConstants.PROPERTY_FILTER_HEADERS);
        if (filterHeadersExpected != null && ((filterHeaders == null) || !filterHeaders.equals(filterHeadersExpected))) {
            return false;
        }

        // No header criteria means this step is skipped. Otherwise the stub must have a
        // filterHeadersList, or the match fails.
        Header[] headersArray = headers.getHeaders();
        if (headersArray.length > 0) {
            Config listConfig = stubConfig.getChild("filterHeadersList");
            if (listConfig == null) {
                return false;
            }
            Iterator<Config> headerIt = listConfig.getChildrenCalled("header").iterator();
            // Stub headers without a name or value are left out, and a later header with the same
            // name replaces an earlier one.
            Map<String, String> stubHeaders = new HashMap<String, String>();
            while (headerIt.hasNext()) {
                Config stubHeader = headerIt.next();
                String hName = stubHeader.getString("name");
                String hVal = stubHeader.getString("value");
                if (hName != null && hVal != null) {
                    stubHeaders.put(hName, hVal);
                }
            }
            for (Header header : headersArray) {
                // v is null when the stub lacks that header name. Here the stub value is passed
                // first and the criteria value second, the reverse of checkMessage.
                String v = stubHeaders.get(header.getName());
                if (!MatcherUtils.matches(v, header.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }
}
