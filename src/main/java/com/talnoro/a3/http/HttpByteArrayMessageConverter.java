package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.utils.throwable.GHException;

/* default */ class HttpByteArrayMessageConverter implements HttpMessageConverter {
	
	@Override
	public Object compileBody(A3Message message) throws HttpMessageConversionException {
		try {
			return RawByteArrayMessageFormatter.getBytesFromMessageBody(message.getBody());
		} catch (GHException ex) {
			throw new HttpMessageConversionException("Failed to compile message", ex); //$NON-NLS-1$
		}
	}

	@Override
	public Message decompileBody(HttpBodyDecodeHelper decodeHelper) {
		return RawByteArrayMessageFormatter.createMessageFromBytes(decodeHelper.getBody());
	}

}
