/*
 * Turns captured TCP packets into the HttpMessageSubscriber flow. The constructor builds a
 * TCPPacketHandler from the same addresses, port and timeout and registers this subscriber as its
 * listener. doStart starts listening and then processing, wrapping a SubscriberException as an
 * HttpSubscriberException. doStop removes the listener before stopping both.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.http.message.filter.AbstractFilter;
import com.talnoro.config.Config;
import com.talnoro.packetcapture.TCPPacketHandler;
import com.talnoro.utils.throwable.SubscriberException;

class PcapHttpMessageSubscriber extends HttpMessageSubscriber {
	private TCPPacketHandler m_packetHandler = null;
	
	PcapHttpMessageSubscriber(MessageFormatter messageFormatter, String deviceName, long timeout, String sourceIp, String destinationIp, int destinationPort, AbstractFilter filter, Config configuration) {
		super(messageFormatter, timeout, sourceIp, destinationIp, destinationPort, filter);
		
		m_packetHandler = new TCPPacketHandler(deviceName, sourceIp, destinationIp, destinationPort, timeout, configuration);
		m_packetHandler.addHandlerListener(this);
	}
	
	@Override
	protected void doStart() throws HttpSubscriberException {
		try {
			m_packetHandler.startListening();
			m_packetHandler.startProcessing();

		} catch (SubscriberException e) {
			throw new HttpSubscriberException("There was an error starting HTTP packet capture", e);//$NON-NLS-1$
		}
	}

	@Override
	protected void doStop() {
		m_packetHandler.removeHandlerListener(this);
		m_packetHandler.stopListening();
		m_packetHandler.stopProcessing();
	}

}
