/*
 * Splits a hostname by a Kubernetes service DNS pattern into optional name, namespace and cluster
 * parts. From those parts it derives every host name by which the service can be addressed, plus a
 * fully qualified name. The public constructor runs the pattern once per part, while the
 * package-private one takes the parts directly. getHosts and getFqdn fill a missing namespace from
 * the caller's resolveNamespace and a missing cluster with cluster.local.
 */
package com.talnoro.a3.http.istio;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to keep hold of the multiple representations of a service reference.
 */
class ServiceReference {
    private static final String LOCAL_CLUSTER_NAME = "cluster.local";
    /**
     * Labels are lowercase alphanumerics with inner hyphens, and only the cluster group also
     * allows dots and '%'. Given "web.shop.svc.cluster.local", name is web, namespace is shop,
     * cluster is cluster.local and unambiguous holds. "a.b.c" fails to match entirely, leaving
     * every part empty.
     */
    private static final Pattern K8S_FQSN_PATTERN = Pattern.compile(
        "^" +
            "(?<name>[a-z0-9]([-a-z0-9]*[a-z0-9])?)" +
            "(\\." +
                "(?<namespace>[a-z0-9]([-a-z0-9]*[a-z0-9])?)" +
                "(?<unambiguous>" +
                    "\\.svc" +
                    "(" +
                        "\\." +
                        "(?<cluster>[a-z0-9%]([-.a-z0-9]*[a-z0-9])?)" +
                    ")?)?)?" +
        "$");
    private final String hostname;
    private final Optional<String> serviceName;
    private final Optional<String> namespace;
    private final Optional<String> cluster;
    /**
     * True only when ".svc" follows the namespace in a matching hostname.
     */
    private final boolean unambiguous;

    public ServiceReference(String hostname) {
        this.hostname = hostname;
        this.serviceName = getGroup(hostname, "name");
        this.namespace = getGroup(hostname, "namespace");
        this.cluster = getGroup(hostname, "cluster");
        this.unambiguous = getGroup(hostname, "unambiguous").isPresent();
    }

    ServiceReference(String hostname, String serviceName, String namespace, String cluster, boolean unambiguous) {
        this.hostname = hostname;
        this.serviceName = Optional.ofNullable(serviceName);
        this.namespace = Optional.ofNullable(namespace);
        this.cluster = Optional.ofNullable(cluster);
        this.unambiguous = unambiguous;
    }

    private static Optional<String> getGroup(String host, String part) {
        Matcher matcher = K8S_FQSN_PATTERN.matcher(host);
        // Because the pattern is anchored with ^ and $, find only succeeds on a match of the whole
        // hostname.
        if (matcher.find()) {
            return Optional.ofNullable(matcher.group(part));
        } else {
            return Optional.empty();
        }
    }

    public String getHostname() {
        return hostname;
    }

    public String getServiceName() {
        return serviceName.orElse(null);
    }

    public String getNamespace() {
        return namespace.orElse(null);
    }

    public String getCluster() {
        return cluster.orElse(null);
    }

    public boolean isUnambiguousService() {
        return unambiguous;
    }

    /**
     * All allowed names to the reference Kubernetes Service.
     */
    public Set<String> getHosts(String resolveNamespace) {
        Set<String> hosts = new HashSet<>();
        hosts.add(hostname);

        // Hostnames that did not match and services in another cluster get only the hostname as
        // given.
        if(!isLocalClusterService()) {
            // the name (which should already be in hosts, see above) is
            // all the information we have.
            return hosts;
        }

        // isLocalClusterService returned true, so serviceName is present here.
        StringBuilder fqsn = new StringBuilder(this.serviceName.get());
        // name (should already be in hosts, see above)
        if (!namespace.isPresent() || namespace.get().equals(resolveNamespace)) {
            hosts.add(fqsn.toString());
        }

        // name.namespace
        fqsn.append('.');
        fqsn.append(namespace.orElse(resolveNamespace));
        hosts.add(fqsn.toString());

        // name.namespace.svc
        fqsn.append(".svc");
        hosts.add(fqsn.toString());

        // name.namespace.svc.cluster
        fqsn.append('.');
        fqsn.append(this.cluster.orElse(LOCAL_CLUSTER_NAME));
        hosts.add(fqsn.toString());

        return hosts;
    }

    public String getFqdn(String resolveNamepsace) {
        // Unmatched hostnames and hostnames with a foreign cluster come back unchanged, while
        // "web" with namespace "shop" becomes web.shop.svc.cluster.local.
        if (!serviceName.isPresent()
            || (cluster.isPresent() && !cluster.get().equals(LOCAL_CLUSTER_NAME))) {

            return hostname;
        }

        StringBuilder fqsn = new StringBuilder(this.serviceName.get());
        // name.namespace
        fqsn.append('.');
        fqsn.append(namespace.orElse(resolveNamepsace));

        // name.namespace.svc
        fqsn.append(".svc");

        // name.namespace.svc.cluster
        fqsn.append('.');
        fqsn.append(this.cluster.orElse(LOCAL_CLUSTER_NAME));

        return fqsn.toString();
    }

    /**
     * @return true if the service is unambiguously internal to the local cluster.
     */
    public boolean isLocalClusterService() {
        // A missing cluster counts as local, so "web" and "web.shop" qualify but
        // "web.shop.svc.other" does not.
        if (serviceName.isPresent() && LOCAL_CLUSTER_NAME.equals(this.cluster.orElse(LOCAL_CLUSTER_NAME))) {
            return true;
        }

        return false;
    }
}
