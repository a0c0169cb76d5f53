/*
 * Collects optional matching criteria for an HTTP request and turns them into one
 * AggregatedFilter. The builder is created with a port. Its setters record a path with its subpath
 * rule, a method, a host and header name-value pairs. build then makes one filter per recorded
 * criterion, plus a port filter that is always present.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.http.message.filter.AbstractFilter;
import com.talnoro.a3.http.message.filter.AggregatedFilter;
import com.talnoro.a3.http.message.filter.HeaderValueFilter;
import com.talnoro.a3.http.message.filter.HostFilter;
import com.talnoro.a3.http.message.filter.HttpMethodFilter;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.message.filter.PortFilter;
import com.talnoro.a3.http.message.filter.URLParts;
import com.talnoro.utils.http.HTTPMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HttpFilterBuilder {

    private   Optional<URLParts>       urlParts  = Optional.empty();
    private   Optional<PathFilter>     pathFilterAction = Optional.empty();
    private   final int                port;
    /**
     * Keyed by header name, so calling headers twice with the same name keeps only the last value.
     */
    private   final Map<String,String> headers   = new HashMap<>();
    private   Optional<String>         host      = Optional.empty();
    /**
     * Set only by hostAndAliases and never reset, so a later call to host still builds an
     * alias-matching host filter.
     */
    private   boolean                  filterHostAliases;
    private   Optional<HTTPMethod>     method    = Optional.empty();

    public HttpFilterBuilder(final int port) {
        this.port = port;
    }

    /**
     * Optional.of throws NullPointerException on a null argument, so both arguments must be
     * non-null; the same holds for method and host.
     */
    public HttpFilterBuilder path(final URLParts urlParts, final PathFilter pathFilterAction) {
        this.urlParts = Optional.of(urlParts);
        this.pathFilterAction = Optional.of(pathFilterAction);
        return this;
    }

    public HttpFilterBuilder method(final HTTPMethod method) {
        this.method = Optional.of(method);
        return this;
    }

    public HttpFilterBuilder host(final String host) {
        this.host  = Optional.of(host);
        return this;
    }

    public HttpFilterBuilder hostAndAliases(final String host) {
        this.filterHostAliases = true;
        return this.host(host);
    }

    public HttpFilterBuilder headers(final String name, final String value) {
        headers.put(name, value);
        return this;
    }

    public AggregatedFilter build() {
        final List<AbstractFilter> filters = new ArrayList<>();

        // Filters are added in a fixed order: path, port, method, host, then headers.
        if (this.urlParts.isPresent() && this.pathFilterAction.isPresent()) {
            filters.add(this.pathFilterAction.get().createFilter(this.urlParts.get()));
        }

        filters.add(new PortFilter(this.port));

        if (this.method.isPresent()) {
            filters.add(new HttpMethodFilter(this.method.get()));
        }

        if (this.host.isPresent()) {
            if (this.filterHostAliases) {
                filters.add(HostFilter.forHostAndAliases(this.host.get()));
            }
            else {
                filters.add(HostFilter.forHost(this.host.get()));
            }
        }

        // All recorded pairs go into one header filter; none is added when no pairs were given.
        if (!this.headers.isEmpty()) {
            final HeaderValueFilter headerValueFilter = new HeaderValueFilter();

            this.headers.forEach((name, value) -> headerValueFilter.addHeaderFilter(name, value));

            filters.add(headerValueFilter);
        }
        return new AggregatedFilter(filters);
    }
}
