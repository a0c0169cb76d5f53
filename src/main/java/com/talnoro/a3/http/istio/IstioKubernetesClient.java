/*
 * Carries out the Istio operations through the Kubernetes API, using one ApiClient built from the
 * default configuration at construction. Envoy filters are converted to plain maps with Jackson
 * and created as namespaced custom objects; a 409 conflict on create falls back to a JSON Patch
 * that replaces only the spec. Deletion goes through the custom objects API by name, and service
 * lookups use the core API, returning null when the service is absent. API failures other than the
 * handled cases are wrapped in GHException.
 */
package com.talnoro.a3.http.istio;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.Configuration;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.apis.CustomObjectsApi;
import io.kubernetes.client.openapi.models.V1DeleteOptions;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.util.Config;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Protocol;

/**
 * This is an implementation of the {@link Istio} abstraction over the
 * Kubernetes API.
 */
public class IstioKubernetesClient implements Istio {

    private final ApiClient client;
    private final CoreV1Api coreApi;
    private final CustomObjectsApi customApi;



    /**
     * Creates a client from the default Kubernetes configuration,
     * restricted to the HTTP-1.1 protocol.
     *
     * @throws IOException
     */
    public IstioKubernetesClient() throws IOException {
        client = Config.defaultClient();

        // newBuilder keeps the default client's existing settings and changes only the protocol
        // list, leaving HTTP/1.1 as the sole protocol.
        client.setHttpClient(client.getHttpClient().newBuilder()
              .protocols(Collections.singletonList(Protocol.HTTP_1_1))
              .build());

        // Must follow the assignment of client, because it may switch debugging on for that
        // instance.
        setClientLogging();

        // Set before the no-argument CoreV1Api constructor, which picks up the process-wide
        // default client; this also changes the default for any other code in the process.
        Configuration.setDefaultApiClient(client);
        coreApi = new CoreV1Api();
        customApi = new CustomObjectsApi(client);
        // The YAML factory is not used for text here; convertValue only applies the Jackson
        // annotations while turning model objects into maps.
        mapper = new ObjectMapper(new YAMLFactory());
    }

    private void setClientLogging() {
        Logger logger = Logger.getLogger(this.getClass().getName());
        // Find a logger in the chain that has a valid, non-null level setting
        while (logger != null && logger.getLevel() == null)
            logger = logger.getParent();
        // FINE is 500, so a nearest explicit level of FINE, FINER or FINEST enables debugging,
        // while INFO at 800 does not; if no logger in the chain has a level, debugging stays off.
        if (logger != null && logger.getLevel() != null && logger.getLevel().intValue() <= Level.FINE.intValue())
            client.setDebugging(true);
    }

    private final ObjectMapper mapper;

    private static final String V1ALPHA3_VERSION = "v1alpha3";
    private static final String ISTIO_NETWORKING_GROUP = "networking.istio.io";
    private static final String ENVOYFILTERS_PLURAL = "envoyfilters";

    @Override
    public void createOrOverwriteEnvoyFilter(String namespace, EnvoyFilter envoyFilter)
            throws GHException {
        // Conversion honours the model's annotations, so null and empty fields are absent from the
        // map sent to the API.
        @SuppressWarnings("unchecked")
        Map<String, Object> envoyFilterAsMap = mapper.convertValue(envoyFilter, Map.class);

        // Read up front because the fallback patch addresses the existing object by this name.
        String name = getName(envoyFilterAsMap);

        try {
            customApi.createNamespacedCustomObject(
                ISTIO_NETWORKING_GROUP, V1ALPHA3_VERSION, namespace, ENVOYFILTERS_PLURAL, envoyFilterAsMap, null
            );
        }
        catch (ApiException e) {
            // 409 indicates filter of same name already exists in namespace
            if (e.getCode() != 409) throw new GHException(GHMessages.IstioKubernetesClient_couldNotCreateError, e);
            // Only the spec is replaced, so metadata such as labels on the existing object stays
            // as it was.
            try {
                customApi.patchNamespacedCustomObject(
                    ISTIO_NETWORKING_GROUP, V1ALPHA3_VERSION, namespace, ENVOYFILTERS_PLURAL, name, createJsonPatch(envoyFilterAsMap)
                 );
            }
            catch (ApiException f) {
                // Any failure of the fallback patch is reported with the filter-exists message for
                // this name and namespace.
                throw new GHException(MessageFormat.format(GHMessages.IstioKubernetesClient_filterExistsError, name, namespace), f);
            }
        }
    }

    /**
     * Return the name field in the given envoy filter.
     * @param envoyFilter      EnvoyFilter resource as map
     * @return       The value of the EnvoyFilter's .metadata.name field
     */
    private String getName(Map<String, Object> envoyFilter) {
        @SuppressWarnings("unchecked")
        var metadata = (Map<String, String>) envoyFilter.getOrDefault("metadata", new HashMap<String, String>());
        return metadata.get("name");
    }

    /**
     * Builds a one-operation JSON Patch, for example [{op: replace, path: /spec, value: the spec
     * map}].
     */
    private List<Object> createJsonPatch(Map<String, Object> envoyFilter) {
        List<Object> patchList = new ArrayList<>();
        Map<Object, Object> patch = new HashMap<>();
        // Replace the whole spec with the new one
        patch.put("op", "replace");
        patch.put("path", "/spec");
        // If the spec was null it is absent from the converted map, and the replace value is then
        // null.
        var specAsMap = envoyFilter.get("spec");
        patch.put("value", specAsMap);
        patchList.add(patch);
        return patchList;
    }


    @Override
    public void deleteEnvoyFilter(String name, String namespace)
            throws GHException {
        try {
            new CustomObjectsApi(client).deleteNamespacedCustomObject(
                ISTIO_NETWORKING_GROUP, V1ALPHA3_VERSION, namespace, ENVOYFILTERS_PLURAL, name, new V1DeleteOptions(), null, null, null
            );
        } catch (ApiException e) {
            throw new GHException(
                    MessageFormat.format(GHMessages.IstioKubernetesClient_couldNotDeleteError, name, namespace), e);
        }
    }

    @Override
    public V1Service getService(String serviceName, String namespace) throws GHException {
        try {
            return coreApi.readNamespacedService(serviceName, namespace, null, null, null);
        } catch (ApiException e) {
            // A missing service is logged at FINE and falls through to return null, so callers
            // must check for null; every other API error is wrapped and thrown.
            if (e.getCode() == 404) {
                Logger.getLogger(this.getClass().getName()).log(Level.FINE,
                    "A service with the name {0} could not be found in the namespace {1}",
                    new Object[] { serviceName, namespace }
                );
            } else {
                throw new GHException(e);
            }
        }
        return null;
    }
}
