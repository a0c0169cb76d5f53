/*
 * Matches a physical HTTP transport resource against scheme, host and port criteria. Only
 * TransportDefinition resources can match. Host is checked first, then port, then SSL for https.
 */
package com.talnoro.http.applicationmodel.compare;

import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.utils.net.IDNUtils;

import java.util.Map;

/**
 * Defines matcher for corresponding physical resource types.
 */
public class HTTPPhysicalResourceMatcher implements PhysicalResourceMatcher{
	
    @Override
	public  boolean matches(EditableResource resource, Map<String, Object> matchCriteria) {
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		Config c = new SimpleXMLConfig();
		if (resource instanceof TransportDefinition) {
			String scheme = (String) matchCriteria.get(HTTPMatcherConstants.PROPERTY_SCHEME);
			// Both hosts go through the same IDNUtils encoding, so they are compared in one form.
			String host = IDNUtils.encodeHost((String) matchCriteria.get(HTTPMatcherConstants.PROPERTY_HOST));
			String port = (String) matchCriteria.get(HTTPMatcherConstants.PROPERTY_PORT);
			((TransportDefinition)resource).saveTransportState(c);
			htc.restoreState(c);
			if (!MatcherUtils.matches(host, IDNUtils.encodeHost(htc.getCommonSettings().getHost()))) {
				return false;
			}
			if (!MatcherUtils.matches(port,htc.getCommonSettings().getPort())) {
				return false;
			}
			// The scheme is only checked for "https", which requires SSL to be on. Any other
			// scheme passes whatever the SSL setting.
			if (("https".equals(scheme))&&(!htc.getSslSettings().isUseSsl())){
				return false;
			}

			return true;
		}
		return false;
	}
}
