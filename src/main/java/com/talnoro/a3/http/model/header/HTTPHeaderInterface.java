/*
 * Adapts the generic header interface to HTTP by routing each operation on the header's type.
 * Producer-like types work on a Message tree, and consumer-like types work on a Config.
 * buildStructure fills a fresh header with defaults. getProperty and setProperty delegate to one
 * of four support objects shared by all instances. The type-to-support grouping is repeated in all
 * three switches and must stay aligned, or a header would be built in one shape and read in
 * another.
 */
package com.talnoro.a3.http.model.header;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.Config;
import com.talnoro.utils.http.HTTPMethod;

import org.apache.hc.core5.http.message.HeaderGroup;

public final class HTTPHeaderInterface extends HeaderInterface {

    /**
     * These are shared by every instance; which one is used depends only on getType().
     */
    private static final HTTPProducerHeaderSupport PRODUCER_SUPPORT = new HTTPProducerHeaderSupport();
    private static final HTTPReplyHeaderSupport REPLY_SUPPORT = new HTTPReplyHeaderSupport();
    private static final HTTPConsumerHeaderSupport CONSUMER_SUPPORT = new HTTPConsumerHeaderSupport();
    private static final HTTPReceiveReplyHeaderSupport RECEIVE_REPLY_SUPPORT = new HTTPReceiveReplyHeaderSupport();

    /**
     * Create an instance
     *
     * @param type
     *            of this particular instance
     * @param producerHeader
     *            to be used with this instance
     * @param consumerHeader
     *            to be used with this instance
     */
    public HTTPHeaderInterface( final HeaderType type, final Message producerHeader, final Config consumerHeader ) {
        super( type, producerHeader, consumerHeader );
    }

    @Override
    public void buildStructure() {
        // Types not listed reach the default branch and leave the header unchanged.
        switch( getType() ) {

            case PRODUCER:
            case SEND_REQUEST:
                X_buildProducer( getProducerHeader() );
                break;

            case CONSUMER:
            case MONITOR:
            case BROWSER_SETTINGS:
            case RECEIVE_REQUEST:
                X_buildConsumer( getConsumerHeader() );
                break;

            case RESPONSE:
            case SEND_REPLY:
                X_buildReply( getProducerHeader() );
                break;

            case RECEIVE_REPLY:
                X_buildReceiveReply( getConsumerHeader() );
                break;
            default:
                // Ignore
        }
    }

    @Override
    public Object getProperty( final String properyKey ) {
        // With a null default, a missing or unrecognized property returns null.
        return getProperty( properyKey, null );
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public <T> T getProperty( final String properyKey, final T defaultValue ) {
        T ret = null;
        switch( getType() ) {
            case PRODUCER:
            case SEND_REQUEST:
                ret = (T) PRODUCER_SUPPORT.get( getProducerHeader(), properyKey );
                break;

            case CONSUMER:
            case MONITOR:
            case BROWSER_SETTINGS:
            case RECEIVE_REQUEST:
                ret = (T) CONSUMER_SUPPORT.get( getConsumerHeader(), properyKey );
                break;

            case RESPONSE:
            case SEND_REPLY:
                ret = (T) REPLY_SUPPORT.get( getProducerHeader(), properyKey );
                break;

            case RECEIVE_REPLY:
                ret = (T) RECEIVE_REPLY_SUPPORT.get( getConsumerHeader(), properyKey );
                break;
            default:
                // Ignore
        }

        // The support objects return null for unknown keys, and the consumer side returns null for
        // unset entries; the caller's default then replaces that null. The cast is unchecked, so a
        // type mismatch surfaces as ClassCastException where the caller assigns the result.
        if( ret == null ) {
            ret = defaultValue;
        }
        return ret;
    }

    @Override
    public void setProperty( final String properyKey, final Object value ) {
        switch( getType() ) {

            case PRODUCER:
            case SEND_REQUEST:
                // The boolean from set is discarded, so an unrecognized key or a wrong-typed value
                // is silently ignored.
                PRODUCER_SUPPORT.set( getProducerHeader(), properyKey, value );
                break;

            case CONSUMER:
            case MONITOR:
            case BROWSER_SETTINGS:
            case RECEIVE_REQUEST:
                CONSUMER_SUPPORT.set( getConsumerHeader(), properyKey, value );
                break;

            case RESPONSE:
            case SEND_REPLY:
                REPLY_SUPPORT.set( getProducerHeader(), properyKey, value );
                break;

            case RECEIVE_REPLY:
                RECEIVE_REPLY_SUPPORT.set( getConsumerHeader(), properyKey, value );
                break;
            default:
                // Ignore
        }

    }

    private void X_buildProducer( final Message root ) {
        root.add( new MessageField( "MessageType", HTTPHeaderDefaults.getDefaultMsgType() ) );
        // HttpUtils fills in the request structure with method POST, two empty strings and an
        // empty header group.
        HttpUtils.populateRequestHeaderMessage( root, HTTPMethod.POST.name(),"","", new HeaderGroup() );
        MessageField detailsField = root.getChild("httpDetails");
        // followRedirects is added only if the HttpUtils call created an httpDetails child.
        if (detailsField != null) {
            Message detailsMsg = (Message) detailsField.getValue();
            detailsMsg.add( new MessageField( "followRedirects", HTTPHeaderDefaults.getDefaultRedirect()));
        }
    }

    private void X_buildReply( final Message root ) {
        root.add( new MessageField( "MessageType", HTTPHeaderDefaults.getDefaultMsgType() ) );
        HttpUtils.populateReplyHeaderMessage( root, HTTPHeaderDefaults.getDefaultStatusCode(), HTTPHeaderDefaults.getDefaultReasonPhrase(), HTTPHeaderDefaults.getDefaultVersion(), new HeaderGroup() );
    }

    private void X_buildConsumer( final Config root ) {
        root.set( "MessageType", HTTPHeaderDefaults.getDefaultMsgType() );
        root.set( "consumerType", HTTPHeaderDefaults.getDefaultConsumerType());
        root.set( "URL", HTTPHeaderDefaults.getDefaultUrl() );
        root.set( "httpHost", HTTPHeaderDefaults.getDefaultHost() );
        root.set( "filterResourcePath", HTTPHeaderDefaults.getDefaultFilterPath() );
        root.set( "filterHeaders", HTTPHeaderDefaults.getDefaultFilterHeaders() );
        // An empty filterHeadersList child is added so that setHeaderList finds and reuses it
        // instead of creating one.
        final Config list = root.createNew( "filterHeadersList" );
        root.addChild( list );
    }

    private void X_buildReceiveReply( final Config root ) {
        // A receive-reply header is given only the default message type.
        root.set( "MessageType", HTTPHeaderDefaults.getDefaultMsgType() );
    }
}
