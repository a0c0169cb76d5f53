/*
 * Models an Istio EnvoyFilter custom resource as a tree of mutable Java objects. Jackson turns the
 * tree into an apiVersion, kind, metadata and spec document, and reads it back while skipping
 * unknown properties. The top-level object fixes apiVersion and kind through constant getters,
 * hands name, namespace, generateName and labels to its own Metadata instance, and holds one
 * EnvoyFilterSpec. The spec carries a workload selector and a list of EnvoyConfigObjectPatch
 * entries, each pairing an ApplyTo target with an EnvoyConfigObjectMatch of context, proxy,
 * listener, route configuration or cluster criteria, and a Patch of operation and value; it also
 * carries workload labels and Filter entries. Most setters return this, so a whole resource can be
 * built in one chain.
 */
package com.talnoro.a3.http.istio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object model for communicating with an {@code EnvoyFilter}
 * resource in Kubernetes.
 */
@JsonInclude(Include.NON_NULL)
@JsonPropertyOrder({ "apiVersion", "kind", "metadata", "spec" })
@JsonIgnoreProperties( ignoreUnknown = true )
public class EnvoyFilter {
    // Both constants are reachable only through getters, with no setters, so every serialized
    // resource carries this group/version and kind whatever the object was built from.
    private static final String API_VERSION = "networking.istio.io/v1alpha3";
    private static final String KIND = "EnvoyFilter";

    // Jackson writes and reads enum constants by their names, so renaming a constant here changes
    // the value that appears in the serialized resource.
    public enum ApplyTo {
        INVALID,
        LISTENER,
        FILTER_CHAIN,
        NETWORK_FILTER,
        HTTP_FILTER,
        ROUTE_CONFIGURATION,
        VIRTUAL_HOST,
        HTTP_ROUTE,
        CLUSTER;
    }

    // Chosen per patch through Patch.operation; like ApplyTo, each constant is written by its
    // name.
    public enum Operation {
       INVALID,
       MERGE,
       ADD,
       REMOVE,
       INSERT_BEFORE,
       INSERT_AFTER,
       INSERT_FIRST;
    }

    // Used both for EnvoyConfigObjectMatch.context and, from the Filter class, for
    // Filter.ListenerMatch.listenerType, so a change here affects both places.
    @JsonInclude(Include.NON_EMPTY)
    @JsonIgnoreProperties( ignoreUnknown = true )
    public enum PatchContext {
       ANY,
       SIDECAR_INBOUND,
       SIDECAR_OUTBOUND,
       GATEWAY;
    }

    // Only RouteMatch.action uses this type.
    public enum Action {
        ANY,
        ROUTE,
        REDIRECT,
        DIRECT_RESPONSE;
    }

    // Created eagerly and final, so the delegating setters below never meet a null, and
    // getMetadata hands out this same live instance rather than a copy.
    private final Metadata metadata = new Metadata();
    // Stays null until spec is called; the class-level NON_NULL rule then leaves the spec key out
    // of the output entirely.
    private EnvoyFilterSpec spec;

    /**
     * Set the name
     * @see Metadata#name(String)
     */
    public EnvoyFilter name(String name) {
        metadata.name(name);
        return this;
    }

    public EnvoyFilter namespace(String namespace) {
        metadata.namespace(namespace);
        return this;
    }

    public EnvoyFilter generateName(String prefix) {
        metadata.generateName(prefix);
        return this;
    }

    public EnvoyFilter label(String key, String value) {
        metadata.label(key, value);
        return this;
    }

    // Stores the given object itself, not a copy, so later changes made through that reference
    // still appear when this filter is serialized.
    public EnvoyFilter spec(EnvoyFilterSpec spec) {
        this.spec = spec;
        return this;
    }

    public String getApiVersion() {
        return API_VERSION;
    }

