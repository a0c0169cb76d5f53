/*
 * Watches one HTTP connection from both directions on a single background thread. It reads a
 * request from the request stream, then reads replies from the reply stream until one is not 100
 * Continue, and repeats. Each parsed message goes to a subclass callback with a correlation id
 * shared by its exchange; any read or parse error goes to requestError or replyError and ends the
 * thread. Callers construct the reader, call startReading once, and may call stopReading to
 * interrupt the thread and close both streams.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.http.utils.RequestLine;
import com.talnoro.utils.StreamUtils;
import com.google.common.base.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.hc.core5.http.impl.BasicHttpTransportMetrics;
import org.apache.hc.core5.http.impl.io.AbstractMessageParser;
import org.apache.hc.core5.http.impl.io.ContentLengthInputStream;
import org.apache.hc.core5.http.impl.io.IdentityInputStream;
import org.apache.hc.core5.http.impl.io.SessionInputBufferImpl;
import org.apache.hc.core5.http.io.SessionInputBuffer;
import org.apache.hc.core5.http.message.BasicLineParser;
import org.apache.hc.core5.http.message.HeaderGroup;
import org.apache.hc.core5.http.message.StatusLine;
import org.apache.hc.core5.util.CharArrayBuffer;

/**
 * This thread reads a request and reply. It delegates messages as they are
 * found to the inheriting class.
 */
abstract class HTTPRequestReplyReader
{
	/**
	 * SUCCESS moves on to the next step, FAILURE ends the reader thread, and _100_CONTINUE means
	 * an interim reply was seen, so another reply is read for the same request.
	 */
	private enum State
	{
		SUCCESS,
		FAILURE,
		_100_CONTINUE
	}

	/**
	 * Detects a status line; leading whitespace is trimmed first, so '  HTTP/1.1 200 OK\r\n' is
	 * accepted.
	 */
	enum STARTS_WITH_HTTP implements Predicate<String> {
		INSTANCE;

		@Override
		public boolean apply(String t) {
			return t.trim().startsWith("HTTP");
		}
	}

    private static final AtomicInteger s_threadNumber = new AtomicInteger(0);
    /**
     * Shared by all readers, so each new exchange in the process takes the next number as its id.
     */
    private static final AtomicInteger s_correlationValue = new AtomicInteger(0);

    private static boolean s_debug = false;

    private final Thread m_reader;

    private final InputStream m_requestStream;
    private final InputStream m_replyStream;

    /**
     * Written by the reader thread at the start of each exchange and read by that same thread when
     * it calls back, so every callback for one exchange gets the same id.
     */
    private transient String m_correlationId;

    /**
     * Only creates the thread; nothing is read until startReading. The thread name combines the
     * subclass name, the description and a counter, e.g. '<Subclass>: <description> (1)'.
     */
    HTTPRequestReplyReader(InputStream requestStream, InputStream replyStream, String connectionDescription)
    {
        ThreadedHTTPReader run = new ThreadedHTTPReader();
        m_reader = new Thread(run, getClass().getSimpleName() + ": " +
							connectionDescription +
							" (" + s_threadNumber.incrementAndGet() +
							")");

        m_requestStream = requestStream;
        m_replyStream = replyStream;
    }

	/** Called when a request message has been found */
	protected abstract void requestMessage(RequestLine requestLine,
				HeaderGroup headers, byte[] body, String correlationId);

	/**
	 * Called when a reply has arrived, with its status line, headers and body
	 */
	protected abstract void replyMessage(StatusLine statusLine,
			HeaderGroup headers, byte[] body, String correlationId);

	/** Called if there is a problem with a request */
	protected abstract void requestError(String errorMsg, final String correlationId);

	/** Called if there is a problem with a reply */
	protected abstract void replyError(String errorMsg, final String correlationId);

    /** Starts reading both the request and reply streams */
    void startReading()
    {
    	// A Thread can be started only once, so a second call throws IllegalThreadStateException.
    	m_reader.start();
    }

    /** True once the reader thread has ended, at the end of input or after stopReading */
    boolean hasEnded()
    {
        return !m_reader.isAlive();
    }

    public void stopReading()
    {
        m_reader.interrupt(); // WARNING: this may hang in stopping. It will eventually terminate once either stream throws an IOException, eg, when closed.

        try
        {
            // Close failures are ignored because closing only serves to make a blocked read fail
            // so the thread can finish.
            m_requestStream.close();
        }
        catch (IOException e)
        {
            // do nothing
        }

        try
        {
            m_replyStream.close();
        }
        catch (IOException e)
        {
            // do nothing
        }
    }

