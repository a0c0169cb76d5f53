/*
 * An eagerly built singleton that maps HTTP message type ids to their body converters.
 */
package com.talnoro.a3.http;

import java.util.HashMap;
import java.util.Map;

/* default */ class HttpMessageConverterRegistry {

	private static HttpMessageConverterRegistry s_instance = new HttpMessageConverterRegistry();
	
	private final Map<String, HttpMessageConverter> m_converters;
	
	private HttpMessageConverterRegistry() {
		super();
		
		m_converters = new HashMap<String, HttpMessageConverter>();

		// This key must match the ID of HttpTextMessageType; get returns null for any id not
		// registered here.
		m_converters.put("http.text.message.type", new HttpTextMessageConverter()); //$NON-NLS-1$
		m_converters.put(HttpByteArrayMessageType.ID, new HttpByteArrayMessageConverter());
	}
	
	static HttpMessageConverterRegistry getInstance() {
		return s_instance;
	}
	
	HttpMessageConverter get(String name) {
		return m_converters.get(name);
	}
}
