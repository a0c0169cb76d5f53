/*
 * Builds a model of an HTTP message's start-line data and headers from a Message, and writes the
 * headers out as "Name: value" lines. buildModel reads a message with an httpTransport child in
 * one layout. Any other message is read from top-level fields plus an httpDetails child, with
 * default headers applied first. Headers live in an insertion-ordered map whose lookups ignore
 * case but keep the spelling first used for a name.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.model.header.HTTPHeaderDefaults;
import com.talnoro.utils.http.HTTPMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class HttpHeaders
{
    private String m_resource;
    private HTTPMethod m_method;
    private String m_version;
    private String m_statusCode;
    private String m_reasonPhrase;
    private boolean m_followRedirects = true;
    /**
     * Case-insensitive map. For example, put("Content-Type", "a") then put("content-type", "b")
     * leaves one entry named "Content-Type" with value "b", and get("CONTENT-TYPE") returns "b".
     */
    private final Map<String, String> m_headers = new LinkedHashMap<String, String>()
    {
        // Maps each lowercased name to the spelling first stored, which is the real key in the
        // underlying map.
        private final Map<String, String> m_lowerToActualHeaderName = new HashMap<String, String>();

        @Override
        public String get(Object key)
        {
            if(!(key instanceof String))
            {
                return null;
            }

            return super.get(m_lowerToActualHeaderName.get(((String)key).toLowerCase()));
        }

        @Override
        public String put(String key, String value)
        {
            String lowerCaseKey = key.toLowerCase();
            String actualKey = m_lowerToActualHeaderName.get(lowerCaseKey);

            if(actualKey == null)
            {
                m_lowerToActualHeaderName.put(lowerCaseKey, key);
                actualKey = key;
            }

            return super.put(actualKey, value);
        }

        @Override
        public boolean containsKey(Object key)
        {
            // Tests the value rather than the key, so a header stored with a null value reports
            // false here.
            if(get(key) != null)
            {
                return true;
            }
            return false;
        }

        @Override
        public String remove(Object key)
        {
            if(!(key instanceof String))
            {
                return null;
            }

            String lowerCaseKey = ((String)key).toLowerCase();
            String actualKey = m_lowerToActualHeaderName.get(lowerCaseKey);

            // Both the spelling entry and the map entry are dropped, so a later put in any casing
            // records its own spelling again.
            if(actualKey != null)
            {
                m_lowerToActualHeaderName.remove(lowerCaseKey);
                return super.remove(actualKey);
            }

            return null;
        }
    };

    public HttpHeaders(Message headerMessage)
    {
        this(null, headerMessage);
    }

    public HttpHeaders(MessageProperty[] defaultHeaders, Message header)
    {
        buildModel(defaultHeaders, header);
    }

    /**
     * Writes headers in insertion order with their stored spelling, skipping entries with an empty
     * name or a null value; Accept with text/plain appends "Accept: text/plain\r\n".
     */
    public void addAdditionalRequestProperties(Appendable buffer) throws IOException
    {
        for (Iterator<String> i = headerKeys(); i.hasNext();)
        {
            String key   = i.next();
            String value = getHeaderValue(key);

            if (key != null && key.length() > 0 && value != null)
            {
                buffer.append(key + ": " + value + "\r\n");
            }
        }
    }

    public Iterator<String> headerKeys()
    {
        return m_headers.keySet().iterator();
    }

    /**
     * Returns the live map, so a caller's put and remove go through the case-insensitive
     * overrides.
     */
    public Map<String, String> getHeaders()
    {
        return m_headers;
    }

    public String getHeaderValue(String key)
    {
        return m_headers.get(key);
    }

    public HTTPMethod getMethod()
    {
        return m_method;
    }

    public String getResource()
    {
        return m_resource;
    }

    public String getStatusCode()
    {
        return m_statusCode;
    }

    public String getReasonPhrase()
    {
        return m_reasonPhrase;
    }

    public String getVersion()
    {
        return m_version;
    }

    public boolean isFollowRedirects()
    {
        return m_followRedirects;
    }

    private void buildModel(MessageProperty[] defaultHeaders, Message message)
    {
        // An httpTransport child alone selects the other layout; defaultHeaders is not used on
        // that path.
        if(message.getChild("httpTransport") != null)
        {
            buildModelFromHTTPVersion1Message(message);
        }
        else
        {
            m_resource = getValueFromMessageWithDefaultForNullAndMissingValue(message, "URL", "");
            String methodString = getValueFromMessageWithDefaultForNullAndMissingValue(message, "Method", null);
            m_method = HTTPMethod.valueOf(methodString, HTTPMethod.POST);
            // A present field with a null value becomes an empty string, while an absent field
            // takes the HTTPHeaderDefaults value.
            m_statusCode = getValueFromMessageWithDefaultForNullValueAndDefaultForMissingValue(message, "StatusCode", "", HTTPHeaderDefaults.getDefaultStatusCode());
            m_reasonPhrase = getValueFromMessageWithDefaultForNullValueAndDefaultForMissingValue(message, "ReasonPhrase", "", HTTPHeaderDefaults.getDefaultReasonPhrase());

            // transDetails may be null; the helpers then return their defaults, so the version
            // falls back to the default version and followRedirects to true.
            Message transDetails = message.getChildMessage( "httpDetails" );
            m_version = getValueFromMessageWithDefaultForNullValueAndDefaultForMissingValue(transDetails, "Version", HTTPHeaderDefaults.getDefaultVersion(), HTTPHeaderDefaults.getDefaultVersion());

            m_followRedirects = getValueFromMessage(transDetails, "followRedirects", true);

            // Defaults go in before the message's own headers, so a message header with the same
            // name in any case replaces the value but keeps the default's spelling and position;
            // for example, default "Accept: text/plain" followed by "accept: text/xml" leaves
            // "Accept: text/xml".
            if(defaultHeaders != null)
            {
                for (MessageProperty property : defaultHeaders)
                {
                    setHeader(property.getName(), property.getValue());
                }
            }

            MessageField headers = transDetails == null ? null : transDetails.getChild( "httpHeaders" );

            if (headers != null)
            {
                Message httpHeaders = (Message)headers.getValue();
                for (int i = 0; httpHeaders != null && i < httpHeaders.size(); i++)
                {
                    MessageField httpHeaderField = (MessageField)httpHeaders.get(i);
                    setHeader(httpHeaderField.getName(), httpHeaderField.getValue());
                }
            }
        }
    }

    private void setHeader(String name, Object value)
    {
        if (value != null)
        {
            // This name packs several pairs into one value separated by backslashes; for example,
            // "A: 1\B: 2" yields A=1 and B=2, and StringTokenizer skips empty tokens between
            // adjacent backslashes.
            if("__GHMULTIVALUE__".equalsIgnoreCase(name))
            {
                // Several "name:value" pairs packed into one value, separated by backslashes
                final StringTokenizer st = new StringTokenizer(String.valueOf(value), "\\");
                while(st.hasMoreTokens())
                {
                    final String[] items = st.nextToken().split(":");

                    // Each pair must split into exactly two parts on ':', so a value with a colon
                    // of its own, such as a host with a port, throws RuntimeException.
                    if(items.length != 2)
                    {
                        throw new RuntimeException("Invalid header value " + value);
                    }

                    m_headers.put(items[0].trim(), items[1].trim());
                }
            }
            else
            {
                // A content-length header in any case is dropped; multi-value pairs above are not
                // checked this way.
                if(!"content-length".equalsIgnoreCase(name))
                {
                    m_headers.put(name, String.valueOf(value));
                }
            }
        }
        else
        {
            // A null value is still stored, so it can override a default;
            // addAdditionalRequestProperties then skips the entry.
            m_headers.put(name, null);
        }
    }

    /**
     * A null or non-Boolean value fails the unboxing or cast inside the try and yields the
     * default, as does a null message or a missing field.
     */
    private boolean getValueFromMessage(Message message, String key, boolean defaultValue)
    {
        MessageField field = message == null ? null : message.get(key);
        if (field != null)
        {
            try
            {
                return (Boolean)field.getValue();
            }
            catch(Exception e)
            {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private String getValueFromMessageWithDefaultForNullAndMissingValue(Message message, String key, String defaultValue)
    {
        return getValueFromMessageWithDefaultForNullValueAndDefaultForMissingValue(message, key, defaultValue, defaultValue);
    }

    /**
     * Separates a present field with a null value, which gets defaultValue, from an absent field
     * or null message, which gets defaultMissingValue.
     */
    private String getValueFromMessageWithDefaultForNullValueAndDefaultForMissingValue(Message message, String key, String defaultValue, String defaultMissingValue)
    {
        MessageField field = message == null ? null : message.get(key);
        if (field != null)
        {
            String value = (String)field.getValue();
            if(value == null)
            {
                value = defaultValue;
            }
            return value;
        }
        return defaultMissingValue;
    }

    private void buildModelFromHTTPVersion1Message(Message message)
    {
        MessageField httpInfo = message.getChild("httpTransport");

        if (httpInfo != null)
        {
            Message httpInfoMsg = (Message)httpInfo.getValue();

            if (httpInfoMsg != null)
            {
                // resourceURL is preferred over URL, then an empty string; the fallback is
                // computed even when resourceURL is present.
                m_resource = getValueFromMessageWithDefaultForNullAndMissingValue(httpInfoMsg, "resourceURL",
                        getValueFromMessageWithDefaultForNullAndMissingValue(httpInfoMsg, "URL","")
                        );

                String methodString = getValueFromMessageWithDefaultForNullAndMissingValue(httpInfoMsg, "method",
                        getValueFromMessageWithDefaultForNullAndMissingValue(httpInfoMsg, "Method",null)
                        );

                m_method = HTTPMethod.valueOf(methodString, HTTPMethod.POST);
                // Version and status code become null when missing, and the reason phrase is not
                // set on this path, so it stays null.
                m_version = getValueFromMessageWithDefaultForNullAndMissingValue(httpInfoMsg, "httpVersion", null);
                m_statusCode = getValueFromMessageWithDefaultForNullAndMissingValue(httpInfoMsg, "httpResponse", null);
                m_followRedirects = getValueFromMessage(httpInfoMsg, "followRedirects", true);

                MessageField httpHeadersField = httpInfoMsg.getChild("httpHeaders");
                Message httpHeaders = httpHeadersField == null ? null : (Message)httpHeadersField.getValue();
                for (int i = 0; httpHeaders != null && i < httpHeaders.size(); i++)
                {
                    MessageField httpHeaderField = (MessageField)httpHeaders.get(i);

                    // These headers bypass setHeader: null values are left out, while
                    // content-length and the multi-value name are stored like any other header.
                    if (httpHeaderField.getValue() != null)
                    {
                        m_headers.put(httpHeaderField.getName(), String.valueOf(httpHeaderField.getValue()));
                    }
                }
            }
        }
    }
}
