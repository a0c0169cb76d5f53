/*
 * Translates RAML type declarations and RAML string wrappers into this program's own types and
 * plain strings. getTypeFor picks a native type from the declaration's class, and for numbers also
 * from its format, while getString unwraps a value and lets null through.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import org.raml.v2.api.model.v10.datamodel.BooleanTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.NumberTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.system.types.AnnotableStringType;
import org.raml.v2.api.model.v10.system.types.MarkdownString;

class RamlUtils {

	private RamlUtils() {}

	/**
	 * Checks run in order and the first match wins. Anything unmatched becomes STRING, and so does
	 * a null argument, since every instanceof test is false for null. Date-time and date-time-only
	 * declarations both map to DATETIME.
	 */
	public static Type getTypeFor(TypeDeclaration paramType) {
		if (paramType instanceof NumberTypeDeclaration) {
			final String format = ((NumberTypeDeclaration) paramType).format();
			if (format != null) {
				switch (format) {
				case "int":
				case "int32":
					return NativeTypes.INT.getInstance();
				case "long":
				case "int64":
					return NativeTypes.LONG.getInstance();
				case "int16":
					return NativeTypes.SHORT.getInstance();
				case "int8":
					return NativeTypes.BYTE.getInstance();
				case "float":
					return NativeTypes.FLOAT.getInstance();
				case "double":
					return NativeTypes.DOUBLE.getInstance();
				}
			}

			// Reached when a number has no format or a format not listed above, so a number
			// declared without a format yields DOUBLE.
			return NativeTypes.DOUBLE.getInstance();
		}

		if (paramType instanceof BooleanTypeDeclaration) {
			return NativeTypes.BOOLEAN.getInstance();
		}

		if (paramType instanceof DateTypeDeclaration) {
			return NativeTypes.DATE.getInstance();
		}

		if (paramType instanceof DateTimeTypeDeclaration) {
			return NativeTypes.DATETIME.getInstance();
		}

		if (paramType instanceof DateTimeOnlyTypeDeclaration) {
			return NativeTypes.DATETIME.getInstance();
		}

		if (paramType instanceof TimeOnlyTypeDeclaration) {
			return NativeTypes.TIME.getInstance();
		}

		return NativeTypes.STRING.getInstance();
	}

	/**
	 * Returns null for a null wrapper, so optional RAML fields such as descriptions can be passed
	 * straight through.
	 */
	public static String getString(MarkdownString string) {
		if (string == null) {
			return null;
		}
		return string.value();
	}

	public static String getString(AnnotableStringType string) {
		if (string == null) {
			return null;
		}
		return string.value();
	}

}
