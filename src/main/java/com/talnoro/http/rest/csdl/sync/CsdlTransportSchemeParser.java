/*
 * Turns the URL scheme and path string of a CSDL sync into a logical HTTP infrastructure
 * component, a physical HTTP transport and a binding between them, then stores the logical id on
 * the shared CsdlSync. parse() reports any scheme other than "http" or "https" as a problem but
 * still goes on to build the transports. Both ids come from signatures made of a model root, the
 * scheme, the sync's host and the path name. The logical id is checked against the sync results
 * first, so transports and binding are created only once per signature. Physical settings are
 * built in an HttpTransportConfiguration and copied onto the transport through a saved XML config.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPCredentials;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

class CsdlTransportSchemeParser extends CsdlParser {

    /**
     * Resource type used both to generate the logical id and to create the logical resource, so
     * the two must stay the same.
     */
    private static final String LOGICAL_COMPONENT_TYPE = "infrastructure_component_resource";

	private final static Logger LOGGER = LoggerFactory.getLogger(CsdlTransportSchemeParser.class.getName());


	private final String scheme;
	private final String pathString;

	public CsdlTransportSchemeParser (final String scheme, final CsdlSync csdlSync, String pathString) {
		super ( csdlSync );
		this.scheme = scheme;
		this.pathString = pathString;

		// A null scheme is rejected here, after the fields are assigned, by throwing
		// IllegalArgumentException.
		if ( scheme == null ) {
			throw new IllegalArgumentException ( "@schemes must be non null." );
		}
	}

	@Override
	public void parse () {
		// The comparison is exact and case-sensitive, so "HTTP" or "ftp" each get a message with
		// code 1. Parsing does not stop, so a transport is still created for them.
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			addProblemMessage(scheme);
		}

		LOGGER.log(Level.DEBUG, "Parse scheme: " + scheme);
		LOGGER.log(Level.DEBUG, "Parse pathString: " + pathString);

		String transportId = createLogicalId(scheme, pathString);
		getCsdlSync().setTransportId(transportId);
	}

	private String createLogicalId(final String scheme,final  String name) {
		// For the LOGICAL root, scheme "https", host "h1" and name "/svc", the signature is the
		// root's name() followed by "https", "h1" and "/svc".
		String signature = generateSignature( ApplicationModelRoot.LOGICAL, scheme, name );
		String logicalId = generateId( signature, LOGICAL_COMPONENT_TYPE);
		// This guard makes repeated parses with the same scheme, host and path return the same id
		// without creating duplicate components, transports or bindings.
		if (getCsdlSync().getResults().getSyncTargetItem(logicalId) == null) {


			//Create logical infrastructure component
			createLogicalTransport( scheme, logicalId, signature );

			//Create physical transport, check if a physical transport with the same name exists. Also consider scheme
			String physicalId = createPhysicalTransport( scheme, name );

			//create binding
			addBinding ( logicalId, physicalId );
		}
		return logicalId;
	}

	private String generateSignature( ApplicationModelRoot applicationModelRoot, String scheme, String name) {
		final StringBuilder signature = new StringBuilder();

        signature.append ( applicationModelRoot.name() );
        signature.append ( scheme );
        signature.append(getCsdlSync().getHost());

        // A null name is left out, so all null-name transports for one scheme and host share a
        // single signature.
        if ( name != null ) {
            signature.append ( name );
        }

        return signature.toString();
    }



	/**
	 * Code 1 with the formatted scheme marks an unsupported scheme, and code 2 marks a missing
	 * one. Both messages are keyed by the path string.
	 */
	private void addProblemMessage(String scheme) {
		if(scheme != null) {
			getCsdlSync().getResults().addMessage(this.pathString, 1, MessageFormat.format( GHMessages.SchemesParser_UnsupportedScheme , scheme ));
		}
		else {
			getCsdlSync().getResults().addMessage(this.pathString, 2, GHMessages.SchemesParser_InvalidScheme);
		}
	}

    /**
     * The PHYSICAL root gives an id that differs from the logical one even for the same inputs. An
     * existing item with that id is reused and its item id returned, so no new resource is made.
     */
    private String createPhysicalTransport(final String scheme,final  String schemeName ) {
        String signature = generateSignature(ApplicationModelRoot.PHYSICAL, scheme, schemeName);
        String id = generateId(signature, "http_transport");
        SyncSourceItem existing = getCsdlSync().getResults().getSyncTargetItem(id);
        if (existing != null) {
            LOGGER.log(Level.DEBUG, "Create physical transport, a resource already exist");
            return existing.getItemID();
        }
        final TransportDefinition transport = (TransportDefinition) createResource("http_transport");
        transport.setID(id);

        // Basic authentication is set only when a path name is present.
        boolean addDefaultConfigName = schemeName != null;
        configuredPhysicalTransport(scheme, transport, addDefaultConfigName);
        String name = schemeName;
        if (schemeName != null) {
            transport.setName(schemeName);
        }

		// The sync item path is the scheme, then the host, then the name if there is one.
		List<String> path = new ArrayList<String>();
		path.add(scheme);
		path.add(getCsdlSync().getHost());
		if (schemeName != null) {
			path.add(schemeName);
		}

		final SyncSourceItem syncItem = createSyncItem ( name, transport.getID(), path.toArray( new String [ path.size() ] ), signature );
		syncItem.setTargetType ( "http_transport" );

		syncItem.setDisplayName(schemeName);

		addPhysicalItem ( transport, syncItem );

		return transport.getID();
	}

	private void configuredPhysicalTransport ( final String scheme,  final TransportDefinition transport, boolean useBasicAuthentication) {
		final HttpTransportConfiguration httpCfg = new HttpTransportConfiguration();

		final HttpCommonSettings commonCfg = httpCfg.getCommonSettings();

		// default - even in https, but overridden by host
		commonCfg.setPort( "" ); //$NON-NLS-1$

		final String host = getCsdlSync().getHost();
		LOGGER.log(Level.DEBUG, "Configure physical transport using scheme and host " + scheme + " " + host);
		if ( !StringUtils.isEmptyOrNull(host) ) {
			URI uri = URI.create( new StringBuilder(scheme.toLowerCase()).append("://").append(host).toString()); //$NON-NLS-1$
			commonCfg.setHost(uri.getHost());
			if (uri.getPort() > 0) {
				commonCfg.setPort( String.valueOf( uri.getPort() ) );
			}
		} else {
			// With no sync host, the configuration's own default host is used.
			commonCfg.setHost(httpCfg.getCommonSettings().getHostWithDefault());
		}

		if ( useBasicAuthentication ) {
			httpCfg.getClientSettings().setCredentialsType(HTTPCredentials.BASIC);
		}

		// SSL is switched on only for an exact lowercase "https", even though the URI above
		// lowercases the scheme.
		if ( "https".equals(scheme) ) {
			final SslSettings sslSettings = httpCfg.getSslSettings();
			sslSettings.setUseSsl(true);
		}else {
			LOGGER.log ( 	Level.DEBUG, "Configure physical transport scheme is not HTTPS " + scheme + " vs " + "https" );
		}
		// A port still empty here, from a missing host or a host without a port, is filled from
		// the configuration's default port.
		if ( StringUtils.isBlankOrNull(commonCfg.getPort())) {
			final int port = httpCfg.getCommonSettingsPortOrDefault();
			commonCfg.setPort( Integer.toString( port ) );
		}

		// transfer the custom transport settings
		final Config cfg = new SimpleXMLConfig();
		// The settings have to be saved into cfg before restoreTransportState reads them onto the
		// transport. Without this step the transport keeps none of the settings made above.
		httpCfg.saveState(cfg);

		transport.restoreTransportState(cfg);
	}

    /**
     * The logical component is named after the upper-cased scheme, e.g. "HTTPS". Its sync path
     * holds only the scheme, and its physical infrastructure type is "http_transport" so it can
     * bind to the physical transport.
     */
    private void createLogicalTransport(final String scheme, final String id, final String signature ) {

		final InfrastructureComponentDefinition transport = (InfrastructureComponentDefinition) createResource( LOGICAL_COMPONENT_TYPE );
		transport.setID ( id );
		transport.setPhysicalInfrastructureType ( "http_transport" );
		String name = scheme.toUpperCase();

		List<String> path = new ArrayList<String>();
		path.add(scheme);


		final SyncSourceItem syncItem = createSyncItem ( name, transport.getID(), path.toArray( new String [ path.size() ] ), signature  );
		syncItem.setTargetType ( transport.getType() );
		syncItem.setDisplayType ( "http_transport" );
		syncItem.setDisplayName(name);

		addLogicalItem ( null, transport, syncItem );
	}


}