    public String getKind() {
        return KIND;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public EnvoyFilterSpec getSpec() {
        return spec;
    }

    // NON_EMPTY here drops a null selector as well as empty lists and maps, so a spec built only
    // with configPatches serializes without workloadLabels or filters keys.
    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "workloadSelector", "configPatches", "workloadLabels", "filters" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class EnvoyFilterSpec {

        private WorkloadSelector workloadSelector;
        // Final and appended to in call order; the written configPatches array keeps that order.
        private final List<EnvoyConfigObjectPatch> configPatches = new ArrayList<>();
        private final Map<String, String> workloadLabels = new HashMap<>();
        private final List<Filter> filters = new ArrayList<>();

        public EnvoyFilterSpec workloadLabel(String key, String value) {
            // A repeated key replaces the earlier value, as HashMap.put does.
            workloadLabels.put(key, value);
            return this;
        }

        public EnvoyFilterSpec workloadLabels(Map<String, String> labels) {
            // Clears first, so this replaces every earlier label; the entries are copied, so later
            // edits to the caller's map have no effect here. A null map makes putAll throw after
            // the clear has already emptied the labels.
            this.workloadLabels.clear();
            this.workloadLabels.putAll(labels);
            return this;
        }

        public EnvoyFilterSpec filter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Map<String, String> getWorkloadLabels() {
            // Returns a copy, so editing the result never changes the spec; use workloadLabel or
            // workloadLabels to change it.
            return new HashMap<>(workloadLabels);
        }

        /**
         * Returns the original internal list of filters
         */
        public List<Filter> getFilters() {
            // Jackson reads the property through this getter, so anything a caller adds to the
            // returned list is serialized too.
            return filters;
        }


        public WorkloadSelector getWorkloadSelector() {
            return workloadSelector;
        }


        public EnvoyFilterSpec workloadSelector(WorkloadSelector workloadSelector) {
            // Stores the selector by reference; leaving it null omits workloadSelector from the
            // output.
            this.workloadSelector = workloadSelector;
            return this;
        }


        /**
         * Returns the original internal list of patch objects
         */
        public List<EnvoyConfigObjectPatch> getConfigPatches() {
            return configPatches;
        }


        public EnvoyFilterSpec configPatches(EnvoyConfigObjectPatch configPatches) {
            // Adds one patch per call despite the plural name; for example, two calls with patches
            // A then B give configPatches [A, B].
            this.configPatches.add(configPatches);
            return this;
        }

    }

    @JsonInclude(Include.NON_EMPTY)
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class WorkloadSelector {

        /**
         * Labels are held privately and only exposed as a copy, so the two builder methods below
         * are the only way to change them.
         */
        private final Map<String,String> labels = new HashMap<>();

        public WorkloadSelector label(String key, String value) {
            labels.put(key, value);
            return this;
        }

        public WorkloadSelector labels(Map<String, String> labels) {
            // Same replace-then-copy behaviour as EnvoyFilterSpec.workloadLabels: earlier labels
            // are cleared and the caller's map is not retained.
            this.labels.clear();
            this.labels.putAll(labels);
            return this;
        }

        /**
         * Returns a copy of the map of key/value pairs
         */
        public Map<String, String> getLabels() {
            return new HashMap<>(labels);
        }
    }


    // One entry of spec.configPatches: applyTo names the kind of Envoy object, match narrows which
    // instances qualify, and patch says what to do; any field left null is omitted.
    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "applyTo", "match", "patch" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class EnvoyConfigObjectPatch {

        private ApplyTo applyTo;
        private EnvoyConfigObjectMatch match;
        private Patch patch;


        public ApplyTo getApplyTo() {
            return applyTo;
        }


        public EnvoyConfigObjectPatch applyTo(ApplyTo applyTo) {
            this.applyTo = applyTo;
            return this;
        }


        public EnvoyConfigObjectMatch getMatch() {
            return match;
        }


        public EnvoyConfigObjectPatch match(EnvoyConfigObjectMatch match) {
            this.match = match;
            return this;
        }


        public Patch getPatch() {
            return patch;
        }


        public EnvoyConfigObjectPatch patch(Patch patch) {
            this.patch = patch;
            return this;
        }
    }


    // Each field is a separate criterion and any left null is not written; the property order puts
    // context first, then proxy, listener, routeConfiguration and cluster.
    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "context", "proxy", "listener", "routeConfiguration", "cluster" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class EnvoyConfigObjectMatch {

        private PatchContext context;
        private ProxyMatch proxy;
        private ListenerMatch listener;
        private RouteConfigurationMatch routeConfiguration;
        private ClusterMatch cluster;

        public PatchContext getContext() {
            return context;
        }

        public EnvoyConfigObjectMatch context(PatchContext context) {
            this.context = context;
            return this;
        }

        public ProxyMatch getProxy() {
            return proxy;
        }

        public EnvoyConfigObjectMatch proxy(ProxyMatch proxy) {
            this.proxy = proxy;
            return this;
        }

        public ListenerMatch getListener() {
            return listener;
        }

        public EnvoyConfigObjectMatch listener(ListenerMatch listener) {
            this.listener = listener;
            return this;
        }

        public RouteConfigurationMatch getRouteConfiguration() {
            return routeConfiguration;
        }

        public EnvoyConfigObjectMatch routeConfiguration(RouteConfigurationMatch routeConfiguration) {
            this.routeConfiguration = routeConfiguration;
            return this;
        }

        public ClusterMatch getCluster() {
            return cluster;
        }

        public void cluster(ClusterMatch cluster) {
            this.cluster = cluster;
        }
    }


    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "proxyVersion", "metadata" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class ProxyMatch {

        private String proxyVersion;
        // Starts as an empty map, which NON_EMPTY leaves out of the output until entries exist;
        // the setter swaps in the caller's map by reference and the getter returns the live map,
        // unlike the copying label accessors elsewhere in this file.
        private Map<String, String> metadata = new HashMap<>();


        public String getProxyVersion() {
            return proxyVersion;
        }


        public ProxyMatch proxyVersion(String proxyVersion) {
            this.proxyVersion = proxyVersion;
            return this;
        }


        public Map<String, String> getMetadata() {
            return metadata;
        }


        public ProxyMatch metadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }
    }


    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "portNumber", "filterChain", "name" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class ListenerMatch {

        // Integer rather than int so an unset port stays null and is not written; the setter takes
        // an int, so once set the port cannot be cleared back to null through this class.
        private Integer portNumber;
        private FilterChainMatch filterChain;
        private String name;

        public Integer getPortNumber() {
            return portNumber;
        }

        public ListenerMatch portNumber(int portNumber) {
            this.portNumber = portNumber;
            return this;
        }

        public FilterChainMatch getFilterChain() {
            return filterChain;
        }

        public ListenerMatch filterChain(FilterChainMatch filterChain) {
            this.filterChain = filterChain;
            return this;
        }

        public String getName() {
            return name;
        }

        public ListenerMatch name(String name) {
            this.name = name;
            return this;
        }
    }


    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "name", "sni", "transportProtocol", "applicationProtocols", "filter" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class FilterChainMatch {

        private String name;
        private String sni;
        private String transportProtocol;
        // Held as one String rather than a list; whatever is set is written verbatim.
        private String applicationProtocols;
        // Nests a FilterMatch, which can in turn nest a SubFilterMatch, so a listener match can
        // reach down to a named filter inside a chain.
        private FilterMatch filter;


        public String getName() {
            return name;
        }

        public FilterChainMatch name(String name) {
            this.name = name;
            return this;
        }


        public String getSni() {
            return sni;
        }

        public FilterChainMatch sni(String sni) {
            this.sni = sni;
            return this;
        }


        public String getTransportProtocol() {
            return transportProtocol;
        }


        public FilterChainMatch transportProtocol(String transportProtocol) {
            this.transportProtocol = transportProtocol;
            return this;
        }


        public String getApplicationProtocols() {
            return applicationProtocols;
        }


        public FilterChainMatch applicationProtocols(String applicationProtocols) {
            this.applicationProtocols = applicationProtocols;
            return this;
        }


        public FilterMatch getFilter() {
            return filter;
        }


        public FilterChainMatch filter(FilterMatch filter) {
            this.filter = filter;
            return this;
        }
    }

    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "name", "subFilter" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class FilterMatch {

        private String name;
        private SubFilterMatch subFilter;


        public String getName() {
            return name;
        }


        public FilterMatch name(String name) {
            this.name = name;
            return this;
        }


        public SubFilterMatch getSubFilter() {
            return subFilter;
        }


        public FilterMatch subFilter(SubFilterMatch subFilter) {
            this.subFilter = subFilter;
            return this;
        }
    }

