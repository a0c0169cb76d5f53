/*
 * Reads and writes the message-type property of a consumer Config under the "MessageType" key.
 * Subclasses call these methods first and handle their own keys when get returns null or set
 * returns false.
 */
package com.talnoro.a3.http.model.header;

import com.talnoro.config.Config;

abstract class AbstractConsumerHeaderSupport {

    public Object get( Config root, String properyKey ) {
        if( HTTPHeaderConstants.MESSAGE_TYPE_PROPERTY.equals( properyKey ) ) {
            return root.getString( "MessageType", HTTPHeaderDefaults.getDefaultMsgType() );
        }
        return null;
    }

    public boolean set( Config root, String properyKey, Object value ) {
        if( HTTPHeaderConstants.MESSAGE_TYPE_PROPERTY.equals( properyKey ) ) {
            // The value must be non-null because toString is called on it.
            root.set( "MessageType", value.toString() );
            return true;
        }
        return false;
    }

}
