/*
 * Supplies default values used when building fresh header structures and when reading properties
 * whose fields are absent. Most methods return fixed values. The message type is recomputed from
 * the HTTP message type registry on every call, so its result follows whatever types are
 * registered at that moment.
 */
package com.talnoro.a3.http.model.header;

import com.talnoro.a3.http.HttpMessageTypeRegistry;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.http.nls.GHMessages;

import java.util.Collection;

public final class HTTPHeaderDefaults {

    /**
     * Constant default property value.
     *
     * @return default
     */
    public static String getDefaultMsgType() {
        // Prefers the text message type id. If the registry lacks it, the first registered type's
        // id is returned, following the collection's iteration order. If the registry is empty,
        // the text id is still returned. For example, with only "a" then "b" registered, the
        // result is "a".
        final Collection<MessageType> types = HttpMessageTypeRegistry.getInstance().getAllTypes();
        boolean hasTextType = false;
        for( final MessageType type : types ) {
            if( "http.text.message.type".equals( type.getID() ) ) {
                hasTextType = true;
                break;
            }
        }
        if( !hasTextType && !types.isEmpty() ) {
            return types.iterator().next().getID();
        }
        return "http.text.message.type";
    }

    /**
     * Constant default property value.
     *
     * @return default
     */
    public static boolean getDefaultRedirect() {
        return true;
    }

    /**
     * Constant default property value.
     *
     * @return default
     */
    public static String getDefaultStatusCode() {
        return "200";
    }

    /**
     * Constant default property value.
     *
     * @return default
     */
    public static String getDefaultReasonPhrase() {
        return GHMessages.HTTPHeaderDefaults_ok;
    }

    /**
     * Constant default property value.
     *
     * @return default
     */
    public static String getDefaultVersion() {
        // This is returned as the version whenever a producer header has no version field or no
        // httpDetails child.
        return "1.1";
    }

    /**
     * Should the filter path setting default to filtering paths.
     *
     * @return default
     */
    public static boolean getDefaultFilterPath() {
        return true;
    }

    /**
     * Should the filter headers setting default to filtering headers.
     *
     * @return default
     */
    public static boolean getDefaultFilterHeaders() {
        return false;
    }

    /**
     * Default URL
     *
     * @return default
     */
    public static String getDefaultUrl() {
        // The URL and host defaults are null, and X_buildConsumer writes them as they are.
        return null;
    }

    /**
     * Default Host
     *
     * @return default
     */
    public static String getDefaultHost() {
        return null;
    }

    /**
     * Default consumer type
     *
     * @return default
     */
    public static String getDefaultConsumerType() {
        // The enum constant is converted with toString, so Config stores it as a string.
        return HttpConsumerTypes.Participate.toString();
    }
}
