/*
 * Turns a server URL from an OpenAPI document into an HttpConfiguration, filling in a missing
 * scheme, host and port. The URL is parsed by TemplatedUriParser with the tag naming function and
 * variable info. A parse failure or an unrecognised literal scheme is reported to the error
 * handler as a warning and yields null. With no scheme, the protocol comes from the document's own
 * URI if that is HTTP-like, otherwise plain HTTP; a templated scheme also falls back to HTTP.
 * Every successful branch ends in createConfiguration, which adds the base path, environment tags
 * and description.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.RestSyncSourceParser;
import com.talnoro.http.rest.sync.SyncUtils;
import com.talnoro.http.rest.sync.TemplatedUriParser;
import com.talnoro.http.rest.sync.VariableInfo;
import com.talnoro.http.rest.sync.model.HttpConfiguration;
import com.talnoro.http.rest.sync.model.Protocol;
import com.talnoro.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Creates HttpConfiguration model objects.
 */
class HttpConfigurationFactory {

    private final URI documentUri;
    private final UnaryOperator<String> tagNameFunction;
    private final RestSyncSourceParser.ErrorHandler errorHandler;

    public HttpConfigurationFactory(final URI documentUri, final UnaryOperator<String> tagNameFunction, final RestSyncSourceParser.ErrorHandler errorHandler) {
        this.documentUri = documentUri;
        this.tagNameFunction = tagNameFunction;
        this.errorHandler = errorHandler;
    }

    /**
     * Returns null instead of throwing when the URL can't be used, so callers must check the
     * result.
     */
    public HttpConfiguration createHttpConfigurationForServer(final List<String> sourcePath, final String url, final VariableInfo variableInfo, final String description) {
        final TemplatedUriParser config;
        try {
            config = new TemplatedUriParser(url, tagNameFunction, variableInfo);
        } catch (final URISyntaxException e) {
            errorHandler.addWarning(SyncUtils.toPath(sourcePath), GHMessages.OasParserAdapter_2, e);
            return null;
        }
        String host = config.getHost();
        String port = config.getPort();
        if (StringUtils.isBlankOrNull(config.getScheme())) {
            // Protocol will be taken from the documentUri or if one hasn't been specified use HTTP
            if (documentUriIsHttp()) {
                // Host and port are taken from the document URI only when both are blank; e.g. a
                // relative server URL "/v1" in a document loaded over https from host h on port
                // 8443 gets host h, port "8443" and the https protocol. If either was given, both
                // are kept as parsed.
                if (StringUtils.isBlankOrNull(host) && StringUtils.isBlankOrNull(port)) {
                    host = documentUri.getHost();
                    // getPort returns -1 when the URI has no explicit port, and the port then
                    // stays as parsed.
                    if (documentUri.getPort() != -1) {
                        port = Integer.toString(documentUri.getPort());
                    }
                }
                return createConfiguration(sourcePath, description, config, Protocol.forString(documentUri.getScheme()), host, port);
            } else {
                return createConfiguration(sourcePath, description, config, Protocol.HTTP, host, port);
            }
        } else if (TemplatedUriParser.URI_TEMPLATE_VAR_PATTERN.matcher(config.getScheme()).matches()) {
            // Default to http if the scheme is specified as a variable
            return createConfiguration(sourcePath, description, config, Protocol.HTTP, host, port);
        } else {
            // A literal scheme not known to Protocol gives null, which is warned about together
            // with the scheme text, and no configuration is built.
            final Protocol protocol = Protocol.forString(config.getScheme());
            if (protocol == null) {
                errorHandler.addWarning(SyncUtils.toPath(sourcePath), MessageFormat.format(GHMessages.OasParserAdapter_4, config.getScheme()));
                return null;
            }
            return createConfiguration(sourcePath, description, config, protocol, host, port);
        }
    }

    /**
     * @return true iff #documentUri represents an HTTP or HTTPS URI.
     */
    private boolean documentUriIsHttp() {
        // This is a prefix match on the lower-cased scheme, so both http and https pass. A blank
        // or null scheme, as in a relative URI, counts as non-HTTP.
        if (StringUtils.isBlankOrNull(documentUri.getScheme()) || !documentUri.getScheme().toLowerCase().startsWith("http")) {
            return false;
        }
        return true;
    }

    private HttpConfiguration createConfiguration(final List<String> sourcePath, final String description, final TemplatedUriParser config, final Protocol protocol, final String host, final String port) {
        final HttpConfiguration httpConfig = new HttpConfiguration(protocol, host, port, config.getBasePath(), sourcePath);
        httpConfig.setTags(config.getEnvironmentProperties());
        httpConfig.setDocumentation(description);
        return httpConfig;
    }

}
