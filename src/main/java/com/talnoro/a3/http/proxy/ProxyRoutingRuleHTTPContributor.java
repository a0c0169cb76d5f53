/*
 * Supplies the HTTP-specific parts of a proxy routing rule: a match condition, and an activity
 * that sends matched traffic to a server started by this transport. getCondition restores an
 * HttpConsumer from the subscription config. It then passes that consumer's participation
 * settings, with the transport's host and port, to HttpUtils.buildFilters. getActivity defers its
 * work, so the server is started only when the deferred result is resolved. doGetActivity then
 * builds a single-destination HTTP route from the routing host and the mapped port.
 */
package com.talnoro.a3.http.proxy;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ActivityContributionResults;
import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.http.HttpTransport;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.lang.ThrowingProvider;
import com.talnoro.utils.http.HostFilterType;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.greenhat.vie.comms.proxy.Proxy;

public class ProxyRoutingRuleHTTPContributor extends ProxyRoutingRuleTransportContributor {

    @Override
    public Proxy.Condition getCondition(Transport transport, Config subscriptionConfig) {
        HttpTransport trans = (HttpTransport)transport;
        HttpTransportConfiguration config = trans.getTransportConfiguration();

        HttpConsumer consumer = new HttpConsumer();
        // restoreState must run first, because the resource URL, path-filter flag and subpath
        // action read below all come from the restored subscription config.
        consumer.restoreState(subscriptionConfig);
        String resourceURL = consumer.getParticipateProperties().getResourceUrl();
        boolean isFilter = consumer.getParticipateProperties().isFilterPath();
        PathFilter subpaths = consumer.getParticipateProperties().getSubpathAction();

        // The host goes through IDNUtils.encodeHost and host filtering is always
        // HostFilterType.ON. The resource URL is split into parts by the transport's own common
        // settings, so the condition uses this transport's host and port.
        return HttpUtils.buildFilters(isFilter,
                            subpaths,
                            IDNUtils.encodeHost(config.getCommonSettings().getHost()),
                            config.getCommonSettingsPortOrDefault(),
                            HostFilterType.ON,
                            config.getCommonSettings().getURLParts(resourceURL),
                            consumer.getParticipateProperties(),
                            subscriptionConfig).toCondition();
    }

    @Override
    public ActivityContributionResult getActivity(final Transport instance) throws ContributionException {
        // Wrapping the call in a deferred contribution means startServerOnBehalfOfProxy runs only
        // when the provider's get is invoked, not when getActivity itself is called.
        return ActivityContributionResults.deferredContribution(new ThrowingProvider<ActivityContributionResult, ContributionException>() {

            @Override
            public ActivityContributionResult get() throws ContributionException {
                return doGetActivity(instance);
            }

        });
    }

    private static ActivityContributionResult doGetActivity(Transport instance) throws ContributionException {
        HttpTransport transport = (HttpTransport) instance;

        int port;
        try {
            // If the server cannot be started or its port cannot be found, the error is rethrown
            // as a ContributionException with a readable message, and the GHException is kept as
            // the cause.
            port = transport.startServerOnBehalfOfProxy();
        } catch (GHException ghe) {
            throw new ProxyRoutingRuleTransportContributor.ContributionException(
                    GHMessages.ProxyRoutingRuleHTTPContributor_couldNotDeterminePort, ghe);
        }
        String routingHost = transport.getRoutingHost();
        // The warning check runs on the raw routing host before the route is built; the host is
        // then used unchanged.
        ProxyRoutingRuleEndpointUtils.warnAboutHostIfNecessary(routingHost);

        Proxy.HTTPRoutingActivity.HTTPRoute.Builder route = Proxy.HTTPRoutingActivity.HTTPRoute.newBuilder();
        route.setHost(routingHost);
        // The port the server actually listens on is passed through the environment rule port
        // mapping, so the route may carry a different port than the one just started.
        port = ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRulePortMapping(port);
        route.setPort(port);

        Proxy.HTTPRoutingActivity.Builder routing = Proxy.HTTPRoutingActivity.newBuilder();
        routing.addDestinations(route);

        Proxy.Activity.Builder activity = Proxy.Activity.newBuilder();
        activity.setType(Proxy.Activity.Type.HTTP);
        activity.setHttpActivity(routing);

        return ActivityContributionResults.of(activity.build());
    }

    @Override
    public Proxy.ProxyType getType(Transport instance) {
        // The type is always HTTP, whatever transport instance is passed in.
        return Proxy.ProxyType.HTTP;
    }
}