    public static SessionInputBufferImpl newSessionInputBuffer()
    {
        SessionInputBufferImpl in = new SessionInputBufferImpl (
                new BasicHttpTransportMetrics(), 8192);
        return in;
    }

    private class ThreadedHTTPReader implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // One buffer per stream, kept for the whole connection: bytes read ahead past one
                // message stay in the buffer as the start of the next, and a fresh buffer per
                // message would lose them.
                SessionInputBufferImpl in  = newSessionInputBuffer();
                SessionInputBufferImpl out = newSessionInputBuffer();

                // The label lets a failed reply break out of both loops and end the thread.
                STATE_READ_REQUEST : while (true)
                {
                	// Each request gets a new id, and it is carried by that request and all its
                	// replies, interim 100 Continue replies included.
                	m_correlationId = Integer.toString(s_correlationValue.incrementAndGet());

                    if(State.SUCCESS != readRequest(in, m_requestStream))
                    {
                    	break STATE_READ_REQUEST;
                    }

                    // Keep reading replies while the server sends 100 Continue
                    while(true)
                    {
                        // Status 100 gives _100_CONTINUE and loops for the real reply; 200 gives
                        // SUCCESS and leaves for the next request; a failure ends the thread.
                        State mode = readReply(out, m_replyStream);

                        if (mode != State._100_CONTINUE)
                        {
                            if (State.SUCCESS != mode)
                            {
                            	break STATE_READ_REQUEST;
                            }

                            break;
                        }
                    }
                }
            }
            finally
            {
                // Runs on every exit, whether normal or by exception, so both streams are closed
                // by the time hasEnded reports true.
                if(s_debug)
                {
                    System.out.println(getName() + " reader thread has ended");
                }
                //end of input
                try {m_requestStream.close();} catch (IOException e) {}
                try {m_replyStream.close();} catch (IOException e) {}
            }
        }

        private State readRequest(SessionInputBuffer buffer, InputStream requestStream)
        {
        	try
            {
	            if(s_debug)
	            {
	            	System.out.println("Started the " + getName() + " REQUEST listener");
	            }

	            // Lines that fail the request-line test are skipped; null means end of input or an
	            // interrupt.
	            String requestLine = readLine(buffer, RequestLine.IS_VALID_REQUEST.INSTANCE, requestStream);

	            if (requestLine == null)
	            {
	            	return State.FAILURE;
	            }

	            if(s_debug)
	            {
	                System.out.println(getName() + " REQUEST " + requestLine);
	            }

	            RequestLine request = new RequestLine(requestLine);

	             HeaderGroup group = new HeaderGroup();
                 // In HttpCore, header limits of 0 mean no limit on header count or line length,
                 // and a null parser selects the default line parser.
                 group.setHeaders(AbstractMessageParser.parseHeaders(buffer, requestStream, 0, 0, null));

                 if(s_debug)
                 {
                     for (int i = 0; i < group.getHeaders().length; i++)
                     {
                         System.out.println("Header value " + group.getHeaders()[i].toString());
                     }
                 }

	            // readFully is false for requests. A request with neither chunked encoding nor
	            // Content-Length gets an empty body, so the reader does not consume the request
	            // stream to its end before reading the reply.
	            requestMessage(request, group, getBodyBytes(group, buffer, false, requestStream), m_correlationId);

	            return State.SUCCESS;
            }
        	catch(Exception e)
	        {
        		// Any exception, such as a malformed request line or header, is reported with the
        		// current id, and FAILURE then ends the thread.
        		requestError(e.getMessage(), m_correlationId);

        		return State.FAILURE;
	        }
        }

        /**
         * Chooses how the body is delimited, in this order. Chunked encoding comes first. Next, a
         * non-negative Content-Length is read as exactly that many bytes, so 12 gives a 12-byte
         * array. Next, only when readFully is set, everything up to the end of the stream is read.
         * Otherwise the body is an empty array.
         */
        private byte[] getBodyBytes(HeaderGroup group, SessionInputBuffer sessionInputBuffer,
				boolean readFully, InputStream inputStream) throws Exception {
			if(HttpUtils.isChunkedData(group))
			{
				if(s_debug)
				{
					System.out.println(getName() + " will read chunked data from the stream");
				}
				 //TODO: validate chunked encoding exceptions
                return HttpUtils.getChunkedBodyBytes(sessionInputBuffer, inputStream);
			}
			else
			{
				long length = HttpUtils.getContentLength(group);
				if (length >= 0)
				{
					if(s_debug)
					{
						System.out.println(getName() + " will read "+ length+" bytes for the body");
					}
					return StreamUtils.streamToFixedNumOfBytes(new ContentLengthInputStream(sessionInputBuffer, inputStream, length), length);
				}
				else if(readFully)
				{
					// Reads until the reply stream ends, so after such a reply the next readReply
					// meets end of input and the thread finishes.
					return StreamUtils.streamToBytes(new IdentityInputStream(sessionInputBuffer, inputStream));
				}
				else
				{
					return new byte[0];
				}
			}
		}

		private State readReply(SessionInputBuffer sessionInputBuffer, InputStream replyStream)
        {
        	try
            {
	        	if(s_debug)
	            {
	                System.out.println("Started the " + getName() + " REPLY listener");
	            }

	            String statusLine = readLine(sessionInputBuffer, STARTS_WITH_HTTP.INSTANCE, replyStream);

	            if (statusLine == null)
	            {
	            	return State.FAILURE;
	            }

	            if(s_debug)
	            {
	                System.out.println(getName() + " REPLY " + statusLine);
	            }

	            // BasicLineParser parses from a CharArrayBuffer, so the line read as a String is
	            // copied into one sized to fit it.
	            CharArrayBuffer statusLineBuffer = new CharArrayBuffer(statusLine.length());
	            statusLineBuffer.append(statusLine);
	            StatusLine status = new BasicLineParser().parseStatusLine(statusLineBuffer);
	            HeaderGroup group = new HeaderGroup();
				group.setHeaders(AbstractMessageParser.parseHeaders(sessionInputBuffer, replyStream, 0, 0, null));

	            if(s_debug)
	            {
	                for (int i = 0; i < group.getHeaders().length; i++)
	                {
	                    System.out.println(getName() + "Header value " + group.getHeaders()[i].toString());
	                }
	            }

	         	// A status that may not carry a body gets a null body, not an empty array, and no
	         	// further bytes are read for it.
	         	if(!HttpUtils.isBodyAllowed(status.getStatusCode()))
	         	{
	         		replyMessage(status, group, null, m_correlationId);

	         		// Only a continue status asks for another reply; any other bodiless status
	         		// ends the exchange with SUCCESS.
	         		if (HttpUtils.isContinue(status.getStatusCode()))
	         		{
	         			return State._100_CONTINUE;
	         		}
	         	}
	         	else
	         	{
	         		replyMessage(status, group, getBodyBytes(group, sessionInputBuffer, true, replyStream), m_correlationId);
	         	}

				return State.SUCCESS;
            }
    	    catch(Exception e )
			{
    	    	// Reported with the same id as its request, and FAILURE then ends the thread.
    	    	replyError(e.getMessage(), m_correlationId);

				return State.FAILURE;
			}
        }

        /**
         * Helper to read a line from the input, skipping lines that are not valid
         *
         * @param stream buffer to read through
         * @param valid test that the line must pass to be returned
         * @param inputStream underlying stream
         * @return the first valid line, or null at end of input or on interrupt
         * @throws IOException
         */
        private String readLine(SessionInputBuffer stream, Predicate<String> valid, InputStream inputStream) throws IOException
        {
            // Each value from read is one byte, cast straight to char, so bytes map to code points
            // 0 to 255; the returned line keeps its line ending.
            StringBuilder line = new StringBuilder();

            int res = 0;

            // Stops on end of input or interrupt; Thread.interrupted clears the interrupt flag as
            // it checks it.
            while ((res = stream.read(inputStream)) != -1 && !Thread.interrupted())
            {
                char c = (char)res;
                line.append(c);

                // A line ends at '\n'. A line that fails the test is dropped, such as a stray
                // '\r\n' seen while looking for 'HTTP'.
                if (c == '\n')
                {
                    String result = line.toString();

                    if (valid.apply(result))
                    {
                        if(s_debug)
                        {
                            System.out.println("Found the first line of message");
                        }

                        return result;
                    }
                    else
                    {
                        // Not valid so reset back for second line
                        line.setLength(0);
                    }
                }
            }

            // Only adds debug output; end of input and interrupt both return null, which callers
            // turn into FAILURE.
            if (res == -1)
            {
                if(s_debug)
                {
                    System.out.println(getName() + " EOF found during read line");
                }
            }

            return null;
        }

        /**
         * Called on the reader thread, so this returns the name given to m_reader in the
         * constructor.
         */
        private String getName()
        {
            return Thread.currentThread().getName();
        }
    }
}
