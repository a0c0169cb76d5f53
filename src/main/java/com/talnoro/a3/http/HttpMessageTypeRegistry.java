/*
 * An eagerly built singleton that lists the HTTP message types, text first and then byte array,
 * keyed by each type's ID.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.messagetype.MessageType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpMessageTypeRegistry {
	
	private static HttpMessageTypeRegistry s_instance = new HttpMessageTypeRegistry();
	
	private final Map<String, MessageType> m_types;

	private HttpMessageTypeRegistry() {
		super();
		
		// Insertion order is kept, so getAllTypes returns the types in registration order as a
		// read-only view; registering an ID twice replaces the earlier type.
		m_types = new LinkedHashMap<String, MessageType>();
		
		X_register(new HttpTextMessageType());
		X_register(new HttpByteArrayMessageType());
	}
	
	public static HttpMessageTypeRegistry getInstance() {
		return s_instance; 
	}
	
	public MessageType get(String name) {
		return m_types.get(name);
	}
	
	public Collection<MessageType> getAllTypes() {
		return Collections.unmodifiableCollection(m_types.values());
	}
	
	private void X_register(MessageType type) {
		m_types.put(type.getID(), type);
	}
}
