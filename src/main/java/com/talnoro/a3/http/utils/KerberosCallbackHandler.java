/*
 * Answers JAAS callbacks with a principal and password fixed at construction, and passes text
 * messages from the login module to java.util.logging at the matching level.
 */
package com.talnoro.a3.http.utils;

import java.io.IOException;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class KerberosCallbackHandler implements CallbackHandler
{
	private final String principal;
	private final String password;

	public KerberosCallbackHandler(String user, String password)
	{
		this.principal = user;
		this.password = password;
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		// Callbacks are handled in array order; the first unsupported one throws, leaving later
		// ones unanswered while earlier ones are already filled. The password must be non-null,
		// since toCharArray is called on it.
		for(Callback callback : callbacks)
			if(callback instanceof NameCallback)
			{
				final NameCallback nc = (NameCallback) callback;
				nc.setName(principal);
			}
			else if(callback instanceof PasswordCallback)
			{
				final PasswordCallback pc = (PasswordCallback) callback;
				pc.setPassword(password.toCharArray());
			}
			else if(callback instanceof TextOutputCallback)
			{
				final TextOutputCallback toc = (TextOutputCallback) callback;
				switch(toc.getMessageType())
				{
					case TextOutputCallback.INFORMATION:
						Logger.getLogger(getClass().getName()).info(toc.getMessage());
						break;
					case TextOutputCallback.ERROR:
						Logger.getLogger(getClass().getName()).severe(toc.getMessage());
						break;
					case TextOutputCallback.WARNING:
						Logger.getLogger(getClass().getName()).warning(toc.getMessage());
						break;
					default:
						// Any message type other than INFORMATION, ERROR or WARNING throws
						// IOException, not UnsupportedCallbackException.
						throw new IOException("Unsupported message type: " + toc.getMessageType());
				}
			}
			else
			{
				throw new UnsupportedCallbackException(callback, "Unknown Kerberos Callback: " + callback.getClass().getName());
			}

	}
}
