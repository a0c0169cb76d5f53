package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.utils.throwable.GHException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpTextMessageConverter implements HttpMessageConverter {
	
	@Override
	public Object compileBody(A3Message message) throws HttpMessageConversionException {
		try {
			return TextMessageFormatter.getTextFromMessageBody(message.getBody());
		} catch (GHException ghe) {
			throw new HttpMessageConversionException("Failed to compile message", ghe); //$NON-NLS-1$
		}
	}

	@Override
	public Message decompileBody(HttpBodyDecodeHelper decodeHelper) {
		byte[] body = decodeHelper.getBody();
		String encoding =  decodeHelper.getEncoding();
		String strBody;
		try {
			// The body is decoded with the helper's encoding. If that name is unsupported, the
			// platform default charset is used instead and only a warning with the exception
			// message is logged.
			strBody = new String(body, encoding);
		} catch (Exception e) {
			strBody = new String(body);
			Logger.getLogger(HttpTransport.class.getName()).log(Level.WARNING, e.getMessage());
		}
		return TextMessageFormatter.createMessageFromText(strBody);
	}

}
