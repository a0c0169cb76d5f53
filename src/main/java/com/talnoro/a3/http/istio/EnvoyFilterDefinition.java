/*
 * Wraps an EnvoyFilterSpec as a Kubernetes resource of kind EnvoyFilter in the
 * networking.istio.io/v1alpha3 API group, named after the service.
 */
package com.talnoro.a3.http.istio;

import com.talnoro.ghTester.stub.publish.k8s.ResourceDefinition;

public class EnvoyFilterDefinition extends ResourceDefinition<EnvoyFilterSpec> {

    public EnvoyFilterDefinition(String serviceName, EnvoyFilterSpec spec) {
        super("networking.istio.io/v1alpha3", "EnvoyFilter", serviceName, spec);
    }
}