    @JsonInclude(Include.NON_EMPTY)
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class SubFilterMatch {

        private String name;


        public String getName() {
            return name;
        }


        public SubFilterMatch name(String name) {
            this.name = name;
            return this;
        }
    }


    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "portNumber", "portName", "gateway", "vhost", "name" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class RouteConfigurationMatch {

        // Same nullable-port pattern as ListenerMatch: null means unset and is omitted.
        private Integer portNumber;
        private String portName;
        private String gateway;
        // Leads on to VirtualHostMatch and then RouteMatch, so criteria can go from route
        // configuration to virtual host to a single route.
        private VirtualHostMatch vhost;
        private String name;

        public Integer getPortNumber() {
            return portNumber;
        }


        public RouteConfigurationMatch portNumber(int portNumber) {
            this.portNumber = portNumber;
            return this;
        }


        public String getPortName() {
            return portName;
        }


        public RouteConfigurationMatch portName(String portName) {
            this.portName = portName;
            return this;
        }


        public String getGateway() {
            return gateway;
        }


        public RouteConfigurationMatch gateway(String gateway) {
            this.gateway = gateway;
            return this;
        }


        public VirtualHostMatch getVhost() {
            return vhost;
        }


        public RouteConfigurationMatch vhost(VirtualHostMatch vhost) {
            this.vhost = vhost;
            return this;
        }


        public String getName() {
            return name;
        }


        public RouteConfigurationMatch name(String name) {
            this.name = name;
            return this;
        }
    }

    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "name", "route" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class VirtualHostMatch {

        private String name;
        private RouteMatch route;


        public String getName() {
            return name;
        }


        public VirtualHostMatch name(String name) {
            this.name = name;
            return this;
        }


        public RouteMatch getRoute() {
            return route;
        }


        public VirtualHostMatch route(RouteMatch route) {
            this.route = route;
            return this;
        }
    }


    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "name", "action" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class RouteMatch {

        private String name;
        // Takes one of the Action constants; null leaves action out of the output.
        private Action action;


        public String getName() {
            return name;
        }


        public RouteMatch name(String name) {
            this.name = name;
            return this;
        }


        public Action getAction() {
            return action;
        }


        public RouteMatch action(Action action) {
            this.action = action;
            return this;
        }
    }


    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "portNumber", "service", "subset", "name" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class ClusterMatch {

        // Nullable like the other port fields; portNumber and name in this class set the value but
        // return nothing, so a builder chain cannot continue past them.
        private Integer portNumber;
        private String service;
        private String subset;
        private String name;

        public Integer getPortNumber() {
            return portNumber;
        }


        public void portNumber(int portNumber) {
            this.portNumber = portNumber;
        }


        public String getService() {
            return service;
        }


        public ClusterMatch service(String service) {
            this.service = service;
            return this;
        }


        public String getSubset() {
            return subset;
        }


        public ClusterMatch subset(String subset) {
            this.subset = subset;
            return this;
        }


        public String getName() {
            return name;
        }


        public void name(String name) {
            this.name = name;
        }
    }



    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "operation", "value" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class Patch {

        private Operation operation;
        // Free-form config tree written as-is under value; both the setter and the getter share
        // the caller's map rather than copying it.
        private Map<String, Object> value;


        public Operation getOperation() {
            return operation;
        }

        public Patch operation(Operation operation) {
            this.operation = operation;
            return this;
        }


        public Map<String, Object> getValue() {
            return value;
        }


        public Patch value(Map<String, Object> value) {
            this.value = value;
            return this;
        }
    }

}
