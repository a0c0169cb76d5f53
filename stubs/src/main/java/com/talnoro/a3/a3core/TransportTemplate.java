// Stand-in for the host product's transport template extension type.
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.Config;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.ssl.HandshakeFailedListener;
import com.talnoro.utils.throwable.GHException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A kind of transport: its names and texts, the transports it creates, and the parts of it the
 * host reaches through the hooks below (each null when the kind has none). The host registers
 * each template it loads and finds it again by resource type.
 */
public abstract class TransportTemplate {

	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.a3core.TransportTemplate";

	private static final Map<String, TransportTemplate> BY_TYPE = new ConcurrentHashMap<>();

	/** A setting of the transport as the host describes it: key, label and tool tip. */
	public static final class PropertyDescription {
		private final String key;
		private final String label;
		private final String toolTip;

		public PropertyDescription(String key, String label, String toolTip) {
			this.key = key;
			this.label = label;
			this.toolTip = toolTip;
		}

		public String getKey() {
			return key;
		}

		public String getLabel() {
			return label;
		}

		public String getToolTip() {
			return toolTip;
		}
	}

	/** Maps the header of a publish action into the config of a monitor of the same endpoint. */
	public interface TransportMapperUtils {
		void mapPubToMonitor(Message publishHeader, Config monitorConfig);
	}

	public static void register(TransportTemplate template) {
		BY_TYPE.put(template.getType(), template);
	}

	/** The registered template of a resource type, or null. */
	public static TransportTemplate forType(String type) {
		return type == null ? null : BY_TYPE.get(type);
	}

	/** The template's name, as transport editors and monitors refer to it. */
	public abstract String getName();

	/** The resource type of the transports' resources. */
	public abstract String getType();

	public abstract String getDescription();

	/** The name of the logical item and the text of its "new" action. */
	public abstract String getLogicalName();

	public abstract String getLogicalNewText();

	/** The name of the physical item and the text of its "new" action. */
	public abstract String getPhysicalName();

	public abstract String getPhysicalNewText();

	/** The text of the action that edits a transport's settings. */
	public abstract String getConfigureText();

	public List<PropertyDescription> getPropertyDescriptions() {
		return Collections.emptyList();
	}

	/** A transport restored from config. */
	public abstract Transport createTransport(Config config) throws GHException;

	public A3ConfigMigrator getConfigMigrator() {
		return null;
	}

	public PassThroughFactory getPassThroughFactory() {
		return null;
	}

	public HeaderInterface createHeaderInterface(HeaderType type, Message producerHeader, Config consumerHeader) {
		return null;
	}

	public TransportMapperUtils getTransportMapperUtils() {
		return null;
	}

	/** What the transports add to proxy routing rules that send traffic to their stubs. */
	public ProxyRoutingRuleTransportContributor getProxyRoutingRuleContributor() {
		return null;
	}

	/** What makes message headers recorded on this kind of transport fit to reuse. */
	public AbstractMessageHeaderReuseTransformer getMessageHeaderReuseTransformer() {
		return null;
	}

	/** What the host tells when an SSL handshake of one of the transport's connections fails. */
	public HandshakeFailedListener getHandshakeFailedListener(Transport transport) {
		return null;
	}
}
