/*
 * Declares the field types that the MIME content formatter accepts (string, byte array and
 * message) and ties them to that formatter through its ID. The type mapper returns a supported
 * type unchanged and maps every other type to string.
 */
package com.talnoro.a3.http;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;

import java.util.HashSet;
import java.util.Set;

/**
 * Presents the Mime type aware types used by the Mime Types Formatter.
 */
class MimeTypeSupportedTypePlugin extends AbstractTypePlugin {
	public Set<Type> getTypes() {
		final Set<Type> list = new HashSet<Type>();
		list.add( NativeTypes.STRING.getInstance() );
		list.add( NativeTypes.BYTE_ARRAY.getInstance() );
		list.add( NativeTypes.MESSAGE.getInstance() );
		return list;
	}
	
	public String getMessageFormatterID() {
		return MimeTypeFormatter.MIME_CONTENT;
	}

	
	public TypeMapper getTypeMapper() {
		return new TypeMapper() {
			{
				// The initializer takes a new set from getTypes when each mapper is created.
				supporttedFieldTypes = MimeTypeSupportedTypePlugin.this.getTypes();
			}
			Set<Type> supporttedFieldTypes;
 
			public Type mapType(Type type) {
				if (supporttedFieldTypes.contains(type)) {
					return type;
				}
				return NativeTypes.STRING.getInstance();
			}
		};
	}
}
