/*
 * Maps a Swagger type and format pair to a native Type. It checks the library's property classes
 * first and then looser type-only rules. An unmatched pair with a format is retried without it,
 * and STRING is the final fallback.
 */
package com.talnoro.http.swagger.sync;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import io.swagger.models.properties.BooleanProperty;
import io.swagger.models.properties.DateProperty;
import io.swagger.models.properties.DateTimeProperty;
import io.swagger.models.properties.DoubleProperty;
import io.swagger.models.properties.FileProperty;
import io.swagger.models.properties.FloatProperty;
import io.swagger.models.properties.IntegerProperty;
import io.swagger.models.properties.LongProperty;
import io.swagger.models.properties.StringProperty;

import java.text.MessageFormat;

public class SwaggerTypeMapper {
	private SwaggerTypeMapper(){}
	
	/**
	 * The order of checks matters: exact type-and-format matches come first, so the bare "integer"
	 * and "number" rules only catch pairs that no property class accepted, mapping them to LONG
	 * and DOUBLE.
	 */
	public static Type getTypeFor(final String type, final String format){
		NativeTypes nativeType = null;
		if (IntegerProperty.isType(type, format)){
			nativeType = NativeTypes.INT;
		} else if (LongProperty.isType(type, format)) {
			nativeType = NativeTypes.LONG;
		} else if (FloatProperty.isType(type, format)) {
			nativeType = NativeTypes.FLOAT;
		} else if (DoubleProperty.isType(type, format)) {
			nativeType = NativeTypes.DOUBLE;
		} else if (BooleanProperty.isType(type, format)) {
			nativeType = NativeTypes.BOOLEAN;
		} else if (DateProperty.isType(type, format)) {
			nativeType = NativeTypes.DATE;
		} else if (DateTimeProperty.isType(type, format)) {
			nativeType = NativeTypes.DATETIME;
		} else if (FileProperty.isType(type, format)) {
			// File properties have no native counterpart and are carried as strings.
			nativeType = NativeTypes.STRING;
		} else if ("string".equalsIgnoreCase(type) && "byte".equalsIgnoreCase(format)) {
			// "byte" is base64 encoded characters
			nativeType = NativeTypes.STRING;
		} else if ("object".equalsIgnoreCase(type)) {
			// objects are mapped to strings
			nativeType = NativeTypes.STRING;
		} else if ("integer".equalsIgnoreCase(type)) {
			// Integer property
			nativeType = NativeTypes.LONG;
		} else if ("number".equalsIgnoreCase(type)) {
			// Number property
			nativeType = NativeTypes.DOUBLE;
		} else if (StringProperty.isType(type, format)) {
			nativeType = NativeTypes.STRING;
		}
		
		if (nativeType!=null){
			return nativeType.getInstance();
		}
		
		// Retrying with a null format lets an unknown format fall back to the plain type. For
		// example, type "number" with an unrecognised format still reaches DOUBLE, and the
		// recursion ends because the format is then null.
		if (format!=null){
			return getTypeFor(type,null);
		}
		
		// The unknown type is only logged at trace level and STRING is returned, so this method
		// never returns null.
		LoggerFactory.getLogger(SwaggerTypeMapper.class).log(Level.TRACE,  MessageFormat.format(GHMessages.SwaggerTypeMapper_3, type));
		return NativeTypes.STRING.getInstance();
				
	}
}
