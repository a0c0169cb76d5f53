/*
 * Security schemes that rewrite REST API model nodes so that requests carry authentication. Each
 * scheme has a name and a SecurityType. Callers pass server or operation nodes through
 * applyToServer and applyToOperation and use the node that comes back. HTTP basic and digest
 * schemes change server copies by setting credentials on their HTTP configurations. Bearer and
 * pass-through schemes change operation copies by adding header, cookie or query parameters whose
 * values point at environment property tags.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPCredentials;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Model access to REST API security scheme.
 */
public interface RestApiSecurityScheme {

    /**
     * Each concrete scheme below returns one fixed value from getType: PASSTHROUGH belongs to
     * DefaultSecurity and NONE to the NoneSecurityScheme singleton.
     */
    enum SecurityType {
        BASIC,
        DIGEST,
        BEARER,
        PASSTHROUGH,
        NONE
    }

    SecurityType getType();

    String getName();

    /**
     * Implementations here either return the argument itself or build a shallow copy and add
     * parameters to that copy.
     */
    RestApiOperationNode applyToOperation(RestApiOperationNode operation);

    RestApiServerNode applyToServer(RestApiServerNode server);

    /**
     * Stores the scheme name and makes both apply methods return their argument unchanged, so
     * subclasses override only the node kind they modify.
     */
    abstract class AbstractSecurityScheme implements RestApiSecurityScheme{

        private final String name;

        public AbstractSecurityScheme(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
            return operation;
        }

        @Override
        public RestApiServerNode applyToServer(RestApiServerNode server) {
            return server;
        }
    }

    /**
     * Basic and digest schemes act only on servers; applyToOperation is final and returns the
     * operation as is.
     */
    abstract class HTTPAuthorizationSecurity extends AbstractSecurityScheme {
        public HTTPAuthorizationSecurity(String name) {
            super(name);
        }

        protected abstract HTTPCredentials getHttpCredentialsType();

        @Override
        public final RestApiServerNode applyToServer(RestApiServerNode server) {
            // The derived key keeps copies per scheme apart, e.g. server key "servers:0" with
            // scheme "basicAuth" gives "servers:0:basicAuth".
            String newKey = server.getKey() + ":" + getName();
            RestApiServerNode copy = server.createShallowCopy(newKey);
            // The copy's configurations are the per-configuration shallow copies made by
            // createShallowCopy, so these setters modify the copy's configuration objects.
            copy.getConfigurations().forEach(config -> {
                config.setCredentialsType(getHttpCredentialsType());

                String name = config.getName();
                // A non-blank name gets a separator, so "Prod" with scheme "basicAuth" becomes
                // "Prod - basicAuth"; a null name becomes just the scheme name.
                if (!StringUtils.isBlankOrNull(name)) {
                    name = name + " - ";
                }
                config.setName(name == null ? getName() : name + getName());
            });
            return copy;
        }

