/*
 * Builds the spec of an Istio EnvoyFilter and writes it as YAML through a YamlBuilder. Callers
 * first fill it with config patches, workload selector labels and legacy Lua listener filters
 * through the add methods, then call write. If any config patch exists, the output uses the
 * workloadSelector.labels and configPatches layout and leaves listener matches out. Otherwise, if
 * listener matches exist, it uses the older workloadLabels and filters layout, and with neither it
 * writes an empty object. Each nested patch class writes its own object into the array its parent
 * has opened, and ClusterPatch reads the connect timeout that is computed once when the class
 * loads.
 */
package com.talnoro.a3.http.istio;

import com.talnoro.ghTester.stub.publish.k8s.K8sObjectSpec;
import com.talnoro.ghTester.stub.publish.k8s.YamlBuilder;
import com.talnoro.ghTester.stub.publish.k8s.YamlFragment;
import com.talnoro.http.nls.GHMessages;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Spec for an Istio EnvoyFilter object.
 */
public class EnvoyFilterSpec extends K8sObjectSpec {
	/**
	 * Envoy duration string in seconds with a trailing 's', for example "1.0s" for the default
	 * 1000 ms or "1.5s" for 1500 ms.
	 */
	private static final String CONNECT_TIMEOUT;
    private final List<EnvoyConfigPatch> configPatches = new ArrayList<>();
    /**
     * Label keys map to values; adding the same key again keeps only the latest value.
     */
    private final Map<String, String> workloadSelectors = new HashMap<>();
    /**
     * Filled by addListenerMatch; written only when there are no config patches.
     */
    private final List<LegacyLuaFilterPatch> listenerMatches = new ArrayList<>();

    static {
        long connectTimeMillies;
        try {
            // The property is read in milliseconds. A value that is not a number logs a warning
            // and falls back to 1000.
            connectTimeMillies = Long.parseLong(System.getProperty("com.talnoro.istio.recording.cluster.connecttimeout", "1000"));
        } catch (NumberFormatException e) {
            Logger.getLogger(EnvoyFilterSpec.class.getName()).log(Level.WARNING, GHMessages.EnvoyFilterSpec_invalidTimeoutError, e);
            connectTimeMillies = 1000;
        }
        Duration duration = Duration.ofMillis(connectTimeMillies);
        // Trace for 1500 ms: 1 second and 500000000 nanos give "1.500000000". The trailing zeros
        // are trimmed to "1.5", and the suffix makes "1.5s". For 5 ms the result is "0.005s".
        StringBuilder sb = new StringBuilder(String.valueOf(duration.getSeconds()));
        sb.append('.');
        // nanoseconds are the fractional part, so they need their leading zeros
        sb.append(duration.getNano() > 0 ? String.format("%09d", duration.getNano()) : "0");
        // Zeros are trimmed only when there is a fractional part, so whole seconds keep ".0" (2000
        // ms gives "2.0s"). Because nanos are non-zero, the loop always stops at a non-zero digit
        // before reaching the dot.
        if (duration.getNano() > 0) {
        	while (sb.charAt(sb.length()-1) == '0') {
        		sb.setLength(sb.length() -1);
        	}
        }
        sb.append('s');
        CONNECT_TIMEOUT = sb.toString();
    }

    public EnvoyFilterSpec() {
    }


    public void addConfigPatch(EnvoyConfigPatch configPatch) {
        configPatches.add(configPatch);
    }

    public void addSelectors(Map<String, String> selectors) {
        workloadSelectors.putAll(selectors);
    }

    public void addListenerMatch(LegacyLuaFilterPatch match) {
        listenerMatches.add(match);
    }

    @Override
    public void write(YamlBuilder w) {
        w.startObject();
        // Config patches take precedence: when any are present, listener matches are never
        // written, even if some were added.
        if(!configPatches.isEmpty()) {
            if (!workloadSelectors.isEmpty()) {
                w.startObjectWithField("workloadSelector");
                w.startObjectWithField("labels");
                // HashMap iteration order is unspecified, so the order of labels in the YAML need
                // not match insertion order.
                workloadSelectors.forEach((name, value) -> w.with(name, value));
                w.endObject();
                w.endObject();
            }
            // Each patch writes one element of this array.
            w.startArrayField("configPatches");
            for (EnvoyConfigPatch cp : configPatches) {
                cp.write(w);
            }
            w.endArray();
        }
        else if (!listenerMatches.isEmpty()) {
            if (!workloadSelectors.isEmpty()) {
                // The legacy layout puts labels directly under workloadLabels, without the labels
                // level used above.
                w.startObjectWithField("workloadLabels");
                workloadSelectors.forEach((name, value) -> w.with(name, value));
                w.endObject();
            }
            w.startArrayField("filters");
            for (LegacyLuaFilterPatch lm : listenerMatches) {
                lm.write(w);
            }
            w.endArray();
        }
        w.endObject();
    }

    /**
     * One element of configPatches: applyTo, an optional match and a patch with its operation and
     * value. The public constructor passes a null match, so an instance built through it writes no
     * match block.
     */
    static class EnvoyConfigPatch extends K8sObjectSpec {
        private final ApplyTo applyTo;
        private final Optional<YamlFragment> match;
        private final YamlFragment patch;
        private final PatchOperation operation;

