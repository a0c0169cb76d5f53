/*
 * Stores consumer-side HTTP settings in a Config as named entries: host, URL, method, consumer
 * type, path matching and header filters. get and set first defer to the base class for the
 * message type, then switch on the property key; an unknown key yields null or false. Path
 * matching is kept as up to three boolean flags. setPathMatchProperty keeps these flags mutually
 * exclusive, and getPathMatchProperty reads them back in a fixed priority. The header filter list
 * lives in a "filterHeadersList" child holding one "header" child per property.
 */
package com.talnoro.a3.http.model.header;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.config.Config;
import com.talnoro.utils.http.HTTPMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HTTPConsumerHeaderSupport extends AbstractConsumerHeaderSupport {

    @Override
    public Object get( Config root, String properyKey ) {

        // Rejecting a null key here matters because a switch on a null String throws
        // NullPointerException.
        if( root == null || properyKey == null ) {
            return null;
        }

        // The base class answers only the message-type key, and it always supplies a default, so a
        // non-null result means that key was handled.
        final Object ret = super.get( root, properyKey );
        if( ret != null ) {
            return ret;
        }
        switch( properyKey ) {
          case HTTPHeaderConstants.HOST_PROPERTY:
            return root.getString( "httpHost" );
          case HTTPHeaderConstants.CONSUMER_TYPE:
            return root.getString( "consumerType" );
          case HTTPHeaderConstants.URL_PROPERTY:
            return root.getString( "URL" );
          case HTTPHeaderConstants.METHOD_PROPERTY:
            return root.getEnum( HTTPMethod.class, "Method" );
          case HTTPHeaderConstants.SUBPATH_PROPERTY:
            return getPathMatchProperty( root );
          case HTTPHeaderConstants.FILTER_PATH_PROPERTY:
            // When filterResourcePath is unset, the default is computed from the stored URL by
            // getFilterPathProperty.
            return root.getBoolean( "filterResourcePath", getFilterPathProperty( root ) );
          case HTTPHeaderConstants.FILTER_METHOD_PROPERTY:
            return root.getBoolean( "filterMethod", false );
          case HTTPHeaderConstants.FILTER_HEADERS_PROPERTY:
            return root.getBoolean( "filterHeaders", HTTPHeaderDefaults.getDefaultFilterHeaders() );
          case HTTPHeaderConstants.FILTER_HEADERS_LIST:
            return getHeaderList( root );
        }
        return null;
    }

    @Override
    public boolean set( Config root, String properyKey, Object value ) {
        if( root == null || properyKey == null ) {
            return false;
        }

        if( super.set( root, properyKey, value ) ) {
            return true;
        }
        switch( properyKey ) {
          case HTTPHeaderConstants.HOST_PROPERTY:
            root.set( "httpHost", value.toString() );
            return true;
          case HTTPHeaderConstants.CONSUMER_TYPE:
            root.set( "consumerType", value.toString() );
            return true;
          case HTTPHeaderConstants.URL_PROPERTY:
            root.set( "URL", value.toString() );
            return true;
          case HTTPHeaderConstants.METHOD_PROPERTY:
            // Values are cast without checks, so a wrong type throws ClassCastException, and a
            // null Boolean throws NullPointerException on unboxing.
            root.set( "Method", (HTTPMethod) value );
            return true;
          case HTTPHeaderConstants.SUBPATH_PROPERTY:
            setPathMatchProperty( root, (PathFilter) value );
            return true;
          case HTTPHeaderConstants.FILTER_PATH_PROPERTY:
            root.set( "filterResourcePath", ((Boolean) value).booleanValue() );
            return true;
          case HTTPHeaderConstants.FILTER_METHOD_PROPERTY:
            root.set( "filterMethod", ((Boolean) value).booleanValue() );
            return true;
          case HTTPHeaderConstants.FILTER_HEADERS_PROPERTY:
            root.set( "filterHeaders", ((Boolean) value).booleanValue() );
            return true;
          case HTTPHeaderConstants.FILTER_HEADERS_LIST:
            setHeaderList( root, value );
            return true;
        }

        return false;
    }

    private Object getHeaderList( Config root ) {
        final List<MessageProperty> props = new ArrayList<>();
        // Flattens every "header" child of every filterHeadersList child into one array. Missing
        // entries read as name "", type 7, value "" and not disabled.
        final Iterator<Config> headerListIt = root.getChildrenCalled( "filterHeadersList" ).iterator();
        if( headerListIt != null ) {
            while( headerListIt.hasNext() ) {
                final Iterator<Config> headerIt = headerListIt.next().getChildrenCalled( "header" ).iterator();
                if( headerIt != null ) {
                    while( headerIt.hasNext() ) {
                        final Config header = headerIt.next();
                        final String name = header.getString( "name", "" );
                        final int type = header.getInt( "type", 7 );

                        final String value = header.getString( "value","" );
                        final boolean disabled = header.getBoolean( "disabled", false );
                        props.add( new MessageProperty( name, type, value, disabled) );
                    }
                }
            }
        }
        // A Config with no headers yields a zero-length array, not null.
        final MessageProperty[] list = new MessageProperty[ props.size() ];
        props.toArray( list );
        return list;
    }

    private Object getPathMatchProperty( Config root ) {
        // The flags are checked in priority order: requireSubPath, then allowSubPath, then
        // template, and EXACT_PATH when none is true. For example, requireSubPath and template
        // both true gives ONLY_SUBPATHS.
        if( root.getBoolean( "requireSubPath", false ) ) {
            return PathFilter.ONLY_SUBPATHS;
        }
        if( root.getBoolean( "allowSubPath", false ) ) {
            return PathFilter.ALLOW_SUBPATHS;
        }
        if(root.getBoolean("template", false)) {
            return PathFilter.PATH_TEMPLATE;
        }
        return PathFilter.EXACT_PATH;
    }

    private boolean getFilterPathProperty( Config root ) {
        // This re-enters get with the URL key, which the base class does not handle, so the stored
        // URL string comes back.
        final Object url = get( root, HTTPHeaderConstants.URL_PROPERTY );
        // With the default at true, "/orders" gives true, "/orders?id=1" gives false, and a
        // non-String URL gives false.
        if( HTTPHeaderDefaults.getDefaultFilterPath() && ( (url instanceof String) && !( (String) url ).contains( "?" ) ) ) {
            return true;
        }
        return false;
    }

    private void setHeaderList( Config root, Object value ) {
        final MessageProperty[] list = (MessageProperty[]) value;
        // An existing list is cleared and rebuilt rather than merged, so the stored order follows
        // the array. Only the child returned by getChild is reused.
        Config headers = root.getChild( "filterHeadersList" );
        if( headers == null ){
            headers = root.createNew( "filterHeadersList" );
            root.addChild( headers );
        }
        else {
            headers.clear();
        }
        for( final MessageProperty messageProperty : list ) {
            final Config header = headers.createNew( "header" );
            header.set( "name", messageProperty.getName() );
            header.set( "type", messageProperty.getType() );
            header.set( "value", messageProperty.getValue() );
            // "disabled" is written only for disabled properties; enabled ones omit the key, which
            // getHeaderList reads back as false.
            if( !messageProperty.isEnabled() ) {
                header.set( "disabled", true);
            }
            headers.addChild( header );
        }
    }

    private void setPathMatchProperty( Config root, PathFilter value ) {
        // Each case sets its own flag and removes the other two, so values written here never
        // depend on the read priority. EXACT_PATH stores allowSubPath as false instead of removing
        // it. A null value throws NullPointerException at the switch.
        switch( value ) {
          case EXACT_PATH:
            root.set( "allowSubPath", false );
            root.getParameters_remove( "requireSubPath" );
            root.getParameters_remove( "template" );
            break;
          case ALLOW_SUBPATHS:
            root.set( "allowSubPath", true );
            root.getParameters_remove( "requireSubPath" );
            root.getParameters_remove( "template" );
            break;
          case ONLY_SUBPATHS:
            root.set( "requireSubPath", true );
            root.getParameters_remove( "allowSubPath" );
            root.getParameters_remove( "template" );
            break;
          case PATH_TEMPLATE:
            root.set( "template", true );
            root.getParameters_remove( "allowSubPath" );
            root.getParameters_remove( "requireSubPath" );
            break;
            default:
                break;
        }

    }
}