        @Override
        public final RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
            return super.applyToOperation(operation);
        }
    }

    class BasicAuthenticationSecurity extends HTTPAuthorizationSecurity {
        public BasicAuthenticationSecurity(String name) {
            super(name);
        }

        @Override
        public SecurityType getType() {
            return SecurityType.BASIC;
        }

        @Override
        protected HTTPCredentials getHttpCredentialsType() {
            return HTTPCredentials.BASIC;
        }
    }

    class DigestAuthenticationSecurity extends HTTPAuthorizationSecurity {
        public DigestAuthenticationSecurity(String name) {
            super(name);
        }

        @Override
        public SecurityType getType() {
            return SecurityType.DIGEST;
        }

        @Override
        protected HTTPCredentials getHttpCredentialsType() {
            return HTTPCredentials.DIGEST;
        }
    }

    class BearerAuthenticationSecurityScheme extends AbstractSecurityScheme {
        private static final String AUTHORIZATION = "Authorization";

        /**
         * Maps a "schemeName/parameterName" string to the tag name under which the value is stored
         * as an environment property.
         */
        private final Function<String, String> tagNameFunction;

        public BearerAuthenticationSecurityScheme(String name, Function<String, String> tagNameFunction) {
            super(name);
            this.tagNameFunction = tagNameFunction;
        }

        @Override
        public SecurityType getType() {
            return SecurityType.BEARER;
        }

        @Override
        public RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
            // Percent signs from the mapped name are turned into underscores, e.g. a mapped
            // "a%b/Authorization" becomes "a_b/Authorization".
            String tagName = tagNameFunction.apply(getName() + "/" + AUTHORIZATION).replaceAll("%", "_");
            Parameter.Builder header = Parameter.Builder.newStringParemeter(AUTHORIZATION);
            // The header's default is "bearer " followed by a reference to the tag, and the tag is
            // registered with empty value and description, so the token must be supplied through
            // that property.
            header.defaultValue(MessageFormat.format("bearer {0}", TagUtils.asTagReference(tagName)));
            header.tag(new EnvironmentProperty(tagName, "", ""));

            // The copy keeps the operation's key, because the bearer header does not make the
            // operation a separate node.
            RestApiOperationNode copy = operation.createShallowCopy(operation.getKey());
            copy.addHeader(header.build());
            return copy;
        }
    }

    class DefaultSecurity extends AbstractSecurityScheme {
        /**
         * Filled through the add methods before applyToOperation runs; each list is replayed onto
         * every operation in insertion order.
         */
        private final List<Parameter> headers = new ArrayList<>();
        private final List<QueryParameter> queryParamters = new ArrayList<>();
        private final List<Parameter> cookies = new ArrayList<>();

        private final Function<String, String> tagNameFunction;

        public DefaultSecurity(String name, Function<String, String> tagNameFunction) {
            super(name);
            this.tagNameFunction = tagNameFunction;
        }

        @Override
        public SecurityType getType() {
            return SecurityType.PASSTHROUGH;
        }

        public void addHeader(Parameter header) {
            this.headers.add(header);
        }

        public void addCookie(Parameter cookie) {
            this.cookies.add(cookie);
        }

        public void addQueryParameter(QueryParameter paramter) {
            this.queryParamters.add(paramter);
        }

        @Override
        public RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
            RestApiOperationNode copy = operation.createShallowCopy(operation.getKey());

            for(Parameter h : headers) {
                // The tag name is computed once per parameter and captured by the wrapper below,
                // so repeated getter calls return the same tag.
                String tagName = tagNameFunction.apply(getName() + "/" + h.getName());

                // The wrapper forwards name, type, required flag and description to the configured
                // header, and replaces only the tag and default value.
                copy.addHeader(new Parameter() {

                    @Override
                    public boolean isRequired() {
                        return h.isRequired();
                    }

                    @Override
                    public Type getType() {
                        return h.getType();
                    }

                    @Override
                    public EnvironmentProperty getTag() {
                        // The tag carries the configured default and description, so the
                        // environment property starts with the value the header originally had.
                        return new EnvironmentProperty(tagName, h.getDefaultValue(), h.getDescription());
                    }

                    @Override
                    public String getName() {
                        return h.getName();
                    }

                    @Override
                    public String getDefaultValue() {
                        // The value sent is a reference to the tag rather than the literal
                        // default, so changing the property changes the request.
                        return TagUtils.asTagReference(tagName);
                    }

                    @Override
                    public String getDescription() {
                        return h.getDescription();
                    }
                });
            }

            // Cookies are wrapped the same way as headers, with tag names built from
            // "schemeName/cookieName".
            for(Parameter c : cookies) {
                String tagName = tagNameFunction.apply(getName() + "/" + c.getName());

                copy.addCookie(new Parameter() {

                    @Override
                    public boolean isRequired() {
                        return c.isRequired();
                    }

                    @Override
                    public Type getType() {
                        return c.getType();
                    }

                    @Override
                    public EnvironmentProperty getTag() {
                        return new EnvironmentProperty(tagName, c.getDefaultValue(), c.getDescription());
                    }

                    @Override
                    public String getName() {
                        return c.getName();
                    }

                    @Override
                    public String getDefaultValue() {
                        return TagUtils.asTagReference(tagName);
                    }

                    @Override
                    public String getDescription() {
                        return c.getDescription();
                    }
                });
            }

            // Query parameters are wrapped like headers but also forward isNameValuePair, which
            // QueryParameter adds.
            for(QueryParameter qp : queryParamters) {
                String tagName = tagNameFunction.apply(getName() + "/" + qp.getName());

                copy.addQueryParameter(new QueryParameter() {
                    @Override
                    public boolean isRequired() {
                        return qp.isRequired();
                    }

                    @Override
                    public Type getType() {
                        return qp.getType();
                    }

                    @Override
                    public EnvironmentProperty getTag() {
                        return new EnvironmentProperty(tagName, qp.getDefaultValue(), qp.getDescription());
                    }

                    @Override
                    public String getName() {
                        return qp.getName();
                    }

                    @Override
                    public String getDefaultValue() {
                        return TagUtils.asTagReference(tagName);
                    }

                    @Override
                    public boolean isNameValuePair() {
                        return qp.isNameValuePair();
                    }

                    @Override
                    public String getDescription() {
                        return qp.getDescription();
                    }
                });
            }

            return copy;
        }
    }

    class NoneSecurityScheme extends AbstractSecurityScheme {

        /**
         * Shared instance; the private constructor fixes its name to "NONE", and it inherits the
         * identity apply methods.
         */
        public static NoneSecurityScheme INSTANCE = new NoneSecurityScheme();

        private NoneSecurityScheme() {
            super("NONE");
        }

        @Override
        public SecurityType getType() {
            return SecurityType.NONE;
        }
    }
}
