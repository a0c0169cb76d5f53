package com.talnoro.a3.http.utils;

import com.talnoro.utils.http.HTTPMethod;
import com.google.common.base.Predicate;

import org.apache.hc.core5.http.HttpException;

/**
 * <p>
 * Defines an HTTP/1.1 Request-Line:
 * Request-Line   = Method SP Request-URI SP HTTP-Version CRLF
 * </p>
 *
 */
public class RequestLine {

    /**
     * Guava predicate that accepts a string whose first space-delimited token, after leading
     * whitespace, is a known HTTP method; any other input yields false rather than an exception.
     */
    public enum IS_VALID_REQUEST implements Predicate<String> {
        /** The singleton instance */
        INSTANCE;

        @Override
        public boolean apply(String input) {
            try {
                int inputLength = input.length();

                int startOfMethod = 0;
                // An empty or all-whitespace input runs charAt past the end, and the catch below
                // turns that into false.
                while (Character.isWhitespace(input.charAt(startOfMethod))) {
                    startOfMethod++;
                }

                int endOfMethod = input.indexOf(" ", startOfMethod);

                // With no space, the whole remainder is taken as the method, so "GET" alone is
                // accepted.
                if (endOfMethod < 0) {
                    endOfMethod = inputLength;
                }

                String method = input.substring(startOfMethod, endOfMethod);
                return HTTPMethod.isValue(method);

            } catch (StringIndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    private final String m_requestLine;

    private String m_method;
    private String m_resourceURI;
    private String m_httpVersion;

    /**
     * @param requestLine
     *            A Request-Line as defined above
     * @throws HttpException
     *             if there were syntax errors reading the request-line
     */
    public RequestLine(String requestLine) throws HttpException {
        // A null requestLine throws NullPointerException here, outside the try, so it is not
        // wrapped in HttpException.
        int inputLength = requestLine.length();

        int startOfMethod = 0;
        try {
            while (Character.isWhitespace(requestLine.charAt(startOfMethod))) {
                startOfMethod++;
            }
            
            int endOfMethod = requestLine.indexOf(" ", startOfMethod);

            if (endOfMethod < 0) {
                endOfMethod = inputLength;
            }

            m_method = requestLine.substring(startOfMethod, endOfMethod);
            if (!HTTPMethod.isValue(m_method)) {
                throw new HttpException("Request-Line '" + requestLine + "' does not start with a valid METHOD");
            }

            // Only spaces are skipped here, not tabs; a line ending right after the method runs
            // charAt past the end and is reported as not valid.
            int startOfResourceURI = endOfMethod;
            while (requestLine.charAt(startOfResourceURI) == ' ') {
                startOfResourceURI++;
            }

            int endOfResourceURI = requestLine.indexOf(" ", startOfResourceURI);
            if (endOfResourceURI < 0) {
                endOfResourceURI = inputLength;
            }

            m_resourceURI = requestLine.substring(startOfResourceURI, endOfResourceURI);

            // Everything after the single space that ends the URI is trimmed and upper-cased, e.g.
            // "GET /a http/1.1 " gives "HTTP/1.1"; a line with no version leaves it empty.
            int startOfHTTPVersion = endOfResourceURI + 1;
            if (startOfHTTPVersion < inputLength) {
                m_httpVersion = requestLine.substring(startOfHTTPVersion).trim().toUpperCase();
            } else {
                m_httpVersion = "";
            }

        } catch (StringIndexOutOfBoundsException e) {
            throw new HttpException("Request-Line '" + requestLine + "' is not valid");
        }

        // Kept unchanged so toString returns exactly what the client sent, including leading
        // whitespace.
        m_requestLine = requestLine;
    }

    /**
     * The method is the Request line as it came from the initial request
     */
    @Override
    public final String toString() {
        return m_requestLine;
    }

    /**
     * Get the version of http
     * 
     * @return The HTTP-Version as written in the Request-Line from the client
     */
    public String getHttpVersion() {
        return m_httpVersion;
    }

    /**
     * Gets the HTTP method
     * 
     * @return The METHOD as written in the Request-Line from the client
     */
    public String getMethod() {
        return m_method;
    }

    /**
     * Gets the resource as requested by the client
     * 
     * @return The Request-URI as written in the Request-Line from the client
     */
    public String getResourceURI() {
        return m_resourceURI;
    }

}
