/*
 * Callback contract for receiving Envoy tap responses and capture exceptions, plus access to the
 * capture config.
 */
package com.talnoro.http.envoy;

import com.talnoro.http.envoy.model.EnvoyTapResponse;
import com.talnoro.packetcapture.TCPPacketExceptionListener;

interface EnvoyMessageListener extends TCPPacketExceptionListener {

    void responseReceived(EnvoyTapResponse envoyTapResponse);

    EnvoyProxyCaptureConfig getConfig();
}
