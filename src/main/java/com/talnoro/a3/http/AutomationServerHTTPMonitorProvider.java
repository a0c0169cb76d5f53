/*
 * Records HTTP traffic through rules on the automation server rather than capturing it locally.
 * The provider accepts only HTTP transports whose recording method is ISTIO_PROXY. It gets the
 * project's automation server client and wraps a live-update event source and a rules client in an
 * anonymous MonitorableEventSource. Adding a monitor registers callbacks keyed to a fresh rule id,
 * starts the event stream, and then creates a proxy recording rule built from the monitor config
 * and the transport settings. Each recorded HttpMessage is turned into a request or reply monitor
 * event for the listener. Removing a monitor deletes its rule, and removing the last one also
 * stops the stream.
 * createMonitorConfig builds the config that addMonitor later reads.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.message.filter.URLParts;
import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.http.utils.HttpFilterBuilder;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.recordingstudio.model.AbstractMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.server.AutomationServerApiException;
import com.talnoro.ghTester.server.RulesClient;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.http.HostFilterType;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.recording.RecordingMethod;
import com.talnoro.utils.throwable.GHException;
import com.greenhat.vie.comms.proxy.Proxy;
import com.hcl.onetestapi.otsclient.AutomationServerHttpsClient;
import com.hcl.onetestapi.otsclient.AutomationServerUtils;
import com.hcl.onetestapi.otsclient.events.HttpMessage;
import com.hcl.onetestapi.otsclient.events.LiveUpdateEventSource;
import com.hcl.onetestapi.otsclient.events.RuleServerEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;

public class AutomationServerHTTPMonitorProvider extends AbstractMonitorProvider {

    /**
     * One formatter instance is shared by every monitor this provider creates and is used for both
     * request and reply decoding in adapt.
     */
    private static final MessageFormatter formatter = new HttpTransportMessageFormatter();

    public AutomationServerHTTPMonitorProvider() {
        super("http_transport");
    }

    @Override
    protected boolean canProvideForTransport(Transport transport) {
        // Null transports are declined up front; any other transport is cast to HttpTransport, so
        // only HTTP transports may be passed here.
        if (transport == null) {
            return false;
        }

        HttpTransport httpTransport = (HttpTransport) transport;
        // Only the ISTIO_PROXY recording method is handled; every other recording method makes
        // this provider decline the transport.
        if (httpTransport.getTransportConfiguration().getRecordingSettings().getRecordingMethod() != RecordingMethod.ISTIO_PROXY) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    protected MonitorableEventSource createMonitorableEventSource(Transport transport, Project project) throws OperationMonitorProviderException {

        final HttpTransport httpTransport = (HttpTransport) transport;
        GHTesterProject ghProject = (GHTesterProject) project;

        // The server project descriptor goes to the RulesClient created below, so rules are
        // created against that server project.
        ServerProjectDescriptor serverProject = ghProject.getProjectDefinition().getServerSettings().getAutomationServerSettings().getServerProject();

        AutomationServerHttpsClient client;

        try {
            // Number-format, URI, I/O and security failures while getting the client are all
            // wrapped in one OperationMonitorProviderException that names the server.
            client = AutomationServerClients.getSharedClient(ghProject);
        } catch (NumberFormatException | URISyntaxException | IOException | GeneralSecurityException e) {
            throw new OperationMonitorProviderException(MessageFormat.format(GHMessages.AutomationServerHTTPMonitorProvider_0, AutomationServerUtils.getServerName()), e);
        }

        // One event source and one rules client are created per call and captured by the anonymous
        // source below, so every monitor added to it shares the same event stream.
        LiveUpdateEventSource source = new LiveUpdateEventSource(client);
        RulesClient rulesClient = new RulesClient(client, serverProject);

        return new MonitorableEventSource() {

            // Maps each monitor id given to addMonitor to its generated rule id; an entry is added
            // only after the server accepted the rule and is taken out in removeMonitor.
            private final Map<String, String> ruleIds = new HashMap<>();

            @Override
            public boolean removeMonitor(String monitorId) throws EventMonitorException {
                try {
                    // A missing id, e.g. for a monitor whose addMonitor failed at rule creation
                    // and never reached ruleIds.put, yields null and a logged warning; removeRule
                    // is still called with that value.
                    String ruleId = ruleIds.remove(monitorId);
                    // The stream is shared by every monitor of this source, so only the last one
                    // stops it, before the rule removal that may still fail.
                    if (ruleIds.isEmpty()) {
                        source.stop();
                    }
                    if (ruleId == null) {
                        Logger.getLogger(getClass().getName()).warning(GHMessages.AutomationServerHTTPMonitorProvider_1);
                    }

                    rulesClient.removeRule(ruleId);

                    // Always returns false once rule removal completes.
                    return false;
                } catch (AutomationServerApiException e) {
                    // Server API failures are wrapped together with the monitor id being removed.
                    throw new EventMonitorException(monitorId, GHMessages.AutomationServerHTTPMonitorProvider_failedToRemoveRule, e);
                }
            }

            @Override
            public String getMonitorSourceType() {
                // Returns a fixed source type string that does not depend on the transport or the
                // config.
                return "_com.talnoro.tibco.http";
            }

            // Order matters here: handlers are attached before source.start(), the rule is created
            // only once the stream is running, and the id-to-rule mapping is stored only after
            // creation succeeded. The rule id is a random UUID that links server events back to
            // this monitor.
            @Override
            public void addMonitor(String id, Config config, MonitorEventListener listener, DirectionType initialDirection, SecurityContext securityContext) throws EventMonitorException {

                // register callbacks
                String ruleId = UUID.randomUUID().toString();

                // Each handler first compares the event's rule id with this monitor's UUID and
                // drops any mismatch, because one source is shared by all monitors added here and
                // can carry events for other rules.
                source
                        .onRuleEvent(
                                event -> {
                                    if (!ruleId.equals(event.getRuleId())) {
                                        return;
                                    }
                                    // ADDED and REMOVED rule events become information messages
                                    // for the listener, and the ADDED text names the server and
                                    // the client's base URI; other operations are ignored.
                                    if (event.getOperation() == RuleServerEvent.Operation.ADDED) {
                                        listener.information(
                                                id,
                                                MessageFormat.format(GHMessages.AutomationServerHTTPMonitorProvider_addedRule, AutomationServerUtils.getServerName(), client.getBaseUri()),
                                                0,
                                                null);
                                    }
                                    if (event.getOperation() == RuleServerEvent.Operation.REMOVED) {
                                        listener.information(
                                                id,
                                                GHMessages.AutomationServerHTTPMonitorProvider_2,
                                                1,
                                                null);
                                    }
                                })
                        .onRecordingEvent(
                                event -> {
                                    if (!ruleId.equals(event.getRuleId())) {
                                        return;
                                    }
                                    // The recorded payload is unwrapped to an HttpMessage, and
                                    // adapt turns it into a request or reply event.
                                    HttpMessage httpEvent = event.getMessage().getHttpMessage();

                                    try {
                                        listener.eventReceived(
                                                EventControllers.NONE,
                                                id,
                                                adapt(httpEvent));
                                    } catch (GHException ex) {
                                        // Conversion failures are reported to the listener as
                                        // information instead of being thrown out of the callback.
                                        listener.information(
                                                id,
                                                GHMessages.AutomationServerHTTPMonitorProvider_processingError,
                                                2,
                                                ex);
                                    }
                                })
                        .onError(
                                e -> listener.information(
                                        id,
                                        GHMessages.AutomationServerHTTPMonitorProvider_errorWhileRecording,
                                        2,
                                        e));

                // Started after all three handlers are registered and before the rule is created
                // on the server.
                source.start();

                try {
                    // start recording
                    rulesClient.createRule(createRule(config, ruleId));
                } catch (AutomationServerApiException e) {
                    // On failure the stream started above is stopped again, unless other
                    // monitors still use it, and nothing is stored, so ruleIds stays unchanged.
                    if (ruleIds.isEmpty()) {
                        source.stop();
                    }

                    throw new EventMonitorException(id, GHMessages.AutomationServerHTTPMonitorProvider_failedToCreateRule, e);
                }

                ruleIds.put(id, ruleId);
            }

            // Builds an HTTP proxy rule with one recording activity. The activity's id is this
            // monitor's rule id and its url is this machine's address, and the match condition
            // comes from the transport and the monitor config.
            private Proxy.Rule createRule(Config config, String ruleId) {
                return Proxy.Rule.newBuilder()
                        .setType(Proxy.ProxyType.HTTP)
                        .setCondition(createCondition(httpTransport, config))
                        .addActivities(Proxy.Activity.newBuilder()
                                .setType(Proxy.Activity.Type.RECORDING)
                                .setRecording(Proxy.RecordingActivity.newBuilder()
                                        .setId(ruleId)
                                        .setUrl(getRecipient())))
                        .build();
            }

            // Returns the local host's IP address as text, or an empty string when the local host
            // cannot be resolved.
            private String getRecipient() {
                try {
                    return InetAddress.getLocalHost().getHostAddress();
                } catch (UnknownHostException e) {
                    return "";
                }
            }

            // restoreState loads the consumer's participate and watch properties from the monitor
            // config, and these, with the transport's common settings, decide which filters the
            // builder gets. The port always applies and comes from the common settings or a
            // default.
            private Proxy.Condition createCondition(HttpTransport httpTransport, Config config) {
                HttpConsumer consumer = new HttpConsumer();
                consumer.restoreState(config);

                HttpTransportConfiguration transportConfig = httpTransport.getTransportConfiguration();
                int port = transportConfig.getCommonSettingsPortOrDefault();

                HttpFilterBuilder builder = new HttpFilterBuilder(port);

                HttpCommonSettings commonSettings = transportConfig.getCommonSettings();
                // The host is IDN-encoded first, so a Unicode host name is in ASCII form for both
                // the blank check and the filter.
                String dstHost = IDNUtils.encodeHost(commonSettings.getHost());

                if (isHostFiltering(config, dstHost)) {
                    builder.host(dstHost);
                }
                HttpConsumer.ParticipateProperties participateProps = consumer.getParticipateProperties();
                // Path filtering splits the consumer's watched resource URL against the
                // transport's common settings and applies the configured subpath action.
                if (participateProps.isFilterPath()) {
                    String path = consumer.getWatchProperties().getResourceUrl();
                    URLParts urlParts = commonSettings.getURLParts(path);
                    PathFilter pathAction = participateProps.getSubpathAction();
                    builder.path(urlParts, pathAction);
                }

                if (participateProps.isFilterHttpMethod()) {
                    HTTPMethod methodFilter = participateProps.getHttpMethod();
                    // A method filter is added only when method filtering is enabled and a method
                    // is actually set; an enabled filter with no method adds nothing.
                    if (methodFilter != null) {
                        builder.method(methodFilter);
                    }
                }

                return builder.build().toCondition();
            }

            // Host filtering applies when the config's "filter" value is ON (an absent value
            // defaults to ON) and the encoded host is not blank. For example, ON with an empty
            // host gives false, so no host condition is added. An unknown "filter" string makes
            // Enum.valueOf throw IllegalArgumentException.
            private boolean isHostFiltering(Config config, String dstHost) {
                if (Enum.valueOf(HostFilterType.class, config.getString("filter", HostFilterType.ON.name())) == HostFilterType.ON && StringUtils.isNotBlank(dstHost)) {
                    return true;
                } else {
                    return false;
                }
            }

            // Only REQUEST messages are decoded as requests. Every other type is treated as a
            // reply, with the numeric status converted to text (404 becomes "404") and an empty
            // reason phrase.
            private UnmaskedMonitorEvent adapt(HttpMessage httpEvent) throws GHException {
                HeaderGroup headers = createHeaders(httpEvent.getHeaders());
                byte[] body = httpEvent.getBody();

                if (httpEvent.getType() == HttpMessage.HttpMessageType.REQUEST) {
                    return HttpTransport.HTTPMonitorEvent.create(HttpUtils.decompileRequest(
                            httpEvent.getMethod(),
                            httpEvent.getRequestUri(),
                            httpEvent.getVersion(),
                            headers,
                            body,
                            formatter));
                } else {
                    return HttpTransport.HTTPMonitorEvent.create(HttpUtils.decompileReply(
                            Integer.toString(httpEvent.getStatusCode()),
                            "",
                            httpEvent.getVersion(),
                            headers,
                            body,
                            formatter));
                }
            }

            // Copies headers in their order into a HeaderGroup, keeping repeated names as separate
            // entries.
            private HeaderGroup createHeaders(List<HttpMessage.Header> headers) {
                HeaderGroup headerGroup = new HeaderGroup();
                for (HttpMessage.Header header : headers) {
                    headerGroup.addHeader(new BasicHeader(header.getName(), header.getValue()));
                }
                return headerGroup;
            }
        };
    }

    /**
     * Builds the config that addMonitor later receives. It starts from the first test endpoint's
     * subscriber settings, or an empty SimpleXMLConfig when there are none, and adds a child named
     * "transportSettings" that holds the transport's saved state.
     */
    @Override
    protected Config createMonitorConfig(Transport t, Recordable recordable, Project project) {

        MEPProperties.EndpointGetter start = recordable.getProperties().getTestEndpointGetter(0);
        Config startConfig = getSubscriberConfig(project, start);
        if (startConfig == null) {
            startConfig = new SimpleXMLConfig();
        }

        // The transport state is written into a fresh config made by startConfig.createNew(), then
        // named and attached, so transport settings sit under their own child instead of mixing
        // with the subscriber keys.
        Config transConfig = t.saveState(startConfig.createNew());
        transConfig.setName("transportSettings");
        startConfig.addChild(transConfig);

        return startConfig;
    }

    /**
     * With no header node, the endpoint's stored header config is returned as it is, possibly
     * null, and the caller then replaces null with an empty config. Otherwise the node becomes a
     * Message that the endpoint's transport mapper maps into a new config; with no mapper the new
     * config stays empty.
     */
    private static Config getSubscriberConfig(Project project, MEPProperties.EndpointGetter endpoint) {
        MessageFieldNode headerNode = endpoint.getHeaderNode();

        if (headerNode == null) {
            return endpoint.getHeaderConfig();
        }

        Message msg = (Message) MessageFieldConversionUtils.createMessageField(headerNode).getValue();
        Config config = new SimpleXMLConfig();

        TransportTemplate.TransportMapperUtils tt = TransportUtils.getTransportMapperUtils(project, endpoint.getTransportID());
        if (tt != null) {
            tt.mapPubToMonitor(msg, config);
        }
        return config;
    }
}
