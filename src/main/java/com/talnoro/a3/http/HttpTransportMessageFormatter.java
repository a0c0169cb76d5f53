/*
 * The HTTP transport's own message formatter. It is dynamic: the transport compiles a body with
 * the converter of the message type named in the header's "MessageType" field, and a received
 * body is decompiled with the converter of the type its Content-Type maps to.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;

import java.nio.charset.StandardCharsets;

import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;

public class HttpTransportMessageFormatter implements MessageFormatter {

	public static final String ID = "com.talnoro.a3.http.httpMessageFormatter"; //$NON-NLS-1$

	private static final String TEXT_TYPE = "http.text.message.type"; //$NON-NLS-1$
	private static final String MESSAGE_TYPE = "MessageType"; //$NON-NLS-1$

	@Override
	public String getID() {
		return ID;
	}

	public String getDescription() {
		return GHMessages.HttpTransportMessageFormatter_httpMessage;
	}

	/** A compiled body is a String or a byte[], as its message type's converter makes it. */
	@Override
	public String getCompiledType() {
		return Object.class.getName();
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public Object compile(A3Message message) throws GHException {
		MessageField typeField = message.getHeader() == null ? null : message.getHeader().get(MESSAGE_TYPE);
		String type = typeField == null || typeField.getValue() == null ? null : String.valueOf(typeField.getValue());
		return converter(type).compileBody(message);
	}

	/** Decompiles a compiled body: a byte[] as bytes, anything else as text. */
	@Override
	public A3Message decompile(Object compiled) throws GHException {
		HeaderGroup headers = new HeaderGroup();
		byte[] body;
		if (compiled instanceof byte[]) {
			body = (byte[]) compiled;
			headers.addHeader(new BasicHeader("Content-Type", "application/octet-stream")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			body = String.valueOf(compiled).getBytes(StandardCharsets.UTF_8);
			headers.addHeader(new BasicHeader("Content-Type", "text/plain; charset=UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		PairValue<String, Message> decompiled = decompile(headers, body, DirectionType.UNKNOWN);
		Message header = new DefaultMessage();
		header.add(new MessageField(MESSAGE_TYPE, decompiled.getFirst()));
		return new A3Message(header, decompiled.getSecond());
	}

	/**
	 * Answers the message type id that the Content-Type maps to (text when there is none) and
	 * the body decompiled by that type's converter.
	 */
	public PairValue<String, Message> decompile(HeaderGroup headers, byte[] body, DirectionType direction) throws GHException {
		try {
			HttpBodyDecodeHelper helper = HttpDecompiler.newHelper(headers, body, true, direction);
			String type = ContentTypeMapper.INSTANCE.getIdFromContentType(HttpUtils.getContentType(headers));
			if (type == null) {
				type = TEXT_TYPE;
			}
			return PairValue.of(type, converter(type).decompileBody(helper));
		} catch (GHException e) {
			throw e;
		} catch (Exception e) {
			throw new GHException(e.getMessage(), e);
		}
	}

	/** The converter of type; a type without a converter of its own is handled as text. */
	private static HttpMessageConverter converter(String type) {
		HttpMessageConverter converter = type == null ? null : HttpMessageConverterRegistry.getInstance().get(type);
		return converter != null ? converter : HttpMessageConverterRegistry.getInstance().get(TEXT_TYPE);
	}
}
