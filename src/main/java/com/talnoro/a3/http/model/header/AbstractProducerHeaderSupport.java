/*
 * Maps header property keys onto fields of a producer Message tree. get accepts two layouts: a
 * legacy one whose fields sit under an "httpTransport" child, and the current one with version and
 * headers under "httpDetails". When a field is absent, get substitutes a default from
 * HTTPHeaderDefaults. set writes only the current layout and its boolean reports whether it
 * handled the key. getValue and getMessageChild are the shared null-tolerant lookups that both
 * paths use.
 */
package com.talnoro.a3.http.model.header;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageProperty;

abstract class AbstractProducerHeaderSupport {

    public Object get( Message root, String properyKey ) {

        // Legacy (v1) headers keep their fields inside an "httpTransport" child
        MessageField v1Field = root.getChild("httpTransport");

        // After the swap below, root is the inner legacy message, so later branches need this flag
        // to choose the legacy field names such as "httpVersion".
        boolean isV1 = false;

        if (v1Field != null) {
            isV1 = true;
            root = (Message) v1Field.getValue();
        }

        if( HTTPHeaderConstants.MESSAGE_TYPE_PROPERTY.equals( properyKey ) ) {
            return getValue( root, "MessageType", HTTPHeaderDefaults.getDefaultMsgType() );
        }
        if( HTTPHeaderConstants.PROPS_PROPERTY.equals( properyKey ) ) {
            // On the current layout, X_getProps returns null when root has no httpDetails child.
            return isV1 ? X_getV1Props(root) : X_getProps( root );
        }
        if( HTTPHeaderConstants.VERSION_PROPERTY.equals( properyKey ) ) {
            if (isV1) {
                return getValue( root, "httpVersion", HTTPHeaderDefaults.getDefaultVersion() );
            }
            else {
                Message detailsChild = getMessageChild( root, "httpDetails" );
                if (detailsChild != null) {
                    return getValue(detailsChild, "Version", HTTPHeaderDefaults.getDefaultVersion());
                }
                else {
                    return HTTPHeaderDefaults.getDefaultVersion();
                }
            }
        }
        return null;
    }

    public boolean set( Message root, String properyKey, Object value ) {
        // Each branch also checks the value's runtime type, so a value of the wrong type falls
        // through and returns false rather than throwing. The MessageType child must already exist
        // in root.
        if( HTTPHeaderConstants.MESSAGE_TYPE_PROPERTY.equals( properyKey ) && (value instanceof String)) {
            root.getChild( "MessageType" ).setValue( value );
            return true;
        }
        if( HTTPHeaderConstants.PROPS_PROPERTY.equals( properyKey ) && (value instanceof MessageProperty[]) ) {
            X_setProps( root, value );
            return true;
        }
        if( HTTPHeaderConstants.VERSION_PROPERTY.equals( properyKey ) && (value instanceof String)) {
            Message detailsChild = getMessageChild(root, "httpDetails");
            detailsChild.getChild("Version").setValue(value);
            return true;
        }
        return false;
    }

    protected Object getValue(Message root, String name, Object defaultValue) {
        MessageField msgTypeField = root.getChild(name);
        // A present field is returned even when its value is null; the default applies only when
        // the field itself is missing.
        if (msgTypeField != null) {
            return msgTypeField.getValue();
        }
        else {
            return defaultValue;
        }
    }

    protected Message getMessageChild(Message root, String name) {
        MessageField child = root.getChild(name);

        // The child's value is cast to Message, so a field holding any other type raises
        // ClassCastException.
        return child != null ? (Message) child.getValue() : null;
    }

    private MessageProperty[] X_getProps(Message root) {
        Message detailsChild = getMessageChild(root, "httpDetails");

        if (detailsChild != null) {
            Message propsContainerChild = getMessageChild(detailsChild, "httpHeaders");

            // If httpDetails has no httpHeaders child, the null container is passed straight to
            // getMessageProperties.
            return MessageProperty.getMessageProperties( propsContainerChild );
        }
        else {
            return null;
        }
    }

    private MessageProperty[] X_getV1Props(Message v1Msg) {
        MessageField propsField = v1Msg.getChild("httpHeaders");
        // A legacy header without an httpHeaders child passes a null container on, as X_getProps
        // does.
        return MessageProperty.getMessageProperties( propsField == null ? null : (Message) propsField.getValue() );
    }

    private void X_setProps( Message root, Object value ) {
        Message detailsChild = getMessageChild(root, "httpDetails");
        Message propsContainerChild = getMessageChild(detailsChild, "httpHeaders");

        // When the container is empty, every property is appended without a lookup. Otherwise a
        // field of the same name is overwritten and new names are appended. For example, with
        // existing Accept and input Accept=x, Host=y, Accept is updated and Host is added.
        boolean isUpdating = !propsContainerChild.isEmpty();

        for( MessageProperty prop : (MessageProperty[])value ) {
            String propName = prop.getName();
            String propValue = prop.getValue();
            MessageField propsField = propsContainerChild.getChild(propName);
            if (isUpdating && propsField != null) {
                propsField.setValue(propValue);
            }
            else {
                propsContainerChild.add(new MessageField(propName, propValue));
            }
        }
    }

}
