// Stand-in for the host product's base class of a transport's header view.
package com.talnoro.a3.model.header;

import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;

/**
 * A header of one type, held either as a message (producer side) or as a Config (consumer side);
 * the subclass reads and writes its properties.
 */
public abstract class HeaderInterface {

	private final HeaderType type;
	private final Message producerHeader;
	private final Config consumerHeader;

	protected HeaderInterface(HeaderType type, Message producerHeader, Config consumerHeader) {
		this.type = type;
		this.producerHeader = producerHeader;
		this.consumerHeader = consumerHeader;
	}

	public HeaderType getType() {
		return type;
	}

	public Message getProducerHeader() {
		return producerHeader;
	}

	public Config getConsumerHeader() {
		return consumerHeader;
	}

	/** Fills an empty header with its default structure. */
	public abstract void buildStructure();

	public abstract Object getProperty(String key);

	public abstract <T> T getProperty(String key, T defaultValue);

	public abstract void setProperty(String key, Object value);
}
