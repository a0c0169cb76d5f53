/*
 * Handles each full HTTP request on the OAuth callback server. A request whose path equals the
 * redirect URL's path is sent to callBack, which exchanges the "code" query parameter for tokens
 * at the token endpoint. It then stores the refresh token in the shared OAuthSettings and notifies
 * the ObservableToken. Any other path gets error text. Every reply is 200 OK text/html with an
 * explicit content length, and the channel is not closed.
 */
package com.talnoro.a3.http.gui.auth.server.netty;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.a3.http.utils.OAuthSettings;
import com.talnoro.http.nls.GHMessages;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.CharsetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class ServerHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

	private static final Logger log = Logger.getLogger(ServerHandler.class.getName());
	ObservableToken observable;
	/**
	 * Same OAuthSettings object the ObservableToken holds, so the refresh token set here is what
	 * its observer reads.
	 */
	private final OAuthSettings bean;

	public ServerHandler(ObservableToken observable) {
		this.observable = observable;
		this.bean = observable.getBean();
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest msg) throws Exception {

		// path() drops the query, so "/cb?code=abc&state=x" gives "/cb".
		QueryStringDecoder qd = new QueryStringDecoder(msg.uri());
		String uriPath = qd.path();
		log.log(Level.FINE, uriPath);
		// The code arrives on the path of the redirect URI entered (the server binds to its port).
		String pathValue = URI.create(bean.getRedirectURL()).getPath();
		if (uriPath.equals(pathValue)) {
			callBack(ctx, msg);
			return;
		}
		ByteBuf content = Unpooled.copiedBuffer(GHMessages.ServerHandler_error_text1, CharsetUtil.UTF_8);

		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, content);

		response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html");
		response.headers().set(HttpHeaderNames.CONTENT_LENGTH, content.readableBytes());
		ctx.write(response);
		ctx.flush();
	}

	private void callBack(ChannelHandlerContext ctx, FullHttpRequest msg) throws Exception {

		log.log(Level.FINE, "callBack is Executing .");
		QueryStringDecoder qd = new QueryStringDecoder(msg.uri());
		log.log(Level.FINE, qd.parameters().keySet().toString());
		// A callback without a code, for example an authorization error redirect, gets the failure
		// page and no token request is sent.
		if (!qd.parameters().containsKey("code")) {
			log.log(Level.WARNING, "Authorization callback without code: " + qd.parameters());
			ByteBuf content = Unpooled.copiedBuffer(GHMessages.ServerHandler_response_text2, CharsetUtil.UTF_8);
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, content);
			response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html");
			response.headers().set(HttpHeaderNames.CONTENT_LENGTH, content.readableBytes());
			ctx.write(response);
			ctx.flush();
			return;
		}
		// If "code" repeats, only the first value is used.
		String code = qd.parameters().get("code").get(0);
		String reqBody = "";
		// Example body for code "a b":
		// "code=a+b&redirect_uri=...&client_id=...&client_secret=...&grant_type=authorization_code",
		// each value form-encoded.
		reqBody += ("code=" + formValue(code) + "&");
		reqBody += ("redirect_uri=" + formValue(bean.getRedirectURL()) + "&");
		reqBody += ("client_id=" + formValue(bean.getClientId()) + "&");
		reqBody += ("client_secret=" + formValue(bean.getClientSecret()) + "&");
		reqBody += ("grant_type=" + "authorization_code");

		HttpPost post = new HttpPost(this.bean.getTokenEndpoint());
		post.addHeader("Content-Type", "application/x-www-form-urlencoded");
		String result;
		JsonNode refesh_token;

		post.setEntity(new StringEntity(reqBody));

		// The client and response are both closed when the block ends, even if reading or parsing
		// throws.
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute(post)) {

			result = EntityUtils.toString(response.getEntity());
			final ObjectMapper mapper = new ObjectMapper(); // Json Mapper

			// A token response that is not JSON throws here and out of channelRead0, so no page is
			// written.
			final JsonNode actualObj = mapper.readTree(result);
			refesh_token = actualObj.get("refresh_token");
			// Only refresh_token is read; any other fields in the token response are not stored.
			if (refesh_token != null) {
				 
				log.log(Level.FINE, "Get Refresh Token and Update Observer ..");
				// UPDATE observer with token
				bean.setRefreshToken(refesh_token.asText());
				// Notified after the token is set, so the observer sees the new value.
				this.observable.update();

			}
		}
		// Success page only when a refresh token arrived; otherwise the same page as a missing
		// code.
		String responseText = (refesh_token == null) ? GHMessages.ServerHandler_response_text2
				: GHMessages.ServerHandler_response_text1;
		ByteBuf content = Unpooled.copiedBuffer(responseText, CharsetUtil.UTF_8);

		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, content);

		response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html");
		response.headers().set(HttpHeaderNames.CONTENT_LENGTH, content.readableBytes());
		ctx.write(response);
		ctx.flush();
	}

	// form-encodes a value for the token request body
	private static String formValue(Object value) throws UnsupportedEncodingException {
		// A null value becomes the text "null" through String.valueOf before encoding.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
