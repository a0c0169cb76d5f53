/*
 * Maps a parsed RAML type declaration to one of the project's native types, checked in a fixed
 * order: numbers by their format, then boolean, date, date-time, date-time-only and time-only. Any
 * other declaration is treated as a string.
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

class Utils {

    private Utils() {
        // no op
    }

    public static Type getTypeFor(TypeDeclaration td) {

        // A number whose format is null or not listed in the switch (for example "uint8") falls
        // through to DOUBLE, the same result as an explicit "double" format.
        if (td instanceof NumberTypeDeclaration) {
            NumberTypeDeclaration ntd = (NumberTypeDeclaration)td;
            String format = ntd.format();
            if (format != null) {
                switch (format) {
                case "int8":
                    return NativeTypes.BYTE.getInstance();
                case "int16":
                    return NativeTypes.SHORT.getInstance();
                case "int32":
                case "int":
                    return NativeTypes.INT.getInstance();
                case "int64":
                case "long":
                    return NativeTypes.LONG.getInstance();
                case "float":
                    return NativeTypes.FLOAT.getInstance();
                case "double":
                    return NativeTypes.DOUBLE.getInstance();
                default:
                    break;
                }
            }
            return NativeTypes.DOUBLE.getInstance();
        }
        if (td instanceof BooleanTypeDeclaration) {
            return NativeTypes.BOOLEAN.getInstance();
        }
        if (td instanceof DateTypeDeclaration) {
            return NativeTypes.DATE.getInstance();
        }
        if (td instanceof DateTimeTypeDeclaration) {
            return NativeTypes.DATETIME.getInstance();
        }
        // Date-time-only declarations carry no time zone, yet they share the DATETIME mapping with
        // full date-time declarations.
        if (td instanceof DateTimeOnlyTypeDeclaration) {
            return NativeTypes.DATETIME.getInstance();
        }
        if (td instanceof TimeOnlyTypeDeclaration) {
            return NativeTypes.TIME.getInstance();
        }

        // Fallback for every declaration not matched above, including strings, arrays, objects and
        // unions.
        return NativeTypes.STRING.getInstance();
    }
}
