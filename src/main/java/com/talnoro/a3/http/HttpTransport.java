/*
 * Implements an HTTP transport that works both as a client and as a server. Outgoing requests and
 * publishes are built from the message header plus a compiled body and sent on background threads
 * through a lazily created Apache HttpClient, optionally through a proxy, and replies or errors
 * reach the caller's TransportListener later. Incoming connections are accepted by a TCPServer,
 * queued in an HttpSocketQueue and handled by a TCPQueueProcessor. Participating listeners sit in
 * a priority-ordered map, while watch listeners and monitors are served by PCAP or proxy
 * subscribers. Replies to incoming requests are written straight to the cached client socket that
 * the request's sockid property names.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.InvalidPort;
import com.talnoro.a3.a3core.InvalidPortException;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.OverridableStubPortProvider;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.StubHostProvider;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.ExternalProxySources;
import com.talnoro.a3.a3utils.ExternalProxyUser;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.message.filter.URLParts;
import com.talnoro.a3.http.server.HttpSocketCache;
import com.talnoro.a3.http.server.HttpSocketQueue;
import com.talnoro.a3.http.server.HttpWorkerFactory;
import com.talnoro.a3.http.utils.ApacheHttpClientFactory;
import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.http.utils.HttpHeaders;
import com.talnoro.a3.http.utils.HttpMessageListener;
import com.talnoro.a3.http.utils.HttpRecordingSettings;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.http.utils.ServerSettingsUtils;
import com.talnoro.a3.http.utils.proxyextension.DefaultHttpProxySettings;
import com.talnoro.a3.ipsocket.utils.PreferredPortTuple;
import com.talnoro.a3.proxyextension.HttpProxySettings;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorEventSupport;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.providers.VIEProxyEventServer;
import com.talnoro.ghTester.runtime.actions.PublishAction;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.passthrough.BehaviourProperties;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsUtils;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.ssl.analyze.HTTPProxyDetails;
import com.talnoro.tcpserver.TCPQueueProcessor;
import com.talnoro.tcpserver.TCPServer;
import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPSocketWrapper;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.EphemeralPortRange;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.http.ApacheHttpClient;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.http.HTTPUtils;
import com.talnoro.utils.http.HostFilterType;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;
import com.palominolabs.http.url.UrlBuilder;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.CharacterCodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocketFactory;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.HeaderGroup;

/**
 * This is the class that should be instantiated when a user wants to use
 * an HTTP transport.
 *
 *
 */