        public EnvoyConfigPatch(ApplyTo applyTo, PatchOperation operation, YamlFragment patch) {
            this(applyTo, null, operation, patch);
        }

        private EnvoyConfigPatch(ApplyTo applyTo, K8sObjectSpec match, PatchOperation operation, YamlFragment patch) {
            this.applyTo = applyTo;
            this.match = Optional.ofNullable(match);
            this.patch = patch;
            this.operation = operation;
        }

        @Override
        public void write(YamlBuilder w) {
            w.startObject();
            w.with("applyTo", applyTo.toString());
            // When a match is present, it writes its own fields into the same match object, after
            // context is set to ANY.
            if (this.match.isPresent()) {
                w.startField("match");
                w.startObject();
                w.with("context", PatchContext.ANY.toString());
                this.match.ifPresent(m -> m.write(w));
                w.endObject();
            }
            w.startObjectWithField("patch");
            w.with("operation", operation.toString());
            // The fragment writes itself as the value of this field. The two endObject calls then
            // close patch and the element itself.
            w.startField("value");
            patch.write(w);
            w.endObject();
            w.endObject();
        }

        /**
         * Constant names are written as they are, for example "HTTP_FILTER", because enums use
         * their name as toString.
         */
        public enum ApplyTo {
            HTTP_FILTER,
            HTTP_ROUTE,
            CLUSTER
        }

        public enum PatchContext {
            SIDECAR_INBOUND,
            SIDECAR_OUTBOUND,
            GATEWAY,
            ANY   //all of the above.
        }

        public enum PatchOperation {
            MERGE,  //merges object including repeated primitives (like auth sources).
            ADD,    //used for adding a new filter to list.
            REMOVE, //Remove a filter from list
            INSERT_BEFORE, //used for ordered add.
            INSERT_AFTER
        }
    }

    /**
     * One element of the legacy filters list. It matches an HTTP listener by port and listener
     * type, and inserts an envoy.lua HTTP filter at the FIRST position with the script given
     * inline.
     */
    static class LegacyLuaFilterPatch extends K8sObjectSpec {
        private final int port;
        private final EnvoyConfigPatch.PatchContext listenerType;
        private final String luaScript;
        private final List<String> endpoints;

        public LegacyLuaFilterPatch(int port, EnvoyConfigPatch.PatchContext listenerType, String luaScript) {
            // An empty endpoint list means no address field is written.
            this(Collections.emptyList(), port, listenerType, luaScript);
        }

        public LegacyLuaFilterPatch(List<String> endpoints, int port, EnvoyConfigPatch.PatchContext listenerType, String luaScript) {
            this.endpoints = endpoints;
            this.port = port;
            this.listenerType = listenerType;
            this.luaScript = luaScript;
        }

        @Override
        public void write(YamlBuilder w) {
            w.startObject();
            w.startObjectWithField("listenerMatch");
            // The address is written only for a non-null, non-empty endpoint list; otherwise the
            // listener is matched by port alone.
            if (endpoints!=null && !endpoints.isEmpty()) {
                w.with("address", endpoints);
            }
            w.with("portNumber", port);
            // name() gives the context constant as is, for example "SIDECAR_INBOUND".
            w.with("listenerType", listenerType.name());
            w.with("listenerProtocol", "HTTP");
            w.endObject();
            w.with("filterName", "envoy.lua");
            w.with("filterType", "HTTP");
            w.startObjectWithField("insertPosition");
            w.with("index", "FIRST");
            w.endObject();
            w.startObjectWithField("filterConfig");
            w.startField("inlineCode");
            // The whole Lua script becomes the value of inlineCode.
            w.with(luaScript);
            w.endObject();
            w.endObject();
        }
    }

    /**
     * A STATIC Envoy cluster with exactly one TCP endpoint at host and port, using the shared
     * CONNECT_TIMEOUT.
     */
    static final class ClusterPatch extends K8sObjectSpec {

        private final String clusterName;
        private final String host;
        private final int port;

        public ClusterPatch(String clusterName, String host, int port) {
            this.clusterName = clusterName;
            this.host = host;
            this.port = port;
        }

        @Override
        public void write(YamlBuilder w) {
            w.startObject();
            w.with("name", clusterName);
            w.with("type", "STATIC");
            w.with("connect_timeout", CONNECT_TIMEOUT);
            w.startObjectWithField("load_assignment");
            w.with("cluster_name", clusterName);
            // Nesting is
            // load_assignment.endpoints[0].lb_endpoints[0].endpoint.address.socket_address. Each
            // open call below must be closed in reverse order.
            w.startArrayField("endpoints");
            w.startObject();
            w.startArrayField("lb_endpoints");
            w.startObject();
            w.startObjectWithField("endpoint");
            w.startObjectWithField("address");
            w.startObjectWithField("socket_address");
            w.with("protocol", "TCP");
            w.with("address", host);
            w.with("port_value", port);
            // These closes undo the opens in reverse: socket_address, address, endpoint, the
            // lb_endpoints element, lb_endpoints, the endpoints element, endpoints,
            // load_assignment and finally the cluster object.
            w.endObject();
            w.endObject();
            w.endObject();
            w.endObject();
            w.endArray();
            w.endObject();
            w.endArray();
            w.endObject();
            w.endObject();
        }
    }
}
