/*
 * Parses a hostname of the Kubernetes service form name[.namespace[.svc[.cluster]]] and keeps both
 * the hostname and a fully qualified name of the form name.namespace.svc.cluster. Missing parts
 * are filled with the namespace "default" and the cluster "cluster.local". The getters re-run the
 * pattern on the fqdn or on the original hostname instead of storing the parts. A hostname that
 * does not match gives a null fqdn, and the fqdn-based getters then return null.
 */
package com.talnoro.a3.http.istio;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceRef {
    private static final String LOCAL_CLUSTER = "cluster.local";
    private static final String DEFAULT_NAMESPACE = "default";

    /**
     * Labels are lowercase letters, digits and inner hyphens, and only the cluster may contain
     * dots. "orders.shop" gives name orders and namespace shop, while "a.b.c" fails because a
     * third label must be svc.
     */
    private static final Pattern K8S_FQDN_PATTERN = Pattern.compile("^(?<name>[a-z0-9]([-a-z0-9]*[a-z0-9])?)(\\.(?<namespace>[a-z0-9]([-a-z0-9]*[a-z0-9])?)(?<unAmbiguousServiceName>\\.svc(\\.(?<cluster>[a-z0-9]([-.a-z0-9]*[a-z0-9])?))?)?)?$");
    private static final String NAME_GROUP = "name";
    private static final String NAMESPACE_GROUP = "namespace";
    private static final String CLUSTER_GROUP = "cluster";
    private static final String UNAMBIGUOUS_IDENTIFIER_GROUP = "unAmbiguousServiceName";

    private final String originalHostname;
    private final String fqdn;

    public ServiceRef(String hostname) {
        // Example: "orders.shop" resolves to "orders.shop.svc.cluster.local".
        this(hostname,
            resolveFQDN(getGroup(hostname, NAME_GROUP),
                getGroup(hostname, NAMESPACE_GROUP),
                getGroup(hostname, CLUSTER_GROUP)));
    }

    ServiceRef(String originalHostname, String fqdn) {
        Objects.requireNonNull(originalHostname);
        this.originalHostname = originalHostname;
        this.fqdn = fqdn;
    }

    public boolean isLocalKubernetesService() {
        // Because resolveFQDN defaults the cluster, any hostname that gave no explicit cluster
        // counts as local.
        if (fqdn != null && LOCAL_CLUSTER.equals(getGroup(fqdn, CLUSTER_GROUP))) {
            return true;
        }
        return false;
    }

    public boolean isKuberentesService() {
        // For instances from the public constructor, a non-null fqdn was built from a matched
        // name, so this tests whether the hostname matched.
        if (fqdn != null && getGroup(fqdn, NAME_GROUP) != null) {
            return true;
        }
        return false;
    }

    private static String resolveFQDN(String name, String namespace, String cluster) {
        // A null name means the hostname did not match the pattern.
        if (name == null) {
            return null;
        }

        StringBuilder fqdnBuilder = new StringBuilder(name);
        fqdnBuilder.append('.');
        fqdnBuilder.append(namespace != null ? namespace : DEFAULT_NAMESPACE);
        fqdnBuilder.append('.');
        fqdnBuilder.append("svc");
        fqdnBuilder.append('.');
        fqdnBuilder.append( cluster != null ? cluster : LOCAL_CLUSTER);

        return fqdnBuilder.toString();
    }

    public String getServiceName() {
        return fqdn != null ? getGroup(fqdn, NAME_GROUP) : null;
    }

    public String getNamespace() {
        return fqdn != null ? getGroup(fqdn, NAMESPACE_GROUP) : null;
    }

    /**
     * This gives null when the hostname had no namespace, whereas getNamespace would give
     * "default".
     */
    public String getOriginalNamespace() {
        return getGroup(originalHostname, NAMESPACE_GROUP);
    }

    public String getCluster() {
        return fqdn != null ? getGroup(fqdn, CLUSTER_GROUP) : null;
    }

    public String getOriginalCluster() {
        return getGroup(originalHostname, CLUSTER_GROUP);
    }

    public String getFQDN() {
        return fqdn;
    }

    public String getOriginalHostname() {
        return originalHostname;
    }

    private static String getGroup(String host, String part){
        final Matcher matcher = K8S_FQDN_PATTERN.matcher(host);
        // The pattern is anchored, so find must match the whole string. A group that did not take
        // part yields null.
        if (matcher.find()) {
            return matcher.group(part);
        }
        return null;
    }

	/**
	 * The name and cluster are kept and the namespace is replaced, but the original hostname stays
	 * as it was. For example, "orders.shop" switched to "qa" gives "orders.qa.svc.cluster.local",
	 * and getOriginalNamespace still returns "shop". A hostname that is not a service is simply
	 * parsed again.
	 */
	public ServiceRef switchNamespace(String namespace) {
		Objects.requireNonNull(namespace);
		if (! isKuberentesService()) {
			return new ServiceRef(originalHostname);
		}
		return new ServiceRef(originalHostname, resolveFQDN(getServiceName(), namespace, getCluster()));
	}
}
