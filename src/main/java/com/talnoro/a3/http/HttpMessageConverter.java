package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;

/* default */ interface HttpMessageConverter {

	Object compileBody(A3Message message) throws HttpMessageConversionException;
	
	public Message decompileBody(HttpBodyDecodeHelper decodeHelper) throws HttpMessageConversionException;

}
