package com.talnoro.a3.http.istio;

import com.talnoro.utils.throwable.GHException;

import io.kubernetes.client.openapi.models.V1Service;

/**
 * Crude abstraction for interaction with the Istio package running on
 * some underlying Kubernetes infrastructure.
 *
 */
public interface Istio {
    /**
     * Operations on Istio EnvoyFilter resources and Kubernetes services in a namespace. Failures
     * are reported as GHException.
     */
    void deleteEnvoyFilter(String envoyFilterName, String namespace) throws GHException;
    void createOrOverwriteEnvoyFilter(String namespace, EnvoyFilter filter) throws GHException;
    /**
     * The Kubernetes implementation returns null when the service does not exist.
     */
    V1Service getService(String serviceName, String namespace) throws GHException;
}
