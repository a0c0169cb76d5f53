/*
 * Supplies S/MIME algorithm names from AlgorithmTranslator: encryption names for the Encrypt
 * usage, and signature names for any other usage, including null.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.security.AlgorithmProvider;
import com.talnoro.wsSecurity.SecurityUtils;

import java.util.Collection;

public class MIMEAlgorithmProvider implements AlgorithmProvider {

	@Override
	public Collection<String> getAlgorithms(SecurityUtils.Usage usage) {
		if (usage == SecurityUtils.Usage.Encrypt) {
			return AlgorithmTranslator.getEncryptionIDs();
        } else {
            return AlgorithmTranslator.getSignatureIDs();
        }
	}
}
