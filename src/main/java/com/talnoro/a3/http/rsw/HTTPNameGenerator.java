/*
 * Names recorded HTTP events for the recording studio save wizard and, for REST-like traffic,
 * builds URL schemas. generateNameFor chooses per item: a SOAP- or URL-derived name, the REST
 * schema strategy, or a curried result that waits for the reply's content type.
 * RestSchemaStrategy.nameAll groups items by host, then by path, and builds one ParameterizedURL
 * per path. Lookup either reuses an existing URL, merges into the host's definition, or adds the
 * URL to a new or updated WebURLSchemaSourceDefinition. Names and schema names are stored as lazy
 * providers during build and read only afterwards to name operations and apply schemas to
 * payloads.
 */
package com.talnoro.a3.http.rsw;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.http.ContentTypes;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ApplySchema;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DelayedNameProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.WizardServices;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.QuerySegment;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.type.NativeTypes;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class HTTPNameGenerator implements NameGeneratorProcessor.NameGenerator {

    /**
     * Holds every path seen for one host, keyed through getKey by URL path; the TreeMap backing
     * makes iteration follow sorted path order.
     */
    static class SchemaFactory extends SetFromMap<String, SchemaRootFactory> {

        private final String host;

        public SchemaFactory(final String host) {
            super(new TreeMap<String, SchemaRootFactory>());
            this.host = host;
        }

        @Override
        protected String getKey(final SchemaRootFactory value) {
            return value.getURLPath();
        }

        public String getHost() {
            return this.host;
        }

        /**
         * For each path root, build first looks for a matching URL in any known model. If none is
         * found and the host already has a definition, it tries to merge into that definition.
         * Otherwise the root keeps its own URL, and that URL is collected only when it has
         * parameterized segments. The definition is saved when something new was collected or
         * merged.
         */
        public void build(final WizardServices services, final Lookup lookup) {

            final List<ParameterizedURL> urls = new ArrayList<ParameterizedURL>();

            boolean forceUpdate = false;

            boolean updateRequired = true;
            // An existing definition is found by schema name equal to the host, which is the name
            // given to definitions this code creates.
            WebURLSchemaSourceDefinition def = lookup.find(this.getHost());
            if (def == null) {
                // A freshly created definition is only added to services further down, and only if
                // it ends up with at least one URL.
                updateRequired = false;
                def = services.create(WebURLSchemaSourceDefinition.class);
            }

            for (final SchemaRootFactory root : this) {
                try {
                    final ParameterizedURL url = root.build();

                    // On a match, findExistingRoot has already set the root's name and schema
                    // name, so no further wiring is needed in that case.
                    if (!lookup.findExistingRoot(def, url, root)) {
                        if (updateRequired && lookup.mergeWithExisting(def, url, root)) {
                            if (updateRequired) {
                                forceUpdate = true;
                            }
                        }
                        else {
                            // set the name as a lazy provider
                            root.setName(new Provider<String>(){
                                @Override
                                public String get() {
                                    return url.getName();
                                }
                            });

                            // Wire up the schema reference (if needed)
                            if (url.hasParameterizedSegments()) {
                                // Only parameterized URLs get a schema name, here the definition's
                                // ID. Roots without parameterized segments get a name but
                                // getSchemaName returns null, so nameAll applies no schema to
                                // them.
                                root.setSchemaName(Providers.of(def.getID()));
                                urls.add(url);
                            }
                        }
                    }
                }
                catch (final MalformedURLException e) {
                    e.printStackTrace();
                    root.setName(Providers.of(root.getURLPath()));
                }
            }

            // Nothing is loaded or saved unless new parameterized URLs were collected or a merge
            // changed the existing definition.
            if (urls.size() > 0 || forceUpdate) {

                final URLSchemaModel model = updateRequired && lookup.modelByIds.get(def.getID()) != null ? lookup.modelByIds.get(def.getID()) : WebURLSchemaSourceDefinition.loadModel(def);
                if (updateRequired) {
                    // add in the new fragments
                    urls.addAll(0, model.getURLs());
                    // URLs already in the model go first and the newly built URLs follow, so
                    // existing entries keep their order.
                    model.setURLs(urls);
                    WebURLSchemaSourceDefinition.saveModel(def, model);
                    services.save(def);
                }
                else {
                    // The new model is named after the host, so a later Lookup built from the
                    // saved definitions finds it through find(host).
                    model.setSchemaName(this.getHost());
                    model.setURLs(urls);
                    WebURLSchemaSourceDefinition.saveModel(def, model);
                    services.add(def);
                }

            }
        }
    }

    private static class SchemaFactories extends SetFromMap<String, SchemaFactory> {

        /**
         * Each group's first message supplies the host, URL and HTTP method. The port is cut from
         * the host, so "example:8080" and "example:80" share one SchemaFactory.
         */
        public SchemaFactories(final Collection<List<RecordingStudioWizardItem>> groups) {
            super(new TreeMap<String, HTTPNameGenerator.SchemaFactory>());

            for (final List<RecordingStudioWizardItem> group : groups) {
                String host = HttpUtils.getHost(group.get(0).getMessage(), true);
                int index;
                if (host != null && (index = host.indexOf(':')) != -1) {
                    host = host.substring(0, index);
                }

                SchemaFactory urls = get(host);
                if (urls == null) {
                    add(urls = new SchemaFactory(host));
                }

                final String url = HttpUtils.getURL(group.get(0).getMessage(), true);

                // The split is limited to 2 parts, so only the first '?' divides: "/a/b?x=1&y"
                // gives path "/a/b" and query "x=1&y".
                final String[] parts = url.split("\\?", 2); //$NON-NLS-1$

                final String path = ParameterizedURL.getPathWithCurliesId(parts[0]);

                SchemaRootFactory root = urls.get(path);
                if (root == null) {
                    urls.add(root = new SchemaRootFactory(path));
                }

                // Every group counts as one occurrence of its path even without a query string
                // (null is passed). That count is later compared with each parameter's count to
                // decide whether the parameter was always present.
                root.add(parts.length > 1 ? parts[1] : null);
                root.addGroup(HttpUtils.getMethod(group.get(0).getMessage(), true), group);
            }
        }

        @Override
        protected String getKey(final SchemaFactory value) {
            return value.getHost();
        }
    }

    /**
     * Stateless singleton that turns whole batches of grouped items into REST-style operation
     * names and, where a schema was wired, applies that schema to each group's first message.
     */
    enum RestSchemaStrategy implements DelayedNameProvider {
        INSTANCE;

        @Override
        public Multimap<String, List<RecordingStudioWizardItem>> nameAll(final Collection<List<RecordingStudioWizardItem>> groups, final WizardServices services) {

            final Multimap<String, List<RecordingStudioWizardItem>> targetOperationNames = ArrayListMultimap.create();

            final SchemaFactories factories = new SchemaFactories(groups);

            final Lookup lookup = new Lookup(services.getAll(WebURLSchemaSourceDefinition.class));

            // create the schemas
            for (final SchemaFactory schemaFactory : factories) {
                // build must run before the inner loop, because it is what sets each root's name
                // and schema name providers that are read just below.
                schemaFactory.build(services, lookup);

                for (final SchemaRootFactory root : schemaFactory) {

                    final String rootName = root.getName();
                    final String schemaName = root.getSchemaName();

                    for (final Map.Entry<String, Collection<List<RecordingStudioWizardItem>>> entry : root.getGroups().asMap().entrySet()) {

                        // GET requests keep the bare root name; other methods have the method
                        // appended, so POSTs to root "orders" are named "orders POST".
                        targetOperationNames.putAll("GET".equals(entry.getKey()) ? rootName : rootName + " " + entry.getKey(), entry.getValue()); //$NON-NLS-1$ //$NON-NLS-2$

                        // Apply Schema to messages, if required
                        if (schemaName != null) {
                            for (final List<RecordingStudioWizardItem> g : entry.getValue()) {
                                final RecordingStudioWizardItem item = g.get(0);
                                // The first child of the message body is taken as the payload node
                                // that the schema formatter is applied to.
                                final MessageFieldNode payloadNode = (MessageFieldNode) item.getMessage().getBody().getChild(0);
                                final ApplyFormatterToNodeParameter param = new ApplyFormatterToNodeParameter("rest_nodeformatter", services.getSchemaProvider(), WorkspaceSettings.getInstance()).schema(schemaName, //$NON-NLS-1$
                                    rootName).recursivelyExpandContents().tags(services.getTagDataStore());
                                new ApplySchema(payloadNode, item, services.getMessageModificationsStore(), param).execute();
                            }

                        }
                    }
                }
            }
            return targetOperationNames;
        }

    }

    /** Captures the names and values on a specific path */
    static class SchemaRootFactory {

        /**
         * count is the number of groups recorded for this path; params keeps parameter names in
         * first-seen order so query segments are built in that order.
         */
        int count = 0;
        Map<String, QueryParamValue> params = new LinkedHashMap<String, HTTPNameGenerator.QueryParamValue>();

        // HTTP method -> group, so we can apply the schema segments if required
        Multimap<String, List<RecordingStudioWizardItem>> groups = ArrayListMultimap.create();

        private final String path;
        private Provider<String> name;
        private Provider<String> schemaName;

        SchemaRootFactory(final String path) {
            super();
            this.path = path;
        }

        String getURLPath() {
            return this.path;
        }

        /**
         * Each "&" token is split at its first '=': "a=1&b&c=x=y" records a→"1", b→null and
         * c→"x=y".
         */
        void add(final String queryString) {
            count++;

            if (queryString != null) {
                for (final String token : queryString.split("&")) { //$NON-NLS-1$
                    final String[] parts = token.split("=", 2); //$NON-NLS-1$
                    QueryParamValue queryParam = params.get(parts[0]);
                    if (queryParam == null) {
                        params.put(parts[0], queryParam = new QueryParamValue());
                    }
                    queryParam.add(parts.length == 2 ? parts[1] : null);
                }
            }
        }

        void build(final ParameterizedURL param) {
            for (final Map.Entry<String, QueryParamValue> entry : params.entrySet()) {
                param.addQuerySegment(entry.getValue().build(entry.getKey(), count));
            }
        }

        void addGroup(final String method, final List<RecordingStudioWizardItem> group) {
            this.groups.put(method, group);
        }

        Multimap<String, List<RecordingStudioWizardItem>> getGroups() {
            return this.groups;
        }

        /**
         * The URL is built from the curly path plus one query segment per recorded parameter. If
         * no name results after the default naming step, "json" is used.
         */
        ParameterizedURL build() throws MalformedURLException {
            final ParameterizedURL param = ParameterizedURL.createFromCurliesPath(getURLPath());
            build(param);
            ParameterizedURL.setDefaultName(param, ImmutableSet.of("json", "api")); //$NON-NLS-1$ //$NON-NLS-2$
            final String n = param.getName();
            if (StringUtils.isBlank(n)) {
                param.setName("json"); //$NON-NLS-1$
            }
            return param;
        }

        public String getName() {
            // The provider is evaluated at call time, so the name reflects the matched or built
            // ParameterizedURL's name as it is when read.
            return this.name.get();
        }

        public void setName(final Provider<String> name) {
            this.name = name;
        }

        public void setSchemaName(final Provider<String> schemaName) {
            this.schemaName = schemaName;
        }

        /**
         * @return the schemaName, or null if none has been set
         */
        public String getSchemaName() {
            return schemaName == null ? null : schemaName.get();
        }

    }

    /**
     * Tracks how many times one query parameter appeared on a path and which distinct values it
     * had; a token without '=' contributes null.
     */
    private static class QueryParamValue {
        int count = 0;
        Set<String> values = new HashSet<String>();

        public void add(final String literalValue) {
            this.count++;
            this.values.add(literalValue);
        }

        public QuerySegment build(final String name, final int occurance) {
            // values is never empty here, since a QueryParamValue is created only when a first
            // value is added.
            final String firstValue = values.iterator().next();
            // A literal is kept only for exactly one distinct non-null value: values {"5"} gives
            // "5"; {"5","6"} or {null} give "".
            final String literalValue = values.size() == 1 && firstValue != null ? firstValue : ""; //$NON-NLS-1$
            // A parameter seen only once, or with several distinct values, becomes parameterized:
            // {"5"} seen 3 times stays literal, while {"5","6"} is parameterized.
            final boolean parameterized = count == 1 || values.size() > 1;
            // The name comes from split's first element, which is never null, so this is always
            // true for segments built here.
            final boolean isNameValuePair = name != null;
            // The last argument is true only when the parameter's count equals the path's
            // occurrence count; for example, 3 of 3 requests gives true and 2 of 3 gives false.
            return new QuerySegment(
                    literalValue,
                    name,
                    NativeTypes.STRING.getInstance(),
                    parameterized,
                    isNameValuePair,
                    name,
                    count == occurance);
        }
    }

    /**
     * Indexes the definitions that exist when the wizard runs: defByIds by the model's schema name
     * and modelByIds by definition ID. Models are loaded once here, so definitions created later
     * in the same run are not seen.
     */
    static class Lookup {
        private final Map<String, WebURLSchemaSourceDefinition> defByIds;
        private final Map<String, URLSchemaModel> modelByIds;

        private Lookup(final Collection<WebURLSchemaSourceDefinition> defs) {
            this.defByIds = new HashMap<String, WebURLSchemaSourceDefinition>(defs.size());
            this.modelByIds = new HashMap<String, URLSchemaModel>(defs.size());

            for (final WebURLSchemaSourceDefinition def : defs) {
                final URLSchemaModel model = WebURLSchemaSourceDefinition.loadModel(def);
                this.defByIds.put(model.getSchemaName(), def);
                this.modelByIds.put(def.getID(), model);
            }
        }

        private WebURLSchemaSourceDefinition find(final String host) {
            return this.defByIds.get(host);
        }

        private boolean findExistingRoot(final WebURLSchemaSourceDefinition schemaForCurrentHost, final ParameterizedURL search, SchemaRootFactory target) {

            // When the current host's model is known it is put first; putAll does not move an
            // existing key in a LinkedHashMap, so it stays first and its URLs are tried before any
            // other host's.
            Map<String, URLSchemaModel> ordered = modelByIds;

            // Order the models to prioritise the current host
            if (modelByIds.get(schemaForCurrentHost.getID()) != null) {
                ordered = new LinkedHashMap<String, URLSchemaModel>(modelByIds.size());
                ordered.put(schemaForCurrentHost.getID(), modelByIds.get(schemaForCurrentHost.getID()));
                ordered.putAll(modelByIds);
            }

            for (final Map.Entry<String, URLSchemaModel> entry : ordered.entrySet()) {
                for (final ParameterizedURL url : entry.getValue().getURLs()) {
                    // The first substitutable URL wins, and the root then points at that URL's
                    // name and at the ID of the model it came from.
                    if (url.isSubstitutableFor(search)) {
                        final ParameterizedURL matchedUrl = url;
                        target.setName(new Provider<String>(){
                            @Override
                            public String get() {
                                return matchedUrl.getName();
                            }
                        });
                        target.setSchemaName(Providers.of(entry.getKey()));
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Merging is tried only against the given definition's own model, and the first URL whose
         * merge returns true takes over the root's name and schema.
         */
        private boolean mergeWithExisting(final WebURLSchemaSourceDefinition def, final ParameterizedURL search, SchemaRootFactory target) {

            final URLSchemaModel model = this.modelByIds.get(def.getID());
            if (model != null) {
                for (final ParameterizedURL url : model.getURLs()) {
                    if (url.merge(search)) {
                        final ParameterizedURL matchedUrl = url;
                        target.setName(new Provider<String>(){
                            @Override
                            public String get() {
                                return matchedUrl.getName();
                            }
                        });
                        target.setSchemaName(Providers.of(def.getID()));
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Matches a '?' followed by a parameter name and '=': "?id=5" matches, while "?wsdl" and "?=x"
     * do not.
     */
    private static final Pattern HAS_QUERY_PATTERN = Pattern.compile("\\?[^=&#]+="); //$NON-NLS-1$

    @Override
    public NameGeneratorProcessor.INameGeneratorResult generateNameFor(final RecordingStudioWizardItem item) {
        //derive the operation. If the url has query params and is not json pass it to the curry result
        final ProblemsModel problemsModel = new ProblemsModel();
        final String result = deriveOperationName(item.getMessage(), problemsModel);

        // When neither SOAP nor URL rules give a name, the item is reported as unknown before any
        // REST checks are made.
        if (result == null) {
            return NameGeneratorProcessor.INameGeneratorResult.UnknownResult.INSTANCE;
        }

        // URL contains query parameters and no known body content
        // try to create a path segment and try and relax into a parameterized rest style URL (e.g. https://server/service/resource/{id})
        final String url = HttpUtils.getURL(item.getMessage(), true);
        // Named query parameters send the item straight to the REST schema strategy, even though a
        // name was already derived.
        if (url != null && HAS_QUERY_PATTERN.matcher(url).find()) {
            return new NameGeneratorProcessor.INameGeneratorResult.EndResult(RestSchemaStrategy.INSTANCE);
        }

        // Cannot tell if it is JSON at this point, so we just assume that it is JSON if:
        //   1. The the Content-Type matches a JSON content type
        //   2. The Accept header matches a JSON content type
        // In those cases we can simple assume that this pattern is fit for JSON and not HTTP generally.
        final String contentType =  HttpUtils.getContentType(item.getMessage(), true);
        final String accept =  HttpUtils.getAccept(item.getMessage(), true);
        // Content-Type must match the JSON pattern as a whole, while Accept only needs to contain
        // a match because it may list several types.
        if (
            (contentType != null && ContentTypes.APPLICATION_JSON_PATTERN.matcher(contentType).matches()) ||
            (accept != null && ContentTypes.APPLICATION_JSON_PATTERN.matcher(accept).find())
        ) {
            return new NameGeneratorProcessor.INameGeneratorResult.EndResult(RestSchemaStrategy.INSTANCE);
        }

        // Any other '?' or a form-urlencoded body cannot be decided from the request alone, so the
        // choice is deferred to the reply.
        if (url != null && (
            url.contains("?") // Probbly query parameters, or a multi part body - no scheme for that here so programatically just reply.
            || StringUtils.startsWith(contentType, "application/x-www-form-urlencoded") //$NON-NLS-1$
            )) {
            // The curried step receives the reply item: a JSON reply switches to the REST schema
            // strategy, and any other reply keeps the name derived from the request.
            return new NameGeneratorProcessor.INameGeneratorResult.CurryResult(NameGeneratorProcessor.Status.OPTIONAL_REPLY, item, result) {
                @Override
                public NameGeneratorProcessor.INameGeneratorResult generateNameFor(final RecordingStudioWizardItem item) {
                    final String contentType = HttpUtils.getContentType(item.getMessage(), true);

                    if (contentType != null && ContentTypes.APPLICATION_JSON_PATTERN.matcher(contentType).matches()) {
                        return new NameGeneratorProcessor.INameGeneratorResult.EndResult(RestSchemaStrategy.INSTANCE);
                    }
                    else {
                        return new NameGeneratorProcessor.INameGeneratorResult.EndResult(result);
                    }
                }
            };
        }
        else {
            return new NameGeneratorProcessor.INameGeneratorResult.EndResult(result);
        }
    }

    /**
     * Derives an operation name from the recorded message and action
     *
     * @param message
     *            resolve the operation name for.
     * @param problemsModel
     *            to collect problems arising from this process.
     * @return null if failed to generate a name otherwise the name as a
     *         {@link String}
     */
    private String deriveOperationName(final Envelope<MessageFieldNode> message, final ProblemsModel problemsModel) {
        // Both SOAP header lookups search the httpHeaders node under httpDetails, matching header
        // names without regard to case.
        MessageFieldNode base = MessageFieldNodes.getChildByName(message.getHeader(), "httpDetails", "httpHeaders"); //$NON-NLS-1$,  //$NON-NLS-2$

        MessageFieldNode soapAction = MessageFieldNodes.getChildByPredicate(base,
            com.google.common.base.Predicates.compose(Predicates.equalIgnoreCaseTo("SOAPAction"), MessageFieldNodes.GET_NAME)); //$NON-NLS-1$

        MessageFieldNode contentType = MessageFieldNodes.getChildByPredicate(base,
            com.google.common.base.Predicates.compose(Predicates.equalIgnoreCaseTo("Content-Type"), MessageFieldNodes.GET_NAME)); //$NON-NLS-1$

        // SOAP rules using SOAPAction, Content-Type and the body are tried first; the URL is used
        // only if they give no name.
        String name = SOAPUtils.getSoapOperationName(soapAction, contentType, message.getBody());

        if (name != null) {
            return name;
        }

        name = SOAPUtils.getOperationNameFromURL(HttpUtils.getURL(message, true));
        if (name == null) {
            problemsModel.addProblem(new SimpleProblem("No Operation name could be derived for the recorded event.", 2,
                    message.toString(), "Unsupported Message Type"));
        }
        return name;
    }
}
