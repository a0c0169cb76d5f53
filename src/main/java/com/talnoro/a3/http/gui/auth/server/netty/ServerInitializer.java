package com.talnoro.a3.http.gui.auth.server.netty;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

/**
 * Pipeline of the local OAuth redirect server: HTTP codec, aggregation into a FullHttpRequest,
 * then the ServerHandler that takes the authorization code.
 */
class ServerInitializer extends ChannelInitializer<SocketChannel> {
	private final ObservableToken observableToken;

	ServerInitializer(ObservableToken observableToken) {
		this.observableToken = observableToken;
	}

	@Override
	protected void initChannel(SocketChannel ch) {
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast(new HttpServerCodec());
		pipeline.addLast(new HttpObjectAggregator(65536));
		pipeline.addLast(new ServerHandler(observableToken));
	}
}