public class HttpTransport extends DefaultTransport
	implements
	TransportAuthenticationManager,
	MonitorableEventSource,
	ExternalProxyUser,
	Supervisor,
	OverridableStubPortProvider,
	StubHostProvider
{

	/**
	 * Used for diagnostics only; user-facing messages go through the calling context's log
	 * instead.
	 */
	private static final Logger logger = Logger.getLogger(HttpTransport.class.getName());

	static {
		// Runs once when the class loads, before any instance exists, so commons-logging is
		// switched to SimpleLog with timestamps and the wire logger is limited to ERROR.
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.wire", "ERROR");
	}

	/**
	 * Stripped from received versions such as "HTTP/1.1" to get "1.1", and put back in front of
	 * the version when the reply status line is written.
	 */
	private static final String VERSION_PREFIX = "HTTP/";
	/**
	 * Added to requests forwarded by pass-through; isInStubLoop rejects any incoming request that
	 * carries it, which detects a stub passing traffic through to itself.
	 */
	private static final String NO_PROXY_HEADER_VAR = "x-rit-no-proxy";
	/**
	 * When this environment variable equals OVERRIDE_PLAIN_HTTP, the server listens without SSL
	 * and reports an http scheme even if SSL is configured.
	 */
	private static final String HTTP_TRANSPORT_OVERRIDE_ENVIRONMENT_VARIABLE = "IT_HTTP_TRANSPORT";
	private static final String OVERRIDE_PLAIN_HTTP = "plain";
	/**
	 * Used both as the listener-config key compared in messageListenersAreEqual and as the header
	 * field that factorHeaderForPassThrough may remove.
	 */
	public static final String HEADER_URL = "URL";
	/**
	 * Returned by getMonitorSourceType to identify this transport to the monitoring framework.
	 */
	final static String MONITORABLE_SOURCE_TYPE = "_com.talnoro.tibco.http";

	private static final String HTTP = "http";

	/**
	 * When the appscan.host system property is non-blank, client traffic goes through that host
	 * and the appscan.port port instead of the configured proxy, and the endpoint details show
	 * that pair.
	 */
	private static final String APP_SCAN_PROXY_HOST = "appscan.host";
	private static final String APP_SCAN_PROXY_PORT = "appscan.port";

	/**
	 * Path of the version field inside the message header, shared by the reply and pass-through
	 * code that reads or rewrites it.
	 */
	private static final String[] HTTP_VERSION_PATH = { "httpDetails", "Version" };


	//this contains the HTTP TCP server that handles incoming connections
	private final TCPServer httpServer = new TCPServer();
	/**
	 * Registered as the server's listener in the constructor, so each accepted socket lands here
	 * until the queue processor takes it or resetServerProcess drains it.
	 */
	private final HttpSocketQueue m_socketQueue = new HttpSocketQueue();
	/**
	 * Null means the processor is not running; ensureHttpServerStarted creates it on demand and
	 * resetServerProcess stops it and sets it back to null.
	 */
	private TCPQueueProcessor m_queueProcessor;

	/**
	 * Used to build SSL client and server contexts; stays null until setAuthenticationManager is
	 * called.
	 */
	private AuthenticationManager m_authenticationManager;

	//this is a map of listeners for requests coming into the HttpTransport
	private final Map< TransportListener, HttpMessageListener > m_requestListeners = new LinkedHashMap<>();

	/**
	 * Guarded by its own monitor, which also covers m_subscribeListeners so the two maps stay in
	 * step.
	 */
	private final Map< TransportListener, HttpMessageSubscriber > m_subscribers = new HashMap<>();

	/**
	 * Holds the HttpMessageListener that was registered on each subscriber, so
	 * removeMessageListener can detach that exact instance.
	 */
	private final Map< TransportListener, HttpMessageListener > m_subscribeListeners = new LinkedHashMap<>();

	/**
	 * Holds accepted client sockets keyed by sockid until a reply is written; the 503 code and
	 * phrase are replaced with the configured timeout response when the server starts.
	 */
	private final HttpSocketCache m_cache = new HttpSocketCache( "503", "Service unavailable" );

	/**
	 * Dispatches monitor events per monitor id; m_monitorListeners keeps the TransportListener
	 * wrapper created for each id so removeMonitor can unregister it.
	 */
	private final MonitorEventSupport m_mes = new MonitorEventSupport();
	private final Map< String, TransportListener > m_monitorListeners =
		new ConcurrentHashMap<>();

	/**
	 * Single configuration object shared by every method; restoreState reloads its contents rather
	 * than replacing it.
	 */
	private final HttpTransportConfiguration m_transportConfiguration =
		new HttpTransportConfiguration();

	/**
	 * Guards httpClient and proxy together, because dropping the client and stopping or clearing
	 * the proxy must happen as one step.
	 */
	private final Object HTTP_CLIENT_LOCK_OBJECT = new Object();
	/**
	 * Created lazily by getHttpClient; setting it to null forces the next request to rebuild it
	 * from the current configuration and proxy.
	 */
	private ApacheHttpClient httpClient;

	/**
	 * When the system property is true, every request builds a fresh client and the shared
	 * httpClient field is bypassed.
	 */
	public final boolean isNewClientRequiredEveryTime = Boolean.getBoolean("greenhat.http.pooling.off");

	/**
	 * Set by restoreState to either a warning logger or a no-op, so callers never need a null
	 * check.
	 */
	private Consumer<CallingContext> logRootResourcePathUse;

	/**
	 * Null until getProxy first runs, then either a proxy created from the proxy definition or
	 * NO_HTTP_PROXY; reinitialise stops it and sets it back to null.
	 */
	private ProxyExtension.HttpProxy proxy;

	/**
	 * The queue is registered before restoreState so the server is wired to its queue whatever the
	 * configuration holds.
	 */
	HttpTransport(Config config) {
		httpServer.addTCPServerListener(m_socketQueue);

		restoreState(config);

	}

	/**
	 * Returns the live configuration object, not a copy, so changes made through it affect this
	 * transport directly.
	 */
	public HttpTransportConfiguration getTransportConfiguration() {
		return m_transportConfiguration;
	}


	/**
	 * Returns the live map itself; it is reordered and cleared while its own monitor is held, so a
	 * caller iterating it should hold that monitor too.
	 */
	public Map<TransportListener, HttpMessageListener> getRequestListeners() {
		return m_requestListeners;
	}

	/**
	 * Participating consumers get a filtered listener on this transport's own server; every other
	 * consumer type is handed to addMessageListener, which watches traffic through a subscriber
	 * instead.
	 */
	public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
		HttpConsumer consumer = new HttpConsumer();
		consumer.restoreState(configuration);

		if (consumer.getConsumerType() == HttpConsumerTypes.Participate) {
			String resourceURL = consumer.getParticipateProperties().getResourceUrl();

			boolean isFilterPath = consumer.getParticipateProperties().isFilterPath();
			PathFilter subpathAction = consumer.getParticipateProperties().getSubpathAction();

			// The filter matches the configured host (IDN-encoded), the configured port or its
			// default, host filtering ON, and the resource URL expanded with the transport's root
			// resource path.
			HttpMessageListener httpMsgListener = new HttpMessageListener(listener, formatter,
					HttpUtils.buildFilters(isFilterPath,
							subpathAction,
							IDNUtils.encodeHost(m_transportConfiguration.getCommonSettings().getHost()),
							m_transportConfiguration.getCommonSettingsPortOrDefault(),
							HostFilterType.ON,
							m_transportConfiguration.getCommonSettings().getURLParts(resourceURL),
							consumer.getParticipateProperties(),
							configuration));
			// The listener is inserted and the map reordered before the server starts, so the
			// first accepted request already sees it.
			addRequestListenerAndPrioritize(listener, httpMsgListener);
			// Safe to call repeatedly; the server and queue processor are only started when not
			// already running.
			ensureHttpServerStarted();

			// Logs a warning to the context when a root resource path is configured, and does
			// nothing otherwise.
			logRootResourcePathUse.accept(context);

			// Runs after the server has started because it reads the port actually bound, which
			// can differ from the configured one.
			printStubEndpointToConsole(context.getLog(), resourceURL);
		} else {
			addMessageListener(context, listener, configuration, formatter);
		}
	}

	@Override
	public Port getDesiredStubPort() {
		try {
			return Port.valueOf(Port.IpProtocol.TCP, getPreferredServerPort().getPort());
		} catch (InvalidPortException e) {
			return new InvalidPort(e.getPortString());
		}
	}

	@Override
	public Port getOriginalPort() {
		// The live system's port from the common settings, as opposed to the stub's preferred or
		// bound port.
		return Port.valueOf(Port.IpProtocol.TCP, m_transportConfiguration.getCommonSettingsPortOrDefault());
	}

	@Override
	public String getHost() {
		return m_transportConfiguration.getCommonSettings().getHost();
	}

	/**
	 * Rebuilds the map in priority order: entries are copied, the new one added, sorted ascending
	 * by comparePriority and written back in reverse, so the greatest comes first. Example:
	 * priorities 1, 3, 2 sort to 1, 2, 3 and iterate as 3, 2, 1. Re-adding an existing listener
	 * replaces its entry rather than duplicating it.
	 */
	private void addRequestListenerAndPrioritize(TransportListener listener, HttpMessageListener httpMsgListener) {
		synchronized (m_requestListeners) {
			// Works on a copy so the clear and refill below only touch the real map once the new
			// order is known.
			Map<TransportListener, HttpMessageListener> temp = new LinkedHashMap<>();
			temp.putAll(m_requestListeners);
			temp.put(listener, httpMsgListener);

			List<Map.Entry<TransportListener, HttpMessageListener>> order = new ArrayList<>();
			for (Map.Entry<TransportListener, HttpMessageListener> entry : temp.entrySet()) {
				order.add(entry);
			}
			Collections.sort(order, new Comparator<Map.Entry<TransportListener, HttpMessageListener>>() {
				@Override
				public int compare(Map.Entry<TransportListener, HttpMessageListener> o1, Map.Entry<TransportListener, HttpMessageListener> o2) {
					return o1.getValue().getMessageFilter().comparePriority(o2.getValue().getMessageFilter());
				}
			});

			//write back
			m_requestListeners.clear();
			// Walks the ascending list backwards; because the sort is stable, listeners with equal
			// priority end up in reverse of their previous order.
			for(int i = order.size() - 1; i >= 0; i--) {
				Map.Entry<TransportListener, HttpMessageListener> entry = order.get(i);
				m_requestListeners.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * print message about where the stub is listening, and whether the live system's port
	 * could not be used.
	 */
	private void printStubEndpointToConsole(Log log, String resourceUrlPath) {
		// Reads the bound port, so this must run after the server has started; the host is the
		// routing host other systems are told to use.
		int stubPort = httpServer.getLocalPort();
		String stubHost = getRoutingHost();
		try {
			String scheme;
			// Uses the same test as server startup, so the printed scheme matches what the socket
			// actually speaks.
			if (!serverSslOverrideToPlain() && m_transportConfiguration.getSslSettings().isUseSsl()) {
				scheme = "https";
			} else {
				scheme = HTTP;
			}
			// One segment per path part, so the slashes between them are not percent-encoded.
			String stubEndpoint = UrlBuilder.forHost(scheme, stubHost, stubPort)
					.pathSegments(org.apache.commons.lang.StringUtils.split(org.apache.commons.lang.StringUtils.defaultString(resourceUrlPath), '/'))
					.toUrlString();
			// Logged to the caller's log rather than the class logger so the user sees where the
			// stub listens.
			log.logInformation(
					GHMessages.HttpTransport_stubListeningOnEndpoint,
					new Object[]{ stubEndpoint }
					);
		} catch(CharacterCodingException e) {
			logger.log(Level.WARNING, "Could not generate URL for stub endpoint to print to the console.", e);
		}

		// getPreferredServerPort only throws for a non-numeric override, which would already have
		// stopped the server from starting here, so it is rethrown unchecked.
		final PreferredPortTuple preferredPortTuple;
		try {
			preferredPortTuple = getPreferredServerPort();
		} catch (InvalidPortException e) {
			throw new RuntimeException(e.getMessage());
		}
		// Only in SETTINGS_TAB mode can the bound port differ from the preferred one, because
		// startHttpServer falls back to a free port in that mode; the message tells the user the
		// live port was busy.
		if (preferredPortTuple.getPortMode() == PreferredPortTuple.PortMode.SETTINGS_TAB &&
				preferredPortTuple.getPort() != httpServer.getLocalPort()) {
			log.logInformation(
					GHMessages.HttpTransport_unavailableLiveSystemPort,
					new Object[]{String.valueOf(preferredPortTuple.getPort())});
		}

	}

	/**
	 * Request listeners and subscription listeners are removed by the same code, so this just
	 * delegates.
	 */
	public void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException {
		removeMessageListener(context, listener);
	}

	/**
	 * Wraps the listener so informational messages from a subscriber arrive as TransportEvents
	 * with their original level; raw monitor events are ignored on this path.
	 */
	public void addMessageListener(CallingContext context, final TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException{
		MonitorEventListener informationEventListener = new MonitorEventListener() {
			@Override
			public void eventReceived(EventController control, String id, UnmaskedMonitorEvent event) {
				}
			@Override
			public void information(String id, String details, int level, Throwable cause) {
						// The anonymous listener itself is the event source, and the
						// "httpTransport" tag matches the other events this transport emits.
						TransportEvent transportMessageEvent = new TransportEvent(this, details, level, "httpTransport");
						listener.onMessage(transportMessageEvent);
				}
		};
		// Override is false, so a participating consumer loops back to addRequestMessageListener;
		// the fixed monitor id "httpTransport" goes to proxy subscribers.
		addMessageListener(context, listener, informationEventListener, configuration, formatter, false, "httpTransport");
	}

	/**
	 * Removing the last request listener shuts the server down; a listener that was never
	 * registered leaves the server alone. Any subscriber for the listener is then stopped outside
	 * the lock.
	 */
	public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException{
		synchronized (m_requestListeners) {
			if (m_requestListeners.remove(listener) != null && m_requestListeners.isEmpty()) {
				logger.fine(new StringBuilder("No more message listeners for HTTP transport ").append(getDisplayName()).toString());
				// Runs while the m_requestListeners monitor is held; resetServerProcess takes the
				// same monitor again, which Java's reentrant locking allows.
				resetServerProcess();
			}
		}

		HttpMessageListener httpMesList = null;
		HttpMessageSubscriber subscriber = null;

		// Both maps are cleared under one lock so a concurrent add cannot see one entry without
		// the other.
		synchronized (m_subscribers) {
			httpMesList = m_subscribeListeners.remove(listener);
			subscriber = m_subscribers.remove(listener);
		}

		// Stopping happens outside the lock so a slow subscriber shutdown does not block other
		// registrations.
		if (subscriber != null) {
			subscriber.stopSubscribing();
			subscriber.removeHttpMessageListener(httpMesList);
		}
	}


	/**
	 * Two listener configs count as equal when URL, httpHost and consumerType match with nulls
	 * treated as equal to each other, filterHeaders matches, and, when header filtering is on,
	 * both header sets match.
	 */
	public boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2, Config listenerConfig2) {
		String resource1 = listenerConfig1.getString(HEADER_URL);
		String resource2 = listenerConfig2.getString(HEADER_URL);

		// Null-safe string equality: both null matches, exactly one null does not, otherwise
		// equals decides.
		if((resource1 == null && resource2 != null) || (resource1 != null && resource2 == null) || (resource1 != null && !resource1.equals(resource2))){
			return false;
		}

		String host1 = listenerConfig1.getString("httpHost");
		String host2 = listenerConfig2.getString("httpHost");

		if((host1 == null && host2 != null) || (host1 != null && host2 == null) || (host1 != null && !host1.equals(host2))){
			return false;
		}

		String type1 = listenerConfig1.getString("consumerType");
		String type2 = listenerConfig2.getString("consumerType");

		// The second operand also covers type2 being null, because equals(null) is false.
		if((type1 == null && type2 != null) || (type1 != null && !type1.equals(type2))){
			return false;
		}
		boolean filter1 = listenerConfig1.getBoolean("filterHeaders", false);
		boolean filter2 = listenerConfig2.getBoolean("filterHeaders", false);

		if(filter1 != filter2){
			return false;
		}
		// The header lists are compared as sets, so order and repeated name/value pairs make no
		// difference.
		if(filter1 && filter2){
			Set<PairValue<String, String>> headerList1 = getHeaderList(listenerConfig1);
			Set<PairValue<String, String>> headerList2 = getHeaderList(listenerConfig2);

			if(!headerList1.equals(headerList2)){
				return false;
			}
		}

		return true;

	}

	/**
	 * Reads each "header" child of "filterHeadersList" as a name/value pair, using "" for a
	 * missing name or value; a config without the list yields an empty set.
	 */
	private Set<PairValue<String, String>> getHeaderList(Config listenerConfig1) {
		Set<PairValue<String, String>> list = new HashSet<>();
		Config headerList = listenerConfig1.getChild("filterHeadersList");
		if(headerList !=null){
			Iterator<Config> children_iterator = headerList.getChildrenCalled("header").iterator();
			while(children_iterator !=null && children_iterator.hasNext()){
				Config header = children_iterator.next();
				String name = header.getString("name","");
				String value = header.getString("value","");
				list.add(PairValue.of(name,value));
			}

		}
		return list;
	}


	/**
	 * Returns true as soon as the send thread starts; the reply or any error reaches the listener
	 * asynchronously, and this path is never pass-through.
	 */
	public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException {
		return sendRequest(context, message, requestFormatter, listener, replyFormatter, false);
	}

	/**
	 * Chooses the body in order: raw passthroughBody bytes as they are, then the message's cached
	 * compiled form, then a fresh compilation that is also cached on the message.
	 */
	private boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter, boolean isPassthrough) throws GHException {
		Object httpBody = "";
		Object ptb = message.getProperty("passthroughBody");

		if (ptb instanceof byte[]) {
			httpBody = ptb;
		} else {
			httpBody = message.getCompiled(requestFormatter);
		}

		if (httpBody == null) {
			httpBody = createCompiledBody(requestFormatter, message);
		}

		HttpHeaders headers = new HttpHeaders(m_transportConfiguration.getDefaultHeaders().getHeaders(), message.getHeader());
		String host = headers.getHeaders().get("Host");

		// Equivalent to "pass-through or blank Host": a pass-through request whose Host names the
		// stub gets the configured live host instead, while a normal request keeps any Host the
		// user set.
		if ((isPassthrough && !StringUtils.isBlankOrNull(host)) || StringUtils.isBlankOrNull(host)) {
			headers.getHeaders().put("Host", m_transportConfiguration.createHostHeaderVal());
		}


		// Copies the Host actually sent back into the message, so the recorded request matches the
		// wire.
		updateRITMessageHeaders(message, headers);

		// The thread's constructor may rewrite Host with a publish-action override, and
		// setEndpointDetails runs after it so the reported endpoint uses that rewritten Host.
		SendRequestThread sendRequestThread = new SendRequestThread(context, headers, httpBody, requestFormatter, message, replyFormatter, listener);
		setEndpointDetails(context, headers);
		logRootResourcePathUse.accept(context);
		// Started last, after the endpoint details are set, so the context is complete before the
		// request can complete.
		sendRequestThread.start();

		return true;
	}

	/**
	 * Adds or set the host to the map of HTTP Headers of the RIT message
	 *
	 * @param message being sent
	 * @param headers containing updated host value
	 */
	private void updateRITMessageHeaders(A3Message message, HttpHeaders headers) {
		// A header without httpDetails/httpHeaders, such as the older httpTransport layout, has no
		// header map to update.
		MessageField messageHttpDetails = message.getHeader().getChild("httpDetails");
		// Walks httpDetails and then httpHeaders; when either is missing nothing is updated.
		MessageField httpHeaders = messageHttpDetails == null ? null : ((Message)messageHttpDetails.getMessageValue()).getChild("httpHeaders");
		if (httpHeaders == null) {
			return;
		}

		String httpHostKey = "Host";
		String httpHostValue = headers.getHeaders().get(httpHostKey);

		// Adds Host when the message lacks it and otherwise overwrites it with the value being
		// sent.
		if (((Message)httpHeaders.getMessageValue()).getChild(httpHostKey) == null) {
			((Message)httpHeaders.getMessageValue()).add(new MessageField(httpHostKey, httpHostValue));
		} else {
			((Message)httpHeaders.getMessageValue()).getChild(httpHostKey).setValue(httpHostValue);
		}
	}

	/**
	 * Sets the endpoint details of the context to the URL of the request message
	 * and, if a proxy is configured, appends the details of the proxy server.
	 * Updates the URL if the Host Header is updated by user.
	 */
	private void setEndpointDetails(CallingContext context, HttpHeaders headers) {
		// Only acts when the context carries an endpoint details array; element 0 is replaced with
		// a description of the target URL plus any proxy in brackets.
		if (context.getEndpointDetails() != null) {
			String target = m_transportConfiguration.createResourceURL(headers.getResource());

			String appScanHost = System.getProperty(APP_SCAN_PROXY_HOST, null);
			if (!StringUtils.isBlankOrNull(appScanHost)) {
				// The appscan.host proxy takes precedence over a configured proxy, in the same way
				// that createHttpClient chooses it.
				target = target + " " + "[" + appScanHost + ":" + System.getProperty(APP_SCAN_PROXY_PORT) + "]";
			} else if (m_transportConfiguration.getClientSettings().isUseProxy()) {
				target = target + " " + "[" + m_transportConfiguration.getClientSettings().getProxyDefinition().getEndpointDetails() + "]";
			}

			String hostAndPort = target.split("://")[1].substring(0, target.split("://")[1].split("/")[0].length());
			if (!hostAndPort.equals(headers.getHeaders().get("Host"))){
				 target = target.replace(hostAndPort, headers.getHeaders().get("Host"));
			}

			// Writes into the caller's array in place rather than returning a value.
			context.getEndpointDetails()[0] = target;
		}
	}

	/**
	 * Normal replies check the handled flag and merge the transport's default headers.
	 */
	public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException {
		return sendReply(context, replyMessage, receivedMessage, formatter, false, false);
	}

	/**
	 * Builds the status line, headers and body by hand and writes them to the socket the request
	 * arrived on; GHExceptions pass through unchanged and any other failure is wrapped.
	 */
	private boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter, boolean forceSend, boolean isPassThrough) throws GHException {
		try {

			HttpHeaders headers;

			// A pass-through reply uses only the live system's headers, with no transport defaults
			// merged in.
			if (isPassThrough){
				headers = new HttpHeaders(replyMessage.getHeader());
			} else {
				headers = new HttpHeaders(m_transportConfiguration.getDefaultHeaders().getHeaders(), replyMessage.getHeader());
			}

			// Without a status code no valid status line can be written, so the reply is refused
			// before the socket is touched.
			if (headers.getStatusCode() == null ||
					headers.getStatusCode().length() == 0){
				throw new GHException(GHMessages.HttpTransport_responseCodeNotSpecified);
			}

			// The reply never advertises a higher version than the request used: a lower numeric
			// header version wins. Example: request 1.1 with header 1.0 gives 1.0; header 2 keeps
			// 1.1; a non-numeric header leaves 1.1.
			String replyVersion = getVersionReceived(receivedMessage);

			if (org.apache.commons.lang.StringUtils.isNotBlank(headers.getVersion())) {
				try {
					if (Double.parseDouble(headers.getVersion()) < Double.parseDouble(replyVersion)) {
						replyVersion = headers.getVersion();
					}
				} catch (NumberFormatException e) {
					//not a big deal, leave as is
				}
			}

			// Written back so the reply message records the version actually sent.
			MessageField version = replyMessage.getHeader().getChild(HTTP_VERSION_PATH);
			if (version != null) {
				version.setValue(replyVersion);
			}

			//get the socket we need to reply to...
			String sockID = (String) receivedMessage.getProperty("sockid");
			// The sockid property is set on incoming requests; a message that did not come from
			// this server cannot be answered.
			if(sockID == null) {
				throw new GHException(GHMessages.HttpTransport_noReferenceToClientSocket);
			}

			// Null means the cached socket has gone, for example closed or timed out, before the
			// reply was ready.
			Socket replySocket = m_cache.getCachedSocketForDispatch(sockID);

			if(replySocket == null){
				throw new GHException(GHMessages.HttpTransport_socketNoLongerAvailable);
			}

			// The status line and headers are collected as text here, and the chunk trailer goes
			// into responseSuffix, so the body can be written as raw bytes between them.
			StringBuilder responseBuffer = new StringBuilder(128);
			Appendable responseSuffix = new StringBuilder();

			//now compile the body of the message
			responseBuffer.append(new StringBuilder(VERSION_PREFIX).append(replyVersion).append(" ").
					append(headers.getStatusCode()).append(" ").append(headers.getReasonPhrase()).toString());
			responseBuffer.append("\r\n"); //CRLF
			// When the body has to be compiled here, the headers are read again from the reply
			// header afterwards, so the values used below reflect the message as it stands after
			// compilation.
			Object httpBody = replyMessage.getCompiled(formatter);
			if (httpBody == null) {
				httpBody = createCompiledBody(formatter, replyMessage);

				if (isPassThrough){
					headers = new HttpHeaders(replyMessage.getHeader());
				}else {
					headers = new HttpHeaders(m_transportConfiguration.getDefaultHeaders().getHeaders(), replyMessage.getHeader());
				}
			}

			// Both transforms decide from the reply headers whether they apply.
			httpBody = HTTPUtils.transformMultipartMIME(headers.getHeaders(), httpBody);
			httpBody = HTTPUtils.recodeHexBody(headers.getHeaders(), httpBody);

			byte[] bodyBytes = null;

			// A byte array is sent as it is; anything else is turned into text and encoded with
			// the charset from Content-Type, ISO-8859-1 when none is given, with Content-Type
			// updated to match.
			if (httpBody instanceof byte[]) {
				bodyBytes = (byte[]) httpBody;
			} else if (httpBody != null) {
				String textValue = String.valueOf(httpBody);
				PairValue<String,String> pair = HTTPUtils.getContentTypeWithCharset(headers.getHeaders(), textValue);
				String charset = pair.getSecond();
				HTTPUtils.addContentTypeHeader(headers.getHeaders(), pair.getFirst(), charset);
				if(charset == null) {
					charset = "ISO-8859-1";
				}
				bodyBytes = textValue.getBytes(charset);
			}

			// Compression is chosen from the reply headers and the request's headers, so
			// Content-Length below is the compressed size.
			bodyBytes = HTTPUtils.doCompressionEncoding(headers.getHeaders(),
					new HttpHeaders(receivedMessage.getHeader()).getHeaders(), bodyBytes, true);

			HttpUtils.checkContentEncoding(context.getLog(), headers.getHeaders(), Providers.of(bodyBytes));

			// A null body counts as zero bytes.
			int contentLength = bodyBytes == null ? 0 : bodyBytes.length;

			// Keep-alive rule when the reply does not set close: the request's Keep-Alive keeps
			// the socket; otherwise it closes unless the version is 1.1 and the request did not
			// say close. Example: 1.0 with no header closes, 1.1 with no header stays open.
			boolean closeSocket = "close".equalsIgnoreCase(headers.getHeaders().get("Connection"));
			if (!closeSocket) {
				String request = getRequestHttpHeader(receivedMessage, "Connection");

				// if the request used KEEP-ALIVE or we're using HTTP 1.1 and close wasn't set explicitly in the request
				if (!"Keep-Alive".equalsIgnoreCase(request) &&
					(!"1.1".equals(replyVersion) || "close".equalsIgnoreCase(request))) {
					headers.getHeaders().put("Connection", "close");
					closeSocket = true;
				} else {
					headers.getHeaders().put("Connection", "Keep-Alive");
				}
			}

			// A chunked body gets no Content-Length; it is sent as one chunk with a hex size line.
			// Example: 26 bytes become "1a", CRLF, the body, CRLF, then the closing "0" chunk and
			// blank line.
			boolean isChunked = HTTPUtils.isContentChunked(headers.getHeaders());

			if (!isChunked) {
				headers.getHeaders().put("Content-Length", Integer.toString(contentLength));
			}

			//Deal with authentication...
			String authenticateToken = (String)receivedMessage.getProperty("finalAuthToken");
			if(authenticateToken != null){
				headers.getHeaders().put("WWW-Authenticate", authenticateToken);
			}

			//finally, write the headers...
			headers.getHeaders().remove("set-cookie");	// set-cookie headers are written separately by appendSetCookie()

			// Set-cookie fields come from the reply message, not the header map, so repeated
			// cookies each get their own line.
			appendSetCookie(replyMessage, responseBuffer);

			// The remaining headers follow the cookies; the blank line after them ends the header
			// block.
			headers.addAdditionalRequestProperties( responseBuffer );
			responseBuffer.append("\r\n"); //CRLF
			if (isChunked) {
				if (httpBody != null && contentLength > 0) {
					responseBuffer.append(Integer.toHexString(contentLength)).append("\r\n");
					responseSuffix.append("\r\n");
				}
				responseSuffix.append("0\r\n\r\n");
			}

			// Checked as late as possible so only one reply per request reaches the socket;
			// forceSend skips it for pass-through, where passThrough has already claimed the flag.
			if (!forceSend && messageAlreadyHandled(receivedMessage)) {
				throw new GHException(GHMessages.HttpTransport_socketNoLongerAvailable);
			}

			// Buffered so the header, body and suffix leave in as few socket writes as possible.
			OutputStream os = new BufferedOutputStream(replySocket.getOutputStream());
			writeToStream(os, responseBuffer, bodyBytes, responseSuffix);

			// The dispatch is reported either way; only a closed connection is also removed from
			// the cache, while a kept-alive one stays for the next request.
			if (closeSocket) {
				os.close();
				replySocket.close();
				m_cache.notifyDispatch(sockID);
				m_cache.removeSocket(sockID);
			} else {
				os.flush();
				m_cache.notifyDispatch(sockID);
			}
			return true;

		} catch(GHException ex) {
			throw ex;
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new GHException(GHMessages.HttpTransport_errorSendingReply, ex);
		}

	}

	/**
	 * Header names are matched case-insensitively; a missing header or a non-string value gives
	 * null.
	 */
	private static String getRequestHttpHeader(A3Message receivedMessage, String header) {
		MessageField conn = getChildIgnoreCase(receivedMessage.getHeader().getChild(new String[] { "httpDetails", "httpHeaders" }), header);
		return conn == null ? null : conn.getValue() instanceof String ? (String) conn.getValue() : null;
	}

	/**
	 * Strips any "HTTP/" prefix, so both "HTTP/1.1" and "1.1" give "1.1"; a blank or missing
	 * version is an error because the status line needs one.
	 */
	private static String getVersionReceived(A3Message receivedMessage) throws GHException {

		String replyVersion = (String) receivedMessage.getHeader().getChildString(HTTP_VERSION_PATH);
		if (replyVersion != null && replyVersion.startsWith(VERSION_PREFIX)){
			replyVersion = replyVersion.substring(VERSION_PREFIX.length());
		}

		if (org.apache.commons.lang.StringUtils.isBlank(replyVersion)){
			throw new GHException(GHMessages.HttpTransport_versionNotSpecified);
		}

		return replyVersion;
	}

	/**
	 * Does nothing when httpDetails/httpHeaders is missing or is not a message field.
	 */
	private void appendSetCookie(A3Message replyMessage, Appendable buffer) throws IOException {
		MessageField mf = replyMessage.getHeader().getChild(new String []{ "httpDetails", "httpHeaders"});
		if (mf != null && mf.getType() == NativeTypes.MESSAGE.getType()){
			for ( MessageField prop : (Message)mf.getValue()){
				if (prop.getName().equalsIgnoreCase("set-cookie")){
					//each set-cookie field is written as its own header line
					buffer.append(prop.getName()).append(": ").append(String.valueOf(prop.getValue())).append("\r\n");
				}
			}
		}
	}

	/**
	 * Returns the first field whose name matches ignoring case, or null when the parent is null or
	 * not a message.
	 */
	private static MessageField getChildIgnoreCase(MessageField field, String name) {
		if (field != null && field.getType() == NativeTypes.MESSAGE.getType()){
			for ( MessageField prop : (Message)field.getValue() ){
				if (prop.getName().equalsIgnoreCase(name)){
					return prop;
				}
			}
		}
		return null;
	}

	/**
	 * Header and suffix are ISO-8859-1 text; the body bytes are written untouched. Flushing and
	 * closing are left to the caller.
	 */
	private void writeToStream(OutputStream target, Appendable header, byte[] body, Appendable suffix) throws IOException, UnsupportedEncodingException {
		target.write(header.toString().getBytes("ISO-8859-1"));
		if (body != null) {
			target.write(body);
		}
		target.write(suffix.toString().getBytes("ISO-8859-1"));
	}


	/**
	 * Stores the result on the message under the formatter's compiled type, so later sends of the
	 * same message reuse it.
	 */
	private Object createCompiledBody(MessageFormatter formatter, A3Message message) throws GHException {
		Object httpBody;
		httpBody = createBody(formatter, message);
		message.setCompiled(formatter.getCompiledType(), httpBody);
		return httpBody;
	}


	/**
	 * Sends without waiting for or delivering a response; unlike sendRequest, a Host the caller
	 * supplied is never replaced.
	 */
	public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException {
		Object httpBody = message.getCompiled(formatter);

		if (httpBody == null) {
			httpBody = createCompiledBody(formatter, message);
		}

		HttpHeaders headers = new HttpHeaders(m_transportConfiguration.getDefaultHeaders().getHeaders(), message.getHeader());

		String host = headers.getHeaders().get("Host");
		if (StringUtils.isBlankOrNull(host)) {
			headers.getHeaders().put("Host", m_transportConfiguration.createHostHeaderVal());
		}

		updateRITMessageHeaders(message, headers);

		// Publish failures are only logged by the thread; the caller has already been told true.
		PublishThread publishThread = new PublishThread(context, headers, httpBody, formatter, message);
		setEndpointDetails(context, headers);
		publishThread.start();

		return true;
	}

	/*
	 * Test the transport.
	 *
	 * Tests:
	 * 1. The SSL settings are valid
	 * 2. Can send a request to host and port over http / https depending on settings
	 * 3. Can listen on the server socket
	 * 4. If any of these fail, SSL diagnostics are carried out through the configured proxy
	 */
	public boolean testTransport(StringBuilder buffer) {
		// Runs the SSL, client and server checks and writes their results into the buffer; proxy
		// SSL diagnostics are added only when something failed.
		boolean ret;

		// Common message
		SslSettingsValidation sslValidation = SslSettingsValidation.validate(getAuthenticationManager(), m_transportConfiguration.getSslSettings());
		// Both client and server SSL settings must be valid for the overall result to stay true.
		ret = sslValidation.clientSettingsValid() && sslValidation.serverSettingsValid();
		sslValidation.reportServerAndClientMessages(buffer);

		// As client
		ret = testAsClient(buffer) && ret;

		// As server
		ret = testAsServer(buffer) && ret;

		// If any of the previous tests failed, we can analyse any details
		if (!ret) {
			// Test proxy settings
			ProxyExtension.HttpProxy testProxy = null;
			try {
				// getProxy may create and start the proxy, which is why the finally block stops it
				// again.
				testProxy = getProxy();
				HttpProxySettings proxySettings = testProxy.getProxySettings();
				SSLUtils.carryOutDiagnostics(
						m_transportConfiguration.getCommonSettings().getHost(),
						String.valueOf(m_transportConfiguration.getCommonSettingsPortOrDefault()),
						new HTTPProxyDetails(
							proxySettings.getHost(),
							proxySettings.getPortInt(),
							proxySettings.getUsername(),
							proxySettings.getPassword(),
							proxySettings.getNtlmDomain() ),
							m_transportConfiguration.getSslSettings(),
							buffer);
			} catch (IOException | ProxyExtension.ProxyCreationFailedException e) {
				e.printStackTrace();
				buffer.append(MessageFormat.format(GHMessages.HttpTransport_proxyTestError, ExceptionUtils.throwableToString(e)));
			} finally {
				// Stopping the proxy invalidates the shared client, so the client is dropped and
				// rebuilt on next use.
				if (testProxy != null) {
					testProxy.stop();
					synchronized(HTTP_CLIENT_LOCK_OBJECT) {
						httpClient = null;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Starts the server on the preferred port and stops it in the finally block. A BindException
	 * counts as success in SETTINGS_TAB mode, where a real start would fall back to a free port,
	 * but as failure for explicit overrides.
	 */
	private boolean testAsServer(StringBuilder buffer) {
		// as server
		buffer.append("\n");
		final PreferredPortTuple portTuple;
		try {
			portTuple = getPreferredServerPort();
		} catch (Exception e) {
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_couldNotStartServerWithReason, e.getClass().getName(), e.getLocalizedMessage()));
			return false;
		}
		try {
			SslSettings sslSettings = m_transportConfiguration.getSslSettings();
			if (sslSettings.isUseSsl()) {
				// A null factory leaves the server's socket factory as it was.
				SSLServerSocketFactory sslServerSocketFactory = SslSettingsUtils.createServerContext(getAuthenticationManager(), sslSettings).getServerSocketFactory();
				if (sslServerSocketFactory != null) {
					httpServer.setServerSocketFactory(sslServerSocketFactory);
					httpServer.setNeedClientAuth(sslSettings.getServerTrustStoreId() != null);
				}
			}
			httpServer.start(IDNUtils.encodeHost(m_transportConfiguration.getServerSettings().getServerSocketBindAddressOverride()),
					portTuple.getPort(),
					m_transportConfiguration.getProtocol());
			int listenPort = httpServer.getLocalPort();
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_successfullyListened, Integer.toString(listenPort)));
		} catch (java.net.BindException e) {
			if (portTuple.getPortMode() == PreferredPortTuple.PortMode.SERVER_TAB_OVERRIDE ||
					portTuple.getPortMode() == PreferredPortTuple.PortMode.ENV_VAR_OVERRIDE) {
				buffer.append(MessageFormat.format(
						GHMessages.HttpTransport_overridePortInUse,
						portTuple.getPort()));
				return false;
			} else {
				buffer.append(MessageFormat.format(
						GHMessages.HttpTransport_usingDynamicallyAllocated,
						Integer.toString(m_transportConfiguration.getCommonSettingsPortOrDefault())));
				return true;
			}
		} catch (IOException ioe) {
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_couldNotStartIOException, ioe.getMessage()));
			return false;
		} catch (NumberFormatException e) {
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_InvalidPortNumber, m_transportConfiguration.getCommonSettings().getPort()));
			return false;
		} catch (Exception e) {
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_couldNotStartServerWithReason, e.getClass().getName(), e.getLocalizedMessage()));
			return false;
		} finally {
			// Runs on every path, including early returns from the catch blocks.
			httpServer.stop();
		}
		return true;
	}

	/**
	 * Sends a GET for the default headers' resource with 10-second timeouts. A 401 fails with the
	 * offered authentication schemes; through a proxy, a 502 or 504 fails, and so does a 500 or
	 * 501 when the Server header starts with the text checked below.
	 */
	private boolean testAsClient( StringBuilder buffer ) {

		setAuthenticationManager(getAuthenticationManager());

		//this is what the headers will look like
		Message msg = new DefaultMessage();
		for (MessageProperty prop : m_transportConfiguration.getDefaultHeaders().iterable()) {
			msg.add(new MessageField(prop.getName(), prop.getValue(), prop.getType()));
		}
		HttpHeaders headers = new HttpHeaders(msg);

		ApacheHttpClient client = null;
		CloseableHttpResponse httpResponse = null;
		try {
			// This may be the shared client, so the timeouts set below would leak into real
			// traffic; the finally block drops it whenever a proxy exists.
			client = getHttpClient();
			// Both timeouts are 10000 ms; they change the shared client, which the finally block
			// drops.
			client.setSocketTimeout( 10000 );
			client.setConnectionTimeout( 10000 );

			httpResponse = client.execute(HTTPMethod.GET,
					m_transportConfiguration.createResourceURL( headers.getResource() ),
					ApacheHttpClient.HttpProtocolVersion.Http_1_1,
					headers.getHeaders(), null, headers.isFollowRedirects(), null);
			int statusCode = httpResponse.getCode();
			if (statusCode == 401) {
				String errMsg1 = GHMessages.HttpTransport_testAsClientErrMsg1;
				String errMsg2 = GHMessages.HttpTransport_testAsClientErrMsg2;
				Header[] headers1 = httpResponse.getHeaders("WWW-Authenticate");
				if (headers1 != null && headers1.length > 0) {
					StringBuilder sb = new StringBuilder();
					// Keeps only the scheme name of each challenge. Example: "Basic realm=x" and
					// "NTLM" give "Basic, NTLM".
					for(Header h : headers1) {
						if (sb.length() > 0) {
							sb.append(", ");
						}
						sb.append(truncateFromSpace(h.getValue()));
					}
					buffer.append(MessageFormat.format(errMsg2, sb.toString()));
					return false;
				} else {
					buffer.append(errMsg1);
					return false;
				}
			} else if (statusCode >= 500 && statusCode < 600) {
				HttpClientSettings clientSettings = m_transportConfiguration.getClientSettings();
				if (clientSettings.isUseProxy()) {
					Header serverHeader = httpResponse.getFirstHeader( "Server" );
					String serverValue = serverHeader == null ? null : serverHeader.getValue();
					if (statusCode == 502 ||	// Bad Gateway
						statusCode == 504 ||	// Gateway Timeout
						((statusCode == 500 || statusCode == 501) &&	// Internal Server Error or Not Implemented
						 serverValue != null && serverValue.startsWith("Membrane-Monitor"))) {
						buffer.append(MessageFormat.format(GHMessages.HttpTransport_proxyErrorTestTransport, httpResponse.getReasonPhrase()));
						return false;
					}
				}
			}

		} catch( SocketException se ) {
			// Refused connections are told apart from other socket failures only by the exception
			// text.
			String seMsg = se.getMessage();
			String target = m_transportConfiguration.getCommonSettings().getHost() + ":" + m_transportConfiguration.getCommonSettings().getPort();
			if( seMsg != null && seMsg.contains( "refused" ) ) {
				buffer.append( MessageFormat.format(GHMessages.HttpTransport_testClientConnectionRefused, target ) );
				return false;
			} else {
				buffer.append( MessageFormat.format(GHMessages.HttpTransport_testClientConnectionFailed, target ) );
				return false;
			}

		} catch( SocketTimeoutException stoe ) {
			buffer.append( MessageFormat.format(GHMessages.HttpTransport_testAsClientSocketTimeout, stoe.getMessage() ) );
			return false;
		} catch (UnknownHostException e) {
			String target = m_transportConfiguration.getCommonSettings().getHost() + ":" + m_transportConfiguration.getCommonSettings().getPort();
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_testClientUnknownHost, target, m_transportConfiguration.getCommonSettings().getHost()));
			return false;
		} catch (NumberFormatException e) {
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_testAsClientInvalidPort, m_transportConfiguration.getCommonSettings().getPort()));
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			buffer.append(MessageFormat.format(GHMessages.HttpTransport_testAsClientException, ExceptionUtils.throwableToString( e )));
			return false;
		} finally {
			// Consuming the entity before closing lets the connection return to the pool.
			if (httpResponse != null) {
				EntityUtils.consumeQuietly(httpResponse.getEntity());
				try {
					httpResponse.close();
				} catch (IOException e) {
					//ignore
				}
			}
			// The proxy is stopped after the test but stays cached in the proxy field; the shared
			// client is dropped so the next getHttpClient call goes through getProxy, which starts
			// it again.
			if (proxy != null) {
				proxy.stop();
				synchronized(HTTP_CLIENT_LOCK_OBJECT) {
					httpClient = null;
				}
			}
		}

		buffer.append(MessageFormat.format(GHMessages.HttpTransport_testAsClientSuccess, m_transportConfiguration.getCommonSettings().getHost() + ":" + m_transportConfiguration.getCommonSettings().getPort()));
		return true;
	}

	/**
	 * Used to turn a WWW-Authenticate value into just its scheme name.
	 */
	private static String truncateFromSpace( String value ) {
		// Remove everything after the first space character
		int i = value.indexOf( ' ' );

		return i == -1 ? value : value.substring( 0, i );
	}

	@Override
	public void reinitialise() {
		// Stops the server and its processor before dropping the client, so nothing still in use
		// refers to the old configuration.
		resetServerProcess();

		synchronized(HTTP_CLIENT_LOCK_OBJECT) {
			// Clearing both fields means the next request rebuilds the client and proxy from the
			// current settings.
			httpClient = null;
			if (proxy != null) {
				proxy.stop();
				proxy = null;
			}
		}
	}


	/**
	 * Reloads the configuration and picks the root-path logger once; the warning still reads the
	 * path at log time.
	 */
	public void restoreState(Config config) {
		logger.fine(new StringBuilder("Restoring state for HTTP transport ").append(getDisplayName()).toString());

		m_transportConfiguration.restoreState( config );

		String originalRootResourcePath = m_transportConfiguration.getCommonSettings().getRootResourcePath();
		if (org.apache.commons.lang.StringUtils.isNotBlank(originalRootResourcePath)) {
			// Installed only when a root resource path is set, so send and listen paths warn on
			// each use.
			logRootResourcePathUse = context -> {
				context.getLog().logWarning(GHMessages.HttpTransport_usingRootResourcePath,
						new Object[] { m_transportConfiguration.getCommonSettings().getRootResourcePath() });
			};
		} else {
			logRootResourcePathUse = context -> { };
		}
	}

	/**
	 * Writes the configuration into a new child of the given factory and returns that child.
	 */
	public Config saveState(Config factory)
	{
		Config config = factory.createNew();
		m_transportConfiguration.saveState(config);
		return config;
	}

	@Override
	public int startServerOnBehalfOfProxy() throws GHException {
		// Lets a proxy route to this stub's server; the port returned is the one actually bound.
		ensureHttpServerStarted();
		return this.httpServer.getLocalPort();
	}


	/**
	 * With pooling off, each call builds and returns a new client; otherwise one client is created
	 * under the lock on first use and shared.
	 */
	private ApacheHttpClient getHttpClient() throws Exception {
		if(isNewClientRequiredEveryTime){
			return createHttpClient(getProxy());
		}
		synchronized(HTTP_CLIENT_LOCK_OBJECT) {
			if(httpClient==null) {
				//we do this the first time.
				httpClient = createHttpClient(getProxy());
			}
		}

		return httpClient;
	}

	/**
	 * Creates the proxy once per configuration but calls start on every call, which is how a proxy
	 * stopped after a test becomes usable again.
	 */
	private ProxyExtension.HttpProxy getProxy() throws ProxyExtension.ProxyCreationFailedException, IOException {
		synchronized(HTTP_CLIENT_LOCK_OBJECT) {
			if (proxy == null) {
				ProxyExtension.ProxyDefinition proxyDefinition = m_transportConfiguration.getClientSettings().getProxyDefinition();
				if (proxyDefinition.isUseProxy()) {
					String host = m_transportConfiguration.getCommonSettings().getHostWithDefault();
					int port = m_transportConfiguration.getCommonSettingsPortOrDefault();
					// The proxy is created for the configured host, or its default, and port.
					proxy = (ProxyExtension.HttpProxy) proxyDefinition.createInstance(host, port);
				} else {
					proxy = ProxyExtension.NO_HTTP_PROXY;
				}
			}

			proxy.start();
			return proxy;
		}
	}

	/**
	 * Builds a client for the configured host. The appscan.host override replaces the proxy
	 * settings and supplies SSL settings with SSL on, but the SSL branch below is still chosen
	 * from the configured settings.
	 */
	private ApacheHttpClient createHttpClient(ProxyExtension.HttpProxy proxy) throws Exception {
		HttpClientSettings clientSettings = m_transportConfiguration.getClientSettings();

		String appScanHost = System.getProperty(APP_SCAN_PROXY_HOST, null);

		HttpProxySettings proxySettings;
		SslSettings sslSettings = m_transportConfiguration.getSslSettings();

		if (!StringUtils.isBlankOrNull(appScanHost)) {
			DefaultHttpProxySettings appScanProxy = new DefaultHttpProxySettings();
			appScanProxy.setHostName(appScanHost);
			appScanProxy.setPort(System.getProperty(APP_SCAN_PROXY_PORT));

			proxySettings = appScanProxy;

			sslSettings = new SslSettings();
			sslSettings.setUseSsl(true);
		} else {
			proxySettings = proxy.getProxySettings();
		}

		String host = m_transportConfiguration.getCommonSettings().getHost();

		// An empty host is reported with a user message before any client is built.
		if(host.equalsIgnoreCase("")){
			throw new Exception(GHMessages.HttpTransport_hostnameEmpty);
		}

		//create client
		if (m_transportConfiguration.getSslSettings().isUseSsl()) {
			return ApacheHttpClientFactory.create(clientSettings, host, this::resolveUrl, proxySettings, sslSettings, getAuthenticationManager());
		} else {
			return ApacheHttpClientFactory.create(clientSettings,  host, this::resolveUrl, proxySettings);
		}
	}

	/**
	 * Absolute URLs are used as given; text that does not parse as a URL, such as "/orders", is
	 * resolved against the configured scheme, host and port.
	 */
	private String resolveUrl(String url) {
		try {
			if (!org.apache.commons.lang.StringUtils.isBlank(new URL(url).getProtocol())) {
				return url;
			}
		} catch (MalformedURLException e) {
			logger.log(Level.FINE, null, e);
		}
		return m_transportConfiguration.createResourceURL(url);
	}

	/**
	 * Shuts the server down in order: stop accepting, stop the processor, answer queued sockets
	 * with the timeout code and phrase, close cached sockets, then tell each request listener and
	 * forget them all.
	 */
	private void resetServerProcess() {
		logger.fine(new StringBuilder("Resetting server process for HTTP tranport ").append(getDisplayName()).toString());
		if ( m_transportConfiguration.getServerSettings() != null) {
			if (httpServer.isRunning()) {
				httpServer.stop();
			}

			if (m_queueProcessor != null) {
				m_queueProcessor.stop();
			}
			m_queueProcessor = null;
			// Queued sockets that were never processed are answered rather than just dropped.
			m_socketQueue.drain(m_transportConfiguration.getServerSettings().getTimeoutResponseCode(), m_transportConfiguration.getServerSettings().getTimeoutResponsePhrase());

			// Closes every cached socket so clients waiting for replies see the connection end.
			m_cache.processSockets(new TCPSocketCache.SocketProcessor() {
				@Override
				public boolean processSocket(String key, TCPSocketWrapper socket, Object callbackData) {
					try {
						socket.getSocket().close();
					} catch (IOException ioe) {
						logger.log(Level.WARNING, "Failed to close socket", ioe);
					}
					return false;
				}
			}, null);

			HttpMessageListener[] listeners;
			synchronized (m_requestListeners) {
				// Copies the listeners under the lock so their callbacks run without it held.
				listeners = m_requestListeners.values().toArray(new HttpMessageListener[0]);
			}
			if (listeners.length > 0) {
				// Level 2 is the same level the send thread uses for error events.
				TransportEvent tme = new TransportEvent(this, GHMessages.HttpTransport_transportResetMessage, 2, "httpTransport");
				for(HttpMessageListener msgListener: listeners){
					msgListener.getTransportMessageListener().onMessage(tme);
				}
				synchronized (m_requestListeners) {
					m_requestListeners.clear();
				}
			}
		} else {
			logger.info(new StringBuilder("No server settings, could not reset server process for HTTP tranport ").append(getDisplayName()).toString());
		}
	}

	private boolean serverSslOverrideToPlain() {
		// Read from the environment on every call, so a change takes effect the next time the
		// server starts.
		return OVERRIDE_PLAIN_HTTP.equals(System.getenv(HTTP_TRANSPORT_OVERRIDE_ENVIRONMENT_VARIABLE));
	}

	// must protect against multi-threaded access,
	// as we could get multiple threads trying to start the server simultaneously:
	// which, thanks to assumptions of sequential operation, could go badly wrong.
	private final Object m_serverStartSync = new Object();
	/**
	 * Starts the queue processor and then the server, each only if not already running; the lock
	 * stops two threads from both starting them.
	 */
	private void ensureHttpServerStarted() throws GHException {
		synchronized( m_serverStartSync ) {
			logger.fine( new StringBuilder( "Ensuring HTTP server for HTTP transport " )
					.append( getDisplayName() )
					.append( " is running" ).toString() );

			if (m_queueProcessor == null) {
				// The cache's default timeout reply is updated to the configured one before the
				// processor that uses it starts.
				m_cache.setResponseCode(m_transportConfiguration.getServerSettings().getTimeoutResponseCode());
				m_cache.setReasonPhrase(m_transportConfiguration.getServerSettings().getTimeoutResponsePhrase());
				m_queueProcessor = new TCPQueueProcessor( m_socketQueue,
						new HttpWorkerFactory(this,
								m_transportConfiguration.getServerSettings().getTimeoutResponseCode(),
								m_transportConfiguration.getServerSettings().getTimeoutResponsePhrase()),
						m_cache,
						m_transportConfiguration.getServerSettings().getClientSocketTimeoutInt() );
				m_queueProcessor.start();
			}

			if (!httpServer.isRunning()) {
				SslSettings sslSettings = m_transportConfiguration.getSslSettings();
				// SSL settings are validated before the server starts, and invalid ones abort it
				// with the details in the class log.
				if (sslSettings.isUseSsl() && !serverSslOverrideToPlain()) {

					SSLServerSocketFactory sslServerSocketFactory = SslSettingsUtils.createServerContext(getAuthenticationManager(), sslSettings).getServerSocketFactory();
					SslSettingsValidation sslValidation = SslSettingsValidation.validate(getAuthenticationManager(), sslSettings);
					if (!sslValidation.serverSettingsValid()) {
						StringBuilder sb = new StringBuilder();
						sslValidation.reportServerAndClientMessages(sb);
						logger.severe( new StringBuilder( "Invalid SSL settings starting HTTP server:\n")
								.append(sb.toString() ).toString());
						throw new GHException(GHMessages.HttpTransport_invalidSSLServerSettings);
					}
					if (sslServerSocketFactory != null) {
						httpServer.setServerSocketFactory(sslServerSocketFactory);
						httpServer.setNeedClientAuth(sslSettings.getServerTrustStoreId() != null);
					}
				}

				// Picks the port and bind address and falls back to a free port where
				// startHttpServer allows it.
				startHttpServer();
			} else {
				logger.fine( new StringBuilder( "HTTP server for HTTP transport " )
						.append( getDisplayName() )
						.append( " is already running, on port: " )
						.append( httpServer.getLocalPort() ).toString() );
			}
		}
	}

	private void startHttpServer() throws GHException {
		logger.fine( new StringBuilder( "Starting HTTP server for HTTP transport " )
				.append( getDisplayName() ).toString() );

		try {
			// The plain override forces "http" even when the configuration says otherwise.
			String protocol = serverSslOverrideToPlain() ? HTTP : m_transportConfiguration.getProtocol();

			startHttpServer( getPreferredServerPort(),
					getBindAddress(),
					protocol );
		} catch (NumberFormatException e) {
			// A non-numeric port gets its own message naming the configured port.
			throw new GHException(MessageFormat.format(GHMessages.HttpTransport_InvalidPortNumber, m_transportConfiguration.getCommonSettings().getPort()));
		} catch (Exception e) {
			throw new GHException(MessageFormat.format(GHMessages.HttpTransport_couldNotStartServer, e.toString()), e);
		}
	}



	/**
	 * Start the HTTP server, which means:
	 *
	 * <ol>
	 * <li>If the port is set by the server settings UI tab, use that.
	 * <li>If the port is set by the environment variable override, use that.
	 * <li>If the JVM is running with the ephemeral port range set, use any available port.
	 * <li>Otherwise, use the port from the transport UI's first tab.
	 * <li>If using the port from the transport UI's first tab fails, fall back to any available port.
	 * </ol>
	 *
	 * @param preferredPortTuple
	 *            the preferred port.
	 */
	private void startHttpServer( PreferredPortTuple preferredPortTuple,
			String bindAddress, String protocol ) throws IOException {

		// Explicit overrides are used as they are, and a bind failure propagates. Port 0 is passed
		// when a free port is wanted, as the Javadoc above describes.
		if (preferredPortTuple.getPortMode() == PreferredPortTuple.PortMode.SERVER_TAB_OVERRIDE || preferredPortTuple.getPortMode() == PreferredPortTuple.PortMode.ENV_VAR_OVERRIDE) {
			// Override port specified: use it
			doHttpServerStart( preferredPortTuple.getPort(), bindAddress, protocol );
		} else if (EphemeralPortRange.isSet()) {
			// No override port specified, but we're using the full ephemeral port range: use that.
			doHttpServerStart( 0, bindAddress, protocol );
		} else {
			// No override specified and we're not using the full ephemeral port range:
			// Try to use the live system port specified in the transport UI.
			// If that fails, then log the issue and use whatever port is available.
			try {
				doHttpServerStart( preferredPortTuple.getPort(), bindAddress, protocol );
			} catch (IOException e) {
				logger.fine( new StringBuilder( "No server socker port override specified, and the attempt to use live system's port failed: " )
						.append( preferredPortTuple.getPort() ).toString() );
				logger.info( MessageFormat.format(GHMessages.HttpTransport_couldNotListenerOnPort, preferredPortTuple.getPort() ) );

				// The live system's port was taken, so a free port is used instead;
				// printStubEndpointToConsole later reports the difference.
				doHttpServerStart( 0, bindAddress, protocol );
			}
		}
	}
	/**
	 * A null bind address uses the server's start without an address; otherwise the address is
	 * IDN-encoded first.
	 */
	private int doHttpServerStart(int port, String bindAddress, String protocol) throws IOException {
		if (bindAddress == null) {
			return httpServer.start(port, protocol);
		} else {
			return httpServer.start(IDNUtils.encodeHost(bindAddress), port, protocol);
		}
	}

	/**
	 * Precedence: the environment override, where -1 means none, then the server-tab override,
	 * then the settings port or its default. Example: override "8443" gives SERVER_TAB_OVERRIDE
	 * 8443; "abc" throws InvalidPortException.
	 */
	private PreferredPortTuple getPreferredServerPort() throws InvalidPortException {
		final String override;

		// Override the port with environment variable
		int strict = getTransportPortOverride();
		if (strict != -1) {
			return new PreferredPortTuple(strict, PreferredPortTuple.PortMode.ENV_VAR_OVERRIDE);
		}

		override = m_transportConfiguration.getServerSettings().getServerSocketPortOverride();
		boolean portOverrideNotSpecified = org.apache.commons.lang.StringUtils.isBlank( override );

		if( portOverrideNotSpecified) {
			return new PreferredPortTuple(m_transportConfiguration.getCommonSettingsPortOrDefault(), PreferredPortTuple.PortMode.SETTINGS_TAB);
		} else {
			try {
				return new PreferredPortTuple(Integer.parseInt(override), PreferredPortTuple.PortMode.SERVER_TAB_OVERRIDE);
			} catch (NumberFormatException e) {
				throw new InvalidPortException(override,
						MessageFormat.format(GHMessages.HTTPTransport_invalidPortOverride, override));
			}
		}
	}

	@Override
	public String getRoutingHost() {
		// The environment rule lookup is given a provider for the configured host rather than the
		// host itself.
		return ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRuleHost(new Provider<String>() {
			@Override
			public String get() {
				return getConfiguredRoutingHost();
			}
		});
	}

	/**
	 * Prefers the bound address when the server listens on one interface; otherwise the configured
	 * bind address, then the VIE proxy event server's address, then the local host address.
	 */
	final String getConfiguredRoutingHost() {
		InetAddress currentBindAddress = httpServer.getInetAddress();
		if (currentBindAddress != null && !currentBindAddress.isAnyLocalAddress()) {
			// Server is running and listening on a single interface: route to that address.
			return currentBindAddress.getHostAddress();
		} else {
			// Server not running, or running but listening on all addresses: route as described
			// by the stub's configuration.
			String configuredBindAddress = getBindAddress();
			if (configuredBindAddress != null) {
				return configuredBindAddress;
			} else {
				String vieBindAddress = VIEProxyEventServer.getConfiguredBindAddress();
				if (vieBindAddress != null) {
					return vieBindAddress;
				}
				try {
					// Failure to find the local address is unchecked because no routing host can
					// be given without it.
					return InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException uhe) {
					logger.log(Level.SEVERE, GHMessages.ProxyRoutingRuleHTTPContributor_couldNotDetermineLocalIpAddress, uhe);
					throw new RuntimeException(GHMessages.ProxyRoutingRuleHTTPContributor_couldNotDetermineLocalIpAddress, uhe);
				}
			}
		}
	}

	private String getBindAddress() {
		return ServerSettingsUtils.getBindAddress(m_transportConfiguration);
	}

	/**
	 * Dynamic formatters compile through a converter chosen by the message's MessageType; others
	 * compile the message themselves. A ClassCastException means the formatter cannot handle this
	 * message.
	 */
	private Object createBody(MessageFormatter formatter, A3Message message) throws GHException
	{
		try
		{
			if( formatter.isDynamic() )
			{
				return createDynamicBody( message );
			}
			else
			{
				return formatter.compile( message );
			}
		}
		catch( ClassCastException e )
		{
			throw new GHException(GHMessages.HttpTransport_unsupportedMessageFormatter);
		}
	}

	private Object createDynamicBody( A3Message message) throws GHException
	{
		// The converter is looked up for each call, so the MessageType in the header decides the
		// result.
		HttpMessageConverter converter = getMessageConverter(message);
		return converter.compileBody(message);
	}

	private HttpMessageConverter getMessageConverter(A3Message message)
	{
		HttpMessageConverterRegistry registry = HttpMessageConverterRegistry.getInstance();
		// A missing or empty MessageType is logged as severe and then treated as the text message
		// type.
		final MessageField typeField = message.getHeader().get("MessageType");
		String type = null;
		if (typeField != null) {
			type = String.valueOf(typeField.getValue());
		}
		if (type == null || "".equals(type)) {
			Logger.getLogger(HttpTransport.class.getName()).log(Level.SEVERE, GHMessages.HttpTransport_couldNotFindMessageType);
			type = "http.text.message.type";
		}
		return registry.get(type);
	}

	/*
	 * Adds a listener for HTTP traffic. Participating consumers are handed to
	 * addRequestMessageListener unless override is set; otherwise the traffic is
	 * watched through a PCAP or proxy based subscriber, according to the
	 * recording settings.
	 */

	private void addMessageListener( CallingContext context,
									 final TransportListener listener,
									 MonitorEventListener informationEventListener,
									 final Config configuration,
									 MessageFormatter formatter,
									 boolean override,
									 String monitorId )
		throws GHException
	{
		//first, read the passed in config
		HttpConsumer con = new HttpConsumer();
		// With override set, as addMonitor does, participating consumers are watched through a
		// subscriber too instead of being redirected to the transport's own server.
		con.restoreState( configuration );

		//participating consumers are served by this transport's own server
		if( !override && con.getConsumerType() == HttpConsumerTypes.Participate ) {
			addRequestMessageListener( context, listener, configuration, formatter );
			return;
		}

		// The destination host and port below come from the common settings, so a missing section
		// is an error.
		if( m_transportConfiguration.getCommonSettings() == null ) {
			throw new IllegalStateException(GHMessages.HttpTransport_clientSettingsCannotBeNull);
		}

		String resourceURL = con.getWatchProperties().getResourceUrl();
		String srcHost = IDNUtils.encodeHost(con.getWatchProperties().getClientName());
		String dstHost = IDNUtils.encodeHost(m_transportConfiguration.getCommonSettings().getHost());
		// The "filter" value must name a HostFilterType constant, ON by default; any other text
		// makes Enum.valueOf throw IllegalArgumentException.
		HostFilterType hostFiltering = Enum.valueOf(HostFilterType.class,
				configuration.getString("filter", HostFilterType.ON.name()));
		int port = m_transportConfiguration.getCommonSettingsPortOrDefault();

		// The capture device comes from a system property; empty text is passed when it is unset.
		String deviceName = System.getProperty("greenhat.net.defaultnetworkdevice");
		if (deviceName == null) {
			deviceName = "";
		}

		URLParts resourceUrlIncludingTransportRootResourcePath = m_transportConfiguration.getCommonSettings().getURLParts(resourceURL);

		final boolean filterPath;
		final PathFilter subpaths;

		// Only monitors reach here with a participating consumer, which keeps its own path
		// settings; watch consumers filter on path only when the expanded URL has one, and allow
		// subpaths.
		if(con.getConsumerType() == HttpConsumerTypes.Participate){
			filterPath = con.getParticipateProperties().isFilterPath();
			subpaths = con.getParticipateProperties().getSubpathAction();
		}else {
			filterPath = org.apache.commons.lang.StringUtils.isNotBlank(resourceUrlIncludingTransportRootResourcePath.getPath());
			subpaths = PathFilter.ALLOW_SUBPATHS;
		}

		HttpMessageListener httpMsgListener = new HttpMessageListener( listener, formatter,
				HttpUtils.buildFilters(filterPath,
						subpaths,
						dstHost,
						port,
						hostFiltering,
						resourceUrlIncludingTransportRootResourcePath,
						con.getParticipateProperties(),
						configuration));

		HttpMessageSubscriber subscriber;
		try {
			final HttpRecordingSettings recordingSettings = m_transportConfiguration.getRecordingSettings();
			// Passed to each subscriber as its timeout.
			final long timeout = 0;

			switch (recordingSettings.getRecordingMethod()) {
				case PCAP:
					subscriber = new PcapHttpMessageSubscriber(
							formatter,
							deviceName,
							timeout,
							srcHost,
							dstHost,
							port,
							httpMsgListener.getMessageFilter(),
							configuration);
					break;

				case PROXY:
					// A null context is allowed, in which case the proxy subscriber gets no
					// security token.
					ObjectCommunicatorImpl.SecurityToken securityToken = context != null ? context.getSecurityToken() : null;
					subscriber = new VIEProxyHttpMessageSubscriber(
							informationEventListener,
							formatter,
							timeout,
							srcHost,
							dstHost,
							port,
							httpMsgListener.getMessageFilter(),
							recordingSettings, monitorId, securityToken);
					break;

				default:
					throw new GHException(MessageFormat.format(GHMessages.HttpTransport_unsupportedRecordingMode, recordingSettings.getRecordingMethod()));
			}
		} catch( GHException e ) {
			throw e;
		} catch( Exception e ) {
			throw new GHException(GHMessages.HttpTransport_unableToListenToHttpTraffic, e);
		} catch ( NoClassDefFoundError e ) {
			throw new GHException(GHMessages.HttpTransport_JPCAPLibraryMissing);
		}
		// The listener is attached and recorded before subscribing starts, so the first captured
		// message is delivered; on failure both steps are undone.
		subscriber.addHttpMessageListener(httpMsgListener);
		//insert the new subscriber, so we can use the Handle to stop subscribing
		//later on..
		synchronized (m_subscribers) {
			m_subscribers.put(listener, subscriber);
			m_subscribeListeners.put(listener, httpMsgListener);
		}
		try {
			subscriber.startSubscribing();
		} catch (HttpSubscriberException e) {
			subscriber.removeHttpMessageListener(httpMsgListener);

			synchronized (m_subscribers) {
				m_subscribers.remove(listener);
				m_subscribeListeners.remove(listener);
			}

			throw new GHException( GHMessages.HttpTransport_errorStartingSubscriber, e );
		}
	}

	@Override
	public AuthenticationManager getAuthenticationManager() {
		// May be null until setAuthenticationManager runs; SSL setup passes it on as it is.
		return m_authenticationManager;
	}

	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.m_authenticationManager = authenticationManager;

	}

	@Override
	public void setExternalProxySource(ExternalProxySource externalProxySource) {
		// Stores a copy in the recording settings, so later changes to the caller's source are not
		// seen.
		m_transportConfiguration.getRecordingSettings().setExternalProxySource(ExternalProxySources.copyOf(externalProxySource));

	}

	//#region Monitorable implementation
	@Override
	public String getMonitorSourceType() {
		return MONITORABLE_SOURCE_TYPE;
	}

	/**
	 * Registers the id first so events can be dispatched, then subscribes with a wrapper that
	 * turns each TransportEvent into a monitor event; any failure removes the id again before
	 * rethrowing.
	 */
	@Override
	public void addMonitor( final String id, Config monitorConfig, MonitorEventListener l, DirectionType initialDirection, SecurityContext securityContext)
		throws EventMonitorException
	{
		m_mes.addMonitor(id, l);

		try {
			//the traffic will be presented to the MonitorEventListener
			//via the TransportListener's implementation.
			TransportListener tml = new TransportListener() {
				@Override
				public void onMessage(TransportEvent event) {
					// Each message is turned into a monitor event with its direction, description
					// and correlation id.
					m_mes.fireEvent(id, HTTPMonitorEvent.create(event.getMessage()));
				}

				@Override
				public void destroy() {
				}
			};

			MonitorEventListener informationEventListener = new MonitorEventListener() {
				@Override
				public void eventReceived(EventController control, String id, UnmaskedMonitorEvent event) {
					m_mes.fireEvent(id, event);
				}

				@Override
				public void information(String id, String details, int level, Throwable cause) {
					m_mes.information(id, details, level, cause);
				}
			};

			//register the TransportListener wrapper with the shared transport,
			//the MonitorEventListener
			ObjectCommunicatorImpl.SecurityToken securityToken = securityContext != null ? securityContext.getSecurityToken() : null;
			// Override is true so participating configs are watched too, and the monitor id is
			// passed through to the subscriber.
			addMessageListener(CallingContexts.of(null, null, securityToken), tml, informationEventListener, monitorConfig, new HttpTransportMessageFormatter(), true, id);
			m_monitorListeners.put( id, tml );
		}
		catch( GHException ex ) {
			m_mes.removeMonitor( id );
			throw new EventMonitorException( id, ex.getMessage(), ex.getCause() );
		} catch (Throwable ex) {
			m_mes.removeMonitor( id );
			throw new EventMonitorException( id, ex.getMessage(), ex );
		}
	}

	@Override
	public boolean removeMonitor(String monitorId)
	{
		// Only a known id is unregistered, so a second removal returns false.
		if (m_mes.removeMonitor(monitorId))
		{
			TransportListener tml = m_monitorListeners.remove( monitorId );

			try {
				// removeMessageListener does not use the context, so null is passed.
				removeMessageListener(null, tml);
				return true;
			} catch (GHException ex) {
				logger.log(Level.SEVERE, null, ex);
				return false;
			}
		}

		return false;
	}
	//#endregion

	@Override
	public Supervisor getSupervisor() {
		// This transport is its own supervisor for pass-through.
		return this;
	}

	@Override
	public void passThrough(final CallingContext context, final A3Message message, final MessageFormatter formatter,
			PassThroughProperties passThroughProperties) throws GHException {
		// A request carrying the no-proxy marker was forwarded by a stub, so passing it through
		// again would loop.
		if (isInStubLoop(message.getHeader())) {
			throw new GHException(GHMessages.HttpTransport_stubPassedThroughToItself);
		}

		// No properties means nothing to do, and the request is left unanswered.
		if (passThroughProperties == null){
			return;
		}

		BehaviourProperties properties = passThroughProperties.getBehaviourProperties();
		switch(properties.getBehaviour()) {

		case DISCARD:
		{
			// take no action here, that is still sire to cause the request that this is called for to timeout at the
			// upstream caller.
			break;
		}

		// DELAY forwards the request to the live system and relays its response. The handled flag
		// is claimed first so a stub reply cannot also be written; the relayed reply then uses
		// forceSend.
		case DELAY:
		{
			if (messageAlreadyHandled(message)) {
				return;
			}

			// Changes the incoming request's own header: it may drop URL and it adds the no-proxy
			// marker.
			factorHeaderForPassThrough(message.getHeader());
			sendRequest(context, message, formatter, new TransportListener() {

				@Override
				public void onMessage(TransportEvent event) {
					try {
						// The live response's "HTTP/" version prefix is removed so sendReply can
						// compare versions numerically.
						factorVersionForPassThrough(event.getMessage().getHeader());
						sendReply(context, event.getMessage(), message, new HttpTransportMessageFormatter(), true, true);
					} catch (GHException e) {
						// A listener callback cannot throw checked exceptions, so a failed relay
						// is rethrown unchecked.
						throw new RuntimeException(e);
					}
				}

				@Override
				public void destroy() {
				}
			}, new HttpTransportMessageFormatter(), true);
			break;
		}

		case SIMULATE_ERROR:
		{
			// The simulated reply is built on the request's header; StatusCode and ReasonPhrase
			// are added to it, and the body is an empty text field.
			A3Message replyMessage = new A3Message(message.getHeader(), null);
			replyMessage.getHeader().add("StatusCode", String.valueOf(((HTTPSimulateErrorProperties)properties).getErrorCode()));
			String statusText = ((HTTPSimulateErrorProperties)properties).getStatusText();
			// An empty status text becomes a single space so the status line keeps its
			// reason-phrase part.
			replyMessage.getHeader().add("ReasonPhrase",
					org.apache.commons.lang.StringUtils.isEmpty(statusText)  ? " " : statusText);   // HTTP status code and reason phrase cannot be empty

			factorVersionForPassThrough(replyMessage.getHeader());
			Message body = new DefaultMessage();
			body.add("text", "");
			replyMessage.setBody(body);

			// Sent without forcing, so it fails if a reply for this request was already written.
			sendReply(context, replyMessage, message, new HttpTransportMessageFormatter());
			break;
		}

		default:
			throw new GHException("Unhandled pass-through case: " + properties.getBehaviour());

		}
	}


	private void factorHeaderForPassThrough(final Message header) {
		// The URL field is removed when the path and query derived through the configuration
		// differ from it.
		String part = String.valueOf(header.get(HEADER_URL).getValue());
		String url = m_transportConfiguration.getCommonSettings().getURLParts(part).getPathQuery();
		if (!url.equals(part)) {
			header.remove(HEADER_URL);
		}

		((Message)((Message)header.getChild("httpDetails").getValue()).
				getChild("httpHeaders").getValue()).add(NO_PROXY_HEADER_VAR, "");
	}

	/**
	 * True only when both httpDetails and httpHeaders are message fields and httpHeaders holds the
	 * marker; any missing level gives false.
	 */
	private boolean isInStubLoop(final Message header) {
		if (header != null) {
			MessageField mf = header.getChild("httpDetails");
			if (mf != null && mf.getValue() instanceof Message) {
				mf = ((Message)mf.getValue()).getChild("httpHeaders");
				if (mf != null && mf.getValue() instanceof Message) {
					if (((Message)mf.getValue()).getChild(NO_PROXY_HEADER_VAR) != null) {
						return true;
					}
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * At the moment, just strip off the HTTP version string prefix.
	 */
	private void factorVersionForPassThrough(final Message header) {
		// Example: "HTTP/1.1" becomes "1.1"; a version without the prefix is left as it is.
		final String version = header.getChildString(HTTP_VERSION_PATH);
		if (version != null) {
			((Message)header.getChild("httpDetails").getValue()).
					getChild("Version").setValue( version.replace(VERSION_PREFIX, ""));
		}
	}

	/**
	 * Matches by substring, so "HTTP/1.0" gives HTTP 1.0; null or anything else gives HTTP 1.1.
	 */
	private ApacheHttpClient.HttpProtocolVersion versionForString(String version) {
		if (version != null) {
			if (version.contains("0.9")) {
				return ApacheHttpClient.HttpProtocolVersion.Http_0_9;
			} else if (version.contains("1.0")) {
				return ApacheHttpClient.HttpProtocolVersion.Http_1_0;
			}
		}
		return ApacheHttpClient.HttpProtocolVersion.Http_1_1;
	}

	@Override
	public Transport.PassThroughConfiguration supportsPassThrough() {
		// Pass-through is offered whatever the configuration holds.
		return Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED;
	}

	/**
	 * Claims the request atomically: without a flag it returns false every time; with one, the
	 * first call flips false to true and returns false, and every later call returns true.
	 */
	private static boolean messageAlreadyHandled(final A3Message requestMessage) {
		final AtomicBoolean handled = (AtomicBoolean)requestMessage.getProperty("handled");
		if (handled == null) {
			return false;
		}

		return !handled.compareAndSet(false, true);
	}

	/**
	 * Sends one publish and discards the response; the formatter and message arguments are not
	 * stored.
	 */
	private class PublishThread extends Thread {
		private final HttpHeaders m_headers;
		private final Object m_httpBody;
		private final CallingContext m_ctx;

		public PublishThread( CallingContext ctx, HttpHeaders headers, Object httpBody, MessageFormatter formatter, A3Message message )	{
			super( "HTTP Publish thread" );
			m_ctx = ctx;
			m_headers = headers;
			m_httpBody = httpBody;
		}

		@Override
		public void run() {
			CloseableHttpResponse httpResponse = null;
			try {
				// Send the request, with the resource provided, through the HC client
				httpResponse = getHttpClient().execute(
						m_headers.getMethod(),
						m_transportConfiguration.createResourceURL(m_headers.getResource()),
						versionForString(m_headers.getVersion()),
						m_headers.getHeaders(),
						m_httpBody, m_headers.isFollowRedirects(), m_ctx.getLog());

				//drain the connection (ensure it is consumed so it can  be reused.
				EntityUtils.consumeQuietly(httpResponse.getEntity());
			} catch ( Exception e) {
				// Publish failures are only logged; publish has already returned true to the
				// caller.
				logger.log(Level.WARNING, "HTTP publish failed", e);
				// Errors end the thread after logging; the finally block still closes any
				// response.
				return;
			} finally{
				if(httpResponse!=null){
					try {
						httpResponse.close() ;
					} catch (IOException e) {
						//ignore
					}
				}
			}
		}
	}

	/**
	 * Sends one request and turns the response into an A3Message delivered to the listener;
	 * failures arrive as level-2 error events instead.
	 */
	private class SendRequestThread extends Thread {
		private final HttpHeaders m_headers;
		private final Object m_httpBody;
		private final MessageFormatter m_replyFormatter;
		private final TransportListener m_listener;
		private final CallingContext m_ctx;
		private final A3Message requestMsg;

		public SendRequestThread(CallingContext ctx, HttpHeaders headers, Object httpBody, MessageFormatter requestFormatter, A3Message message, MessageFormatter replyFormatter, final TransportListener listener) {
			super( "Send Request thread" );
			m_ctx = ctx;
			m_headers = headers;
			m_httpBody = httpBody;
			m_replyFormatter = replyFormatter;
			m_listener = listener;
			requestMsg = message;

			// Runs in the constructor so the rewritten Host is already in place when sendRequest
			// reports the endpoint details.
			updateHeaders(headers);
		}

		/**
		 * updates headers map passed through as a parameter in the constructor
		 *
		 * If the headers contain a Host header then its value is replaced with the override host and port,
		 * when both are specified
		 */
		private void updateHeaders(HttpHeaders headers) {
			// Only rewrites an existing Host header, and only when the listener supplies both an
			// override host and port.
			String httpHostKey = "Host";
			if (getOverrideHost() != null && getOverridePort() != null) {
				String overrideHostvalue = new StringBuilder(getOverrideHost())
						.append(":")
						.append(getOverridePort()).toString();

				if (headers.getHeaders().get(httpHostKey)  != null) {

					headers.getHeaders().put(httpHostKey, overrideHostvalue);
				}
			}
		}

		@Override
		public void run() {
			// Send the request, with the resource provided, through the HC client
			try (CloseableHttpResponse httpResponse = getHttpClient().execute(
						m_headers.getMethod(),
						getURL(),
						versionForString(m_headers.getVersion()),
						getHeaders(),
						m_httpBody, m_headers.isFollowRedirects(), m_ctx.getLog())) {

				// The time is taken before the body is read, so it marks when the response headers
				// arrived.
				long receivedTime = System.currentTimeMillis();

				// An Authorization header added during the send is copied back into the request
				// message so the recording shows it.
				if (requestMsg != null) {
					String auth = getHeaders().get("Authorization");
					if (auth != null) {
						MessageField messageHttpDetails = requestMsg.getHeader().getChild("httpDetails");
						MessageField httpHeaders = messageHttpDetails.getMessageValue().getChild("httpHeaders");
						if (httpHeaders.getMessageValue().getChild("Authorization") == null) {
							httpHeaders.getMessageValue().add(new MessageField("Authorization", auth));
						} else {
							httpHeaders.getMessageValue().getChild("Authorization").setValue(auth);
						}
					}
				}

				byte [] responseBody;
				HttpEntity entity = httpResponse.getEntity();
				if(entity!=null) {
					// The whole body is read into memory; no entity gives an empty array.
					responseBody = EntityUtils.toByteArray(entity);
				} else {
					responseBody = new byte[0];
				}


				HeaderGroup header = new HeaderGroup();
				header.setHeaders(httpResponse.getHeaders());

				// The status code, reason, version and headers from the response are combined with
				// the body by the reply formatter.
				A3Message a3Message= HttpUtils.decompileReply(Integer.toString(httpResponse.getCode()),
						httpResponse.getReasonPhrase(), httpResponse.getVersion().toString(), header, responseBody, m_replyFormatter);

				// The receive time is added as a DATETIME field, which monitor events can read
				// back.
				a3Message.getHeader().add(new MessageField("rcvdTimestamp",
						GHDate.createDateTime(receivedTime), NativeTypes.DATETIME.getType()));


				TransportEvent tme = new TransportEvent(this, a3Message, "httpTransport");
				m_listener.onMessage(tme);

			} catch (UnknownHostException ex) {
				// Unknown hosts get a dedicated message; every other failure reports the exception
				// text.
				generateErrorMessage(MessageFormat.format(GHMessages.HttpTransport_unknownHost, ex.getMessage()));
			}catch(Exception ex){
				ex.printStackTrace();
				generateErrorMessage(ex.toString());
			}
		}

		private Map<String, String> getHeaders() {
			// Returns the live header map; when both overrides are set it puts the override host
			// and port into Host, adding it if absent.
			Map<String, String> headers = m_headers.getHeaders();
			if (getOverrideHost() != null && getOverridePort() != null) {
				StringBuilder newHost = new StringBuilder(getOverrideHost()).append(":")
						.append(getOverridePort());
				headers.put("Host", newHost.toString());
			}
			return headers;
		}

		/**
		 * With both overrides set, the configured host text and port text are replaced in the
		 * resource URL with the override values.
		 */
		private String getURL() {
			String url = m_transportConfiguration.createResourceURL(m_headers.getResource());

			String transportConfigHost = m_transportConfiguration.getCommonSettings().getHost();
			String transportConfigPort = m_transportConfiguration.getCommonSettings().getPort();


			if(getOverrideHost()!=null && getOverridePort() !=null)
			{

				if (!org.apache.commons.lang.StringUtils.isBlank(transportConfigHost)) {
					url = url.replace(transportConfigHost, getOverrideHost());
				}

				if (!org.apache.commons.lang.StringUtils.isBlank(transportConfigPort)) {
					url = url.replace(transportConfigPort, getOverridePort());
				}
			}
			return url;
		}

		public String getOverrideHost() {
			// Overrides only come from a PublishAction listener; any other listener gives null.
			if(m_listener instanceof PublishAction)
				return ((PublishAction)m_listener).getOverrideHost();
			else return null;
		}

		public String getOverridePort() {
			if(m_listener instanceof PublishAction)
				return ((PublishAction)m_listener).getOverridePort();
			else return null;
		}

		private void generateErrorMessage( String message ) {
			// The event carries text instead of a message; level 2 matches the reset event level.
			TransportEvent tme = new TransportEvent( this, message, 2, "httpTransport" );
			m_listener.onMessage( tme );
		}
	}

	//Message that is sent to the monitorable mechanism.
	public static class HTTPMonitorEvent {
		/**
		 * The exchangeid property links a request with its reply for the monitor.
		 */
		private static String getCorrelationValue( A3Message message ) {
			return ( String ) message.getProperty( "exchangeid" );
		}


		/**
		 * A header with a Method field is a request; any other header is a reply, and a null
		 * header is unknown.
		 */
		private static DirectionType getDirectionType(Message header) {
			if (header == null) {
				return DirectionType.UNKNOWN;
			} else {
				final MessageField mf = header.getChild("Method");
				final DirectionType type;
				if (mf != null) {
					type = DirectionType.REQUEST;
				} else {
					type = DirectionType.REPLY;
				}
				return type;
			}

		}

		/**
		 * Requests are described as method and URL, replies as status and reason. Examples: "GET
		 * /orders", "404 - Not Found"; a reply without StatusCode gives " - OK".
		 */
		private static String getDescription(Message header) {
			String description = null;

			MessageField field = header.getChild("Method");
			if (field != null) {
				description = String.valueOf(field.getValue()); //e.g. GET
				field = header.getChild("URL");
				if (field != null) {
					description += (" " + String.valueOf(field.getValue()));
				}
			} else {
				field = header.getChild("StatusCode");
				if (field != null) {
					description = String.valueOf(field.getValue());
				} else {
					description = "";
				}
				field = header.getChild("ReasonPhrase");
				if (field != null) {
					description += (" - " + String.valueOf(field.getValue()));
				}
			}

			return description;
		}

		public static DefaultUnmaskedMonitorEvent create( A3Message msg ) {
			// The event carries the message itself, the receive timestamp read from it, the
			// exchange id and the direction.
			return new DefaultUnmaskedMonitorEvent(msg, getDescription(msg.getHeader()), DefaultUnmaskedMonitorEvent.getRecvTimestamp(msg), getCorrelationValue(msg), getDirectionType(msg.getHeader()) );
		}
	}

}
