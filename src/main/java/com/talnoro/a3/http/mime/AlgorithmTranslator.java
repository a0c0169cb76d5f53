/*
 * Builds, once at class load, the S/MIME algorithms that Bouncy Castle can actually use: a
 * name-to-OID map of content encryption algorithms and a sorted list of signature algorithm names.
 * Each candidate is probed by trying it, and any that throws is logged at FINEST and left out.
 * Callers look up an OID by display name, or get sorted, read-only name collections.
 */
package com.talnoro.a3.http.mime;

import java.lang.reflect.Field;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * Collects the encryption and signature algorithms supported by Bouncy Castle.
 */
class AlgorithmTranslator {

    static final Logger log = Logger.getLogger(AlgorithmTranslator.class.getName());

    /**
     * Keys are CMSAlgorithm field names with underscores turned into spaces.
     */
    private static final Map<String, ASN1ObjectIdentifier> ENCRYPTION_ALGS = new HashMap<String, ASN1ObjectIdentifier>();
    /**
     * Sorted once after filling; getSignatureIDs exposes this list read-only.
     */
    private static final List<String> SIGNATURE_ALGS = new ArrayList<String>();

    static {
        addEncryptionAlgo();
        addSignatureAlgo();
    }

    private static void addSignatureAlgo() {
        DefaultSignatureAlgorithmIdentifierFinder signatureAlgoIdentifier = new DefaultSignatureAlgorithmIdentifierFinder();

        // Only services of type "Signature" are considered, and each is kept only if the
        // identifier finder can map its name.
        for (Provider.Service service : new BouncyCastleProvider().getServices()) {
            if (service.getType().equals("Signature")) {

                try {
                    signatureAlgoIdentifier.find(service.getAlgorithm());
                    SIGNATURE_ALGS.add(service.getAlgorithm());
                } catch (IllegalArgumentException e) {
                    log.log(Level.FINEST, service.getAlgorithm() + " is not a valid Signature Algorithm.");
                }
            }
        }

        Collections.sort(SIGNATURE_ALGS);

    }

    private static void addEncryptionAlgo() {

        // Every declared field of CMSAlgorithm is tried; one is kept only if its value, used as an
        // OID, lets a content encryptor be built.
        Field[] declaredFields = CMSAlgorithm.class.getDeclaredFields();
        for (Field cmsAlgo : declaredFields) {
            cmsAlgo.setAccessible(true);
            final String cmsAlgoName = cmsAlgo.getName();
            try {
                // For a static field the argument to get is ignored, so passing the name has no
                // effect.
                ASN1ObjectIdentifier cmsAlgoId = (ASN1ObjectIdentifier) cmsAlgo.get(cmsAlgoName);
                JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(cmsAlgoId);
                builder.setProvider(new BouncyCastleProvider());
                // The built encryptor is discarded; building it only checks that the algorithm is
                // usable.
                builder.build();

                // For example, field AES128_CBC is stored under "AES128 CBC".
                ENCRYPTION_ALGS.put(cmsAlgoName.replace("_", " "), cmsAlgoId);
            } catch (CMSException | IllegalArgumentException | IllegalAccessException e) {
                log.log(Level.FINEST, cmsAlgoName + " is not a valid Encryption Algorithm.");
            }
        }
    }

    /**
     * Expects a display name as returned by getEncryptionIDs; an unknown name gives null.
     */
    static ASN1ObjectIdentifier getEncryptionAlgorithm(String id) {
        return ENCRYPTION_ALGS.get(id);
    }

    static Collection<String> getEncryptionIDs() {
        // Copies and sorts the keys on every call, since the HashMap keeps no order.
        List<String> ids = new ArrayList<String>(ENCRYPTION_ALGS.keySet());
        Collections.sort(ids);

        return Collections.unmodifiableCollection(ids);
    }

    static Collection<String> getSignatureIDs() {
        return Collections.unmodifiableCollection(SIGNATURE_ALGS);
    }

}
