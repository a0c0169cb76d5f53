/*
 * Turns the schemes of a Swagger operation, combined with its security requirements, into HTTP
 * transports in the sync results, and records which logical transport ID belongs to each scheme
 * and security scheme name so that getTransport can return it once parse has run. For each HTTP or
 * HTTPS scheme and basic-auth name not yet in the results, a logical infrastructure component, a
 * physical http_transport, a binding between them and, for basic auth, a security configuration
 * request are created. Any other scheme only produces a problem message and maps to no transport.
 */
package com.talnoro.http.swagger.sync;

import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.security.HttpAuthorizationConfigurationRequest;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPCredentials;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;

import io.swagger.models.Scheme;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class SchemesParser extends SwaggerParser {

    private static final String LOGICAL_COMPONENT_TYPE = "infrastructure_component_resource";
    private final Iterable<Scheme> schemes;
    /**
     * Keyed by scheme, then security scheme name, with the empty string standing for none; values
     * wrap the logical ID, which is null for unsupported schemes. TreeBasedTable does not take
     * null keys, hence the empty-string substitution and the null check on the scheme before
     * addTransport.
     */
    private final Table<Scheme, String, Supplier<String>> transports = TreeBasedTable.create();
    private final String pathString;
    private final List<Map<String, List<String>>> securityRequirements;

    /**
     * @param schemes non null iterable of Scheme objects
     * @param securityRequirements security definitions for this HTTP operation, possible null
     * @param sync parent sync instance
     * @param pathString string used in identifying the sync source
     */
    public SchemesParser(Iterable<Scheme> schemes,
            List<Map<String, List<String>>> securityRequirements, SwaggerSync sync,
            String pathString) {
        super(sync);

        this.schemes = schemes;
        this.pathString = pathString;
        this.securityRequirements = securityRequirements;
        if (schemes == null) {
            throw new IllegalArgumentException("@schemes must be non null.");
        }
    }

    @Override
    public void parse() {

        for (Scheme scheme : schemes) {
            // A null scheme also lands here, as it matches neither constant; it gets a problem
            // message but no table entry.
            if (scheme != Scheme.HTTP && scheme != Scheme.HTTPS) {
                addProblemMessage(scheme);
                if (scheme != null) {
                    addTransport(scheme, null, null);
                }
                continue;
            }
            // With no requirements at all, or an empty requirement map below, the scheme gets one
            // unauthenticated transport under the empty key.
            if (this.securityRequirements == null || this.securityRequirements.isEmpty()) {
                addTransport(scheme, null, createLogicalId(scheme, null));
            } else {
                for (final Map<String, List<String>> securityRequirement : this.securityRequirements) {
                    if (securityRequirement.isEmpty()) {
                        addTransport(scheme, null, createLogicalId(scheme, null));
                    } else {
                        for (String securitySchemeName : securityRequirement.keySet()) {
                            final SecurityScheme securityScheme =
                                    this.getSwaggerSync().getSecurityScheme(securitySchemeName);
                            // An unknown name, or any scheme other than basic authentication such
                            // as an API key, has its name cleared, so its entry lands under the
                            // empty key and shares the unauthenticated transport; getTransport
                            // with that name then returns null.
                            if (!(securityScheme instanceof SecurityScheme.BasicAuthenticationScheme)) {
                                securitySchemeName = null;
                            }
                            addTransport(scheme, securitySchemeName,
                                    createLogicalId(scheme, securitySchemeName));
                        }
                    }
                }
            }
        }
    }

    /**
     * @param scheme infrastructure type scheme
     * @param securitySchemeName name of the basic authentication scheme, or
     *            null for a transport without authentication
     * @return the logical transport ID
     */
    private String createLogicalId(Scheme scheme, String securitySchemeName) {

        // The signature is both the identifier passed to generateId and the compare info of the
        // sync item; the check below looks for an item with the resulting ID.
        String signature =
                generateSignature(ApplicationModelRoot.LOGICAL, scheme, securitySchemeName);
        String logicalId = generateId(signature, LOGICAL_COMPONENT_TYPE);

        // When the results already hold an item with this ID, nothing is created and only the ID
        // is returned, so the physical transport, the binding and the configuration request are
        // not added again for it.
        if (this.getSwaggerSync().getResults().getSyncTargetItem(logicalId) == null) {
            createLogicalTransport(scheme, securitySchemeName, logicalId, signature);
            String physicalId = createPhysicalTransport(scheme, securitySchemeName);
            addBinding(logicalId, physicalId);
            if (securitySchemeName != null) {
                // The request carries the security scheme name with type basic and the physical
                // transport ID, and is passed to the sync.
                final HttpAuthorizationConfigurationRequest request =
                        new HttpAuthorizationConfigurationRequest(securitySchemeName, "basic");
                request.addIds(Collections.singletonList(physicalId));
                this.getSwaggerSync().addSecurityConfigurationRequest(request);
            }
        }
        return logicalId;
    }

    private String generateSignature(ApplicationModelRoot root, Scheme scheme,
            String securitySchemeName) {

        final StringBuilder signature = new StringBuilder();

        // Parts are joined with no separator: root PHYSICAL, scheme HTTP, host h:80 and no
        // security name give PHYSICALHTTPh:80, and adding name auth gives PHYSICALHTTPh:80auth. A
        // null host appends the text null.
        signature.append(root.name());
        signature.append(scheme.name());
        signature.append(this.getSwaggerSync().getHost());
        if (securitySchemeName != null) {
            signature.append(securitySchemeName);
        }

        return signature.toString();
    }

    private void addTransport(Scheme scheme, String securitySchemeId, String logicalId) {
        // Null becomes the empty string because the table cannot hold null keys; getTransport
        // applies the same mapping so that a lookup with null finds the entry.
        if (securitySchemeId == null) {
            securitySchemeId = "";
        }
        // Suppliers.ofInstance accepts a null logical ID, which unsupported schemes store.
        transports.put(scheme, securitySchemeId, Suppliers.ofInstance(logicalId));
    }

    /**
     * Package-private lookup used after parse; returns null when the pair was never added or was
     * added for an unsupported scheme.
     */
    String getTransport(Scheme scheme, String securitySchemeId) {
        if (securitySchemeId == null) {
            securitySchemeId = "";
        }
        Supplier<String> supplier = transports.get(scheme, securitySchemeId);
        if (supplier == null) {
            return null;
        }
        return supplier.get();

    }

    private void addProblemMessage(Scheme scheme) {
        // Both messages are filed under pathString; only in the non-null case can the text name
        // the scheme, with level 1, while a null scheme gets the invalid-scheme message with level
        // 2.
        if (scheme != null) {
            this.getSwaggerSync()
                    .getResults()
                    .addMessage(
                            pathString,
                            1,
                            MessageFormat.format(GHMessages.SchemesParser_UnsupportedScheme,
                                    scheme.toString()));
        } else {
            this.getSwaggerSync().getResults().addMessage(pathString, 2,
                    GHMessages.SchemesParser_InvalidScheme);
        }
    }

    private String createPhysicalTransport(Scheme scheme, String securitySchemeName) {
        String signature =
                generateSignature(ApplicationModelRoot.PHYSICAL, scheme, securitySchemeName);
        String id = generateId(signature, "http_transport");

        // A physical transport found under this ID is reused by returning its item ID, and nothing
        // is built or configured again.
        SyncSourceItem existing = getSwaggerSync().getResults().getSyncTargetItem(id);
        if (existing != null) {
            return existing.getItemID();
        }

        TransportDefinition transport =
                (TransportDefinition) createResource("http_transport");
        transport.setID(id);

        configuredPhysicalTransport(scheme, transport, securitySchemeName != null);

        // name stays null, so the sync item is created without a name; the security scheme name,
        // or null, becomes its display name below.
        String name = null;
        if (securitySchemeName != null) {
            String displayName = securitySchemeName;
            transport.setName(displayName);
        }
        // The item path is scheme, host and, for basic auth, the security scheme name, e.g. HTTPS,
        // h:8443, auth.
        List<String> path = new ArrayList<String>();
        path.add(scheme.name());
        path.add(getSwaggerSync().getHost());

        if (securitySchemeName != null) {
            path.add(securitySchemeName);
        }

        SyncSourceItem syncItem =
                createSyncItem(name, transport.getID(), path.toArray(new String[path.size()]),
                        signature);
        syncItem.setTargetType("http_transport");
        syncItem.setDisplayName(securitySchemeName);

        addPhysicalItem(transport, syncItem);

        return transport.getID();
    }

    private void configuredPhysicalTransport(Scheme scheme, TransportDefinition transport,
            boolean useBasicAuthentication) {
        HttpTransportConfiguration httpCfg = new HttpTransportConfiguration();
        HttpCommonSettings commonCfg = httpCfg.getCommonSettings();
        // The port starts empty so that only an explicit port in the host fills it; otherwise the
        // default is filled in near the end.
        commonCfg.setPort("");
        String host = getSwaggerSync().getHost();
        if (!StringUtils.isEmptyOrNull(host)) {
            // The host is parsed as a URI with the lower-cased scheme to split off a port: https
            // and h:8443 give host h and port 8443, while plain h gives port -1 and leaves the
            // port empty. URI.create throws IllegalArgumentException for a host that does not form
            // a valid URI.
            URI uri =
                    URI.create(new StringBuilder(String.valueOf(scheme.name().toLowerCase()))
                            .append("://").append(host).toString());
            commonCfg.setHost(uri.getHost());
            if (uri.getPort() > 0) {
                commonCfg.setPort(String.valueOf(uri.getPort()));
            }
        } else {
            commonCfg.setHost(httpCfg.getCommonSettings().getHostWithDefault());
        }
        if (useBasicAuthentication) {
            httpCfg.getClientSettings().setCredentialsType(HTTPCredentials.BASIC);
        }
        // Only HTTPS turns SSL on; HTTP leaves the SSL settings untouched.
        if (scheme == Scheme.HTTPS) {
            SslSettings sslSettings = httpCfg.getSslSettings();
            sslSettings.setUseSsl(true);

        }
        // Any port not taken from the host becomes the value of getCommonSettingsPortOrDefault, so
        // the saved port is not blank.
        if (StringUtils.isBlankOrNull(commonCfg.getPort())) {
            commonCfg.setPort(Integer.toString(httpCfg.getCommonSettingsPortOrDefault()));
        }
        ProxyExtension.ProxyDefinition proxyDefinition = getSwaggerSync().getProxyDefinition();
        if (proxyDefinition != null) {
            httpCfg.getClientSettings().setProxyDefinition(proxyDefinition);
        }

        // Settings reach the transport only by saving them into a new SimpleXMLConfig and
        // restoring the transport from it, so every setting must be made before saveState.
        Config cfg = new SimpleXMLConfig();
        httpCfg.saveState(cfg);
        transport.restoreTransportState(cfg);
    }

    /**
     * @param scheme the URL scheme to use in the transport
     * @param securitySchemeName the security scheme name, or null
     * @param id the id of the transport
     * @param signature the unique ID string to use as the syncItemId
     */
    private void createLogicalTransport(Scheme scheme, String securitySchemeName, String id,
            String signature) {
        InfrastructureComponentDefinition transport =
                (InfrastructureComponentDefinition) createResource(LOGICAL_COMPONENT_TYPE);
        transport.setID(id);
        // Records http_transport as the physical type, the same resource type
        // createPhysicalTransport builds and addBinding links to this component.
        transport.setPhysicalInfrastructureType("http_transport");

        // The name is the scheme, or the scheme and security name joined by a dash, e.g. HTTPS -
        // auth; unlike the physical item, the path leaves out the host.
        String name = scheme.name();
        if (securitySchemeName != null) {
            String displayName;
            displayName = securitySchemeName;
            name = new StringBuilder(String.valueOf(name)).append(" - ").append(displayName)
                    .toString();
        }

        List<String> path = new ArrayList<String>();
        path.add(scheme.name());
        if (securitySchemeName != null) {
            path.add(securitySchemeName);
        }

        SyncSourceItem syncItem =
                createSyncItem(name, transport.getID(), path.toArray(new String[path.size()]),
                        signature);
        syncItem.setTargetType(transport.getType());
        syncItem.setDisplayType("http_transport");
        syncItem.setDisplayName(name);

        // Added with a null parent item.
        addLogicalItem(null, transport, syncItem);
    }
}
