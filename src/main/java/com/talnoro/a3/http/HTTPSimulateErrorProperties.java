/*
 * Holds the status code and text for a simulated HTTP error. It stores them under 'errorCode' and
 * 'statusText' with 503 and 'Unavailable' as defaults, and reports every setter change through the
 * inherited changeSupport.
 */
package com.talnoro.a3.http;

import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.passthrough.SimulateErrorProperties;

import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;

class HTTPSimulateErrorProperties extends SimulateErrorProperties
{
	private static final String ERROR_CODE_KEY = "errorCode";
	private static final String STATUS_TEXT_KEY = "statusText";

	private int errorCode = 503;
	private String statusText = "Unavailable";

	@Override
	public void doLoad(Config config)
	{
		// Missing keys fall back to the same defaults as the field initialisers.
		this.errorCode = config.getInt(ERROR_CODE_KEY, 503);
		this.statusText = config.getString(STATUS_TEXT_KEY, "Unavailable");
	}

	@Override
	public void doSave(Config config)
	{
		config.set(ERROR_CODE_KEY, this.errorCode);
		config.set(STATUS_TEXT_KEY, this.statusText);
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		PropertyChangeSupport changeSupport = this.changeSupport;
		int oldErrorCode = this.errorCode;
		this.errorCode = errorCode;
		// PropertyChangeSupport sends no event when the old and new values are equal.
		changeSupport.firePropertyChange(ERROR_CODE_KEY, oldErrorCode, errorCode);
	}

	@Override
	public String getDisplayText()
	{
		// An error code of 0 is shown as an empty string and any other code as its digits, so 503
		// shows as '503'.
		return MessageFormat.format(GHMessages.HTTPPassThroughFactory_statusCodeStatusText, super.getDelayText(), this.errorCode == 0 ? "" : String.valueOf(this.errorCode), this.statusText);
	}

	public String getStatusText()
	{
		return statusText;
	}

	public void setStatusText(String statusText)
	{
		PropertyChangeSupport changeSupport = this.changeSupport;
		String oldStatusText = this.statusText;
		this.statusText = statusText;
		changeSupport.firePropertyChange(STATUS_TEXT_KEY, oldStatusText, statusText);
	}
}
