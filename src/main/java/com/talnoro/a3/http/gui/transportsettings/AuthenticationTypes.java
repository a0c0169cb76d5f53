/*
 * Lists four authentication schemes, each pairing a localized display name with a localized
 * tooltip held in final fields and returned unchanged by the two getters.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.http.nls.GHMessages;

enum AuthenticationTypes {

	Basic(GHMessages.AuthenticationTypes_basic,
			GHMessages.AuthenticationTypes_basicTooltip),
	Digest(GHMessages.AuthenticationTypes_digest,
			GHMessages.AuthenticationTypes_digestTooltip),
	NTLM(GHMessages.AuthenticationTypes_NTLM,
			GHMessages.AuthenticationTypes_NTLMTooltip),
	SPNEGO(GHMessages.AuthenticationTypes_SPENEGO,
			GHMessages.AuthenticationTypes_SPENEGOTooltip);


	/**
	 * Every constant passes its tooltip message as the second argument, so getRfcDescription
	 * returns tooltip text.
	 */
	private AuthenticationTypes(String type,
			String rfcDescription) {
		m_type = type;
		m_rfcDescription = rfcDescription;

	}

	public String getType() {
		return m_type;
	}



	public String getRfcDescription() {
		return m_rfcDescription;
	}




	private final String m_type;

	private final String m_rfcDescription;



}
