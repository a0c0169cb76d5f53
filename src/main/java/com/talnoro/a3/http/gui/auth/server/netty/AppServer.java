/*
 * Runs a local Netty HTTP server on the port of the OAuth redirect URL so the authorization
 * callback can be received. run binds the server and blocks until the channel closes, and stop,
 * called from another thread, closes that channel. Status text goes to observers through
 * ObservableState. The token observer given to the constructor sits on the ObservableToken handed
 * to ServerInitializer.
 */
package com.talnoro.a3.http.gui.auth.server.netty;

import com.talnoro.a3.http.utils.OAuthSettings;
import com.talnoro.http.nls.GHMessages;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.net.URIBuilder;

public class AppServer {
	private static final Logger log = Logger.getLogger(AppServer.class.getName());
	/**
	 * Null until run has bound the port; stop and isActive check it before use.
	 */
	private ChannelFuture httpChannel;

	private final ObservableToken observableToken;
	private final ObservableState observableState;

	public AppServer(Observer observer, OAuthSettings bean) {
		log.log(Level.FINE, "add Observer to ObservableToken");
		this.observableToken = new ObservableToken(observer, bean);
		this.observableState = new ObservableState();
	}

	private int getPort(String redirectURL) throws URISyntaxException {
		URIBuilder buildURI = new URIBuilder(redirectURL);
		int port = buildURI.getPort();
		if (port == -1) {
			// No port in the redirect URL: the browser comes back on the scheme's default port.
			port = "https".equalsIgnoreCase(buildURI.getScheme()) ? 443 : 80;
		}
		return port;
	}

	/**
	 * Blocks the calling thread for the server's whole life, so it is run inside ServerJob.
	 */
	public void run() {
		// Configure the bootstrap.
		final EventLoopGroup bossGroup = new NioEventLoopGroup();
		final EventLoopGroup workerGroup = new NioEventLoopGroup();

		updateServerState(GHMessages.GenrateTokenPanel_serverJob_start);
		try {
			int httpPort = 8080;
			// A malformed redirect URL throws URISyntaxException here and ends up in the catch
			// below, before any bind.
			httpPort = getPort(getBean().getRedirectURL());
			log.log(Level.FINE, new StringBuilder("staring Server ....... ").append(httpPort).toString());
			ServerBootstrap httpBootstrap = new ServerBootstrap();
			httpBootstrap.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
					.childHandler(new ServerInitializer(this.observableToken)).option(ChannelOption.SO_BACKLOG, 128)
					.childOption(ChannelOption.SO_KEEPALIVE, true);

			// Start the server.
			httpChannel = httpBootstrap.bind(httpPort).sync();

			// Wait until the server socket is closed.
			httpChannel.channel().closeFuture().sync();
		} catch (final Exception e) {
			// Failures such as a port already in use reach observers as a formatted state message,
			// so they are shown to the user as well as logged.
			updateServerState(MessageFormat.format(GHMessages.GenrateTokenPanel_serverJob_error, e.getMessage()));
			AppServer.log.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			// Shut down all event loops to terminate all threads.
			workerGroup.shutdownGracefully();
			bossGroup.shutdownGracefully();

		}
	}

	/**
	 * Closing the channel releases run's wait on closeFuture, so run then shuts down its loops;
	 * the method does nothing if the server never bound or is already closed.
	 */
	public void stop() {
		if ((this.httpChannel != null) && this.httpChannel.channel().isOpen()) {
			try {
				AppServer.log.log(Level.FINE, "Server is closing ");
				// stop server
				this.httpChannel.channel().close().sync();
				this.httpChannel.channel().closeFuture();
				AppServer.log.log(Level.FINE, "Server is closed ");
			} catch (final InterruptedException e) {
				AppServer.log.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * True only between a successful bind and the channel closing.
	 */
	public boolean isActive() {
		if (this.httpChannel != null && this.httpChannel.channel().isOpen()) {
			return true;
		}
		return false;
	}

	public OAuthSettings getBean() {
		return this.observableToken.getBean();
	}

	public void addServerStateObserver(Observer observer) {
		this.observableState.addObserver(observer);
	}

	public void updateServerState(String message) {
		this.observableState.update(message);
	}
}
