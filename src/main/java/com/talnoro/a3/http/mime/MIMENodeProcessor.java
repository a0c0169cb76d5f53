package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.nodeprocessing.api.AbstractNodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityObject;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;

class MIMENodeProcessor extends AbstractNodeProcessor {

	/**
	 * One provider instance is handed to every builder through setProvider, so it does not need to
	 * be registered with java.security.Security.
	 */
	private static final Provider BC_PROVIDER = new BouncyCastleProvider();

	private final INodeProcessorConfiguration configuration;

	
	MIMENodeProcessor(INodeProcessorConfiguration nodeProcessorConfiguration) {
		this.configuration = nodeProcessorConfiguration;
	}

	/**
	 * Returns contents unchanged for null input, and returns the (reference-replaced) contents
	 * when there is no S/MIME extension or neither SIGN nor ENCRYPT is selected; otherwise returns
	 * the signed and/or encrypted part serialized as UTF-8 text or as hex, matching the node type.
	 */
	@SuppressWarnings("resource")
	@Override
	public String compileNodeContents(String contents, MessageFieldNode node, NodeProcessorSession session, Collection<String> errors) {

		if (contents == null) {
			return contents;
		}

		byte[] data;
		// Byte-array nodes hold hex text, which is decoded to raw bytes; every other node is
		// treated as text and encoded as UTF-8.
		boolean useBinaryData = isBytes(node);

		if(!useBinaryData) {

			//resolve the contentIDs for the blocks.
			StringBuilder updatedContents = new StringBuilder(contents.length());

			// Defaults to the original contents so text with no magic tag blocks passes through
			// untouched; updatedContents then holds the text with every block removed.
			StringBuilder ret = new StringBuilder(contents);
			List<MagicTagBlock> magicTagBlocks = processMagicTagBlocks(updatedContents, contents);
			if(!magicTagBlocks.isEmpty()) {
				ret = new StringBuilder(updatedContents.length());
				// References are searched in updatedContents, so the block text itself never
				// reaches the output, only the content IDs derived from it.
				replaceReferences(contents, updatedContents, magicTagBlocks, ret);
			}

			// Reassigned so the early returns below hand back the reference-replaced text rather
			// than the raw input.
			contents = ret.toString();

			try {
				data = ret.toString().getBytes("utf8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e);
			}
		}
		else {
			data = GeneralUtils.convertHexStringToBytes(contents);
		}

		NodeProcessorExtension extension = configuration.getExtension("smime_config");
		if (extension == null) {
			return contents;
		}

		// The extension's saved state is copied into a new PanelModel on each call, so edits to
		// the configuration take effect on the next compile.
		Config config = extension.saveState();

		PanelModel panelModel = new PanelModel();
		panelModel.restoreState(config);

		if (!panelModel.hasType(PanelModel.SmimeType.ENCRYPT) && !panelModel.hasType(PanelModel.SmimeType.SIGN)) {
			return contents;
			// no encryption or signing to do!
		}

		AuthenticationManager manager = session.getAuthManager();

		// A keystore setting that matches no store's tagged URL yields null here, which makes
		// getKey and getCertificate return null as well.
		IdentityStoreResource signKeyStore = getIdentityStore(manager, panelModel.signModel.getKeyStore());
		IdentityStoreResource encryptKeyStore = getIdentityStore(manager, panelModel.encryptModel.getKeyStore());

		try {
			InputStream is = new ByteArrayInputStream(data);
			try {
				// Keys and certificates for both roles are looked up whatever steps are enabled; a
				// missing store or alias simply gives null for that value.
				Key senderKey = getKey(signKeyStore, panelModel.signModel.getAlias(), panelModel.signModel.getPassword());// read from what is selected.
				X509Certificate receiverCertificate = getCertificate(encryptKeyStore, panelModel.encryptModel.getAlias());
				X509Certificate senderCertificate = getCertificate(signKeyStore, panelModel.signModel.getAlias());
				MimeBodyPart encrypted = encrypt(new MimeBodyPart(is),
						receiverCertificate,
						senderCertificate,
						senderKey,
						panelModel.signAlgorithm,
						panelModel.encryptAlgorithm,
						panelModel.hasType(PanelModel.SmimeType.SIGN),
						panelModel.hasType(PanelModel.SmimeType.ENCRYPT),
						useBinaryData);
				// writeTo writes the headers followed by the encoded body, giving the full MIME
				// entity.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				encrypted.writeTo(os);
				
				if(useBinaryData) {
					return GeneralUtils.convertBytesToHexString(os.toByteArray());
				}
				
				return new String(os.toByteArray(), "utf8");
			} finally {
				is.close();
			}
		} catch (Throwable e) {
			// Falls back to toString because some throwables carry a null message.
			errors.add(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return null;
	}

	/**
	 * Sets the configured password on the identity object before reading its key; returns null
	 * when the store is null or the alias is not in it.
	 */
	private Key getKey(IdentityStoreResource store, String alias, String password) {
		if (store != null) {
			if (store.aliasExists(alias)) {
				IdentityObject io = store.getIdentityObject(alias);
				io.setPassword(password);
				return io.getKey();
			}
		}

		return null;
	}

	/**
	 * Returns null when the store is null or holds no such alias.
	 */
	private X509Certificate getCertificate(IdentityStoreResource store, String alias) {
		if (store != null) {
			if (store.aliasExists(alias)) {
				return store.getIdentityObject(alias).getCertificate();
			}
		}

		return null;
	}


	/**
	 * Linear search over the manager's stores; the first store whose tagged URL equals the setting
	 * wins, and null is returned when none matches, including when the setting is null.
	 */
	private IdentityStoreResource getIdentityStore(AuthenticationManager manager, String keyStore) {
		for (Iterator<IdentityStoreResource> resources = manager.getIdentityStores(); resources.hasNext();) {
			IdentityStoreResource store = resources.next();
			if (store.getTaggedURL().equals(keyStore)) {
				return store;
			}

		}
		return null;
	}

	/**
	 * Signs and/or encrypts the given part for the specified certificates and
	 * algorithms. Signing takes place before encryption. The Message-ID and
	 * MIME-Version headers are preserved.
	 *
	 * @param mimePart
	 *            the part to be encrypted and/or signed
	 * @param receiverCert
	 *            The certificate to be used for encryption
	 * @param senderCert
	 *            The certificate to be used for signing
	 * @param key
	 *            The key to be used for signing.
	 * @param digest
	 *            The signature algorithm used for signing
	 * @param algo
	 *            The algorithm used for encryption
	 * @param sign
	 *            whether the part is signed
	 * @param encrypt
	 *            whether the part is encrypted
	 * @param useBinaryEncoding
	 *            whether the binary content transfer encoding is used
	 * @throws Exception
	 */
	protected MimeBodyPart encrypt(MimeBodyPart mimePart,
			X509Certificate receiverCert,
			X509Certificate senderCert,
			Key key,
			String digest,
			String algo,
			boolean sign,
			boolean encrypt,
			boolean useBinaryEncoding) throws Exception {
		// hang onto the headers and set them back after signing/encryption
		String[] messageId = removeHeader(mimePart, "Message-ID");
		// Removing these headers first keeps them out of the signed and encrypted inner content so
		// they can be placed on the outermost part afterwards.
		String[] mimeVersion = removeHeader(mimePart, "MIME-Version");

		// Signing before encrypting means the envelope wraps the whole multipart/signed part,
		// signature included.
		if (sign) {
			// sign the mimePart
			mimePart = sign(senderCert, key, digest, mimePart, useBinaryEncoding);
		}

		if (encrypt) {
			// encrypt the mimePart with the receiver's certificate
			mimePart = encrypt(receiverCert, algo, mimePart, useBinaryEncoding);
		}

		// Restored onto whatever part is now outermost, which is the original part only when
		// neither step ran.
		setHeader(mimePart, messageId, "Message-ID");
		setHeader(mimePart, mimeVersion, "MIME-Version");
		return mimePart;
	}

	/**
	 * values is null when the header was absent before, and then nothing is set.
	 */
	private void setHeader(MimeBodyPart mimePart, String[] values, String headerName) throws MessagingException {
		// set the headers back in on the encrypted body part
		if ((values != null) && (values.length > 0)) {
			for (String value : values) {
				mimePart.setHeader(headerName, value);
			}
		}
	}

	private String[] removeHeader(MimeBodyPart mimePart, String headerName) throws MessagingException {

		String[] values = mimePart.getHeader(headerName);

		mimePart.removeHeader(headerName);
		return values;
	}

	/**
	 * Builds a key-transport recipient from the receiver's certificate and maps the configured
	 * algorithm name to an OID through AlgorithmTranslator; an unknown name ends in
	 * IllegalArgumentException before any encryption happens.
	 */
	private MimeBodyPart encrypt(X509Certificate receiverCert, String algo, MimeBodyPart mimeBodyPart, boolean useBinaryEncoding)
	throws CertificateEncodingException, CMSException, SMIMEException, MessagingException {
		SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(receiverCert).setProvider(BC_PROVIDER));

		if(useBinaryEncoding) {
			gen.setContentTransferEncoding("binary");
		}
		
		ASN1ObjectIdentifier algoId = AlgorithmTranslator.getEncryptionAlgorithm(algo);
		if (algoId == null) {
			throw new IllegalArgumentException(GHMessages.MIMENodeProcessor_InvalidAlgorithm + ": " + algo);
		}
		OutputEncryptor encrytor = new JceCMSContentEncryptorBuilder(algoId).setProvider(BC_PROVIDER).build();
		return gen.generate(mimeBodyPart, encrytor);
	}

	/**
	 * The digest string is passed as the JCA signature algorithm name, and the key is cast to
	 * PrivateKey, so a key of another type raises ClassCastException.
	 */
	private MimeBodyPart sign(X509Certificate senderCert, Key key, String digest, MimeBodyPart mimeBodyPart, boolean useBinaryEncoding) throws OperatorCreationException, CertificateEncodingException, SMIMEException, MessagingException {


		SMIMESignedGenerator gen = new SMIMESignedGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC_PROVIDER)
				.build(digest
						, (PrivateKey)key,
						senderCert));
		
		if(useBinaryEncoding) {
			gen.setContentTransferEncoding("binary");
		}

		// The generator returns a multipart/signed body; it is wrapped in a new part and
		// updateHeaders is called so that part's Content-Type header is written from the multipart
		// before it is returned.
		MimeMultipart signedMultipart = gen.generate(mimeBodyPart);
		UpdatableMimeBodyPart signed = new UpdatableMimeBodyPart();
		signed.setContent(signedMultipart, signedMultipart.getContentType());
		signed.updateHeaders();
		return signed;
	}

	/**
	 * Undoes compile in reverse order: decrypts first, then strips the signature, and each step
	 * runs only when both the configuration selects it and the part's content type shows it
	 * applies.
	 */
	@Override
	public String decompileNodeContents(String contents, NodeDecompileContext decompileContext, MessageFieldNode expected, Collection<String> errors, TagDataStore tagDataStore) {
		if (contents == null) {
			return contents;
		}

		NodeProcessorExtension extension = configuration.getExtension("smime_config");
		if (extension == null) {
			return contents;
		}

		try {
			InputStream is = asStream(contents, expected);

			try {
				MimeBodyPart part = new MimeBodyPart(is);

				Config config = extension.saveState();

				PanelModel panelModel = new PanelModel();
				panelModel.restoreState(config);

				//decrypt first.
				if (panelModel.hasType(PanelModel.SmimeType.DECRYPT) && MIMEUtils.isEncryptedMimeContentType(part.getContentType())) {

					// Keys here come from the global AuthenticationManager instance, not from a
					// session.
					AuthenticationManager manager = AuthenticationManager.getInstance();

					IdentityStoreResource keyStore = getIdentityStore(manager, panelModel.decryptModel.getKeyStore());
					Key key = getKey(keyStore, panelModel.decryptModel.getAlias(), panelModel.decryptModel.getPassword());
					Certificate cert = getCertificate(keyStore, panelModel.decryptModel.getAlias());
					part = decrypt(part, cert, key, panelModel.encryptAlgorithm);
				}

				if(panelModel.hasType(PanelModel.SmimeType.UNSIGN) && MIMEUtils.isSignedMimeContentType(part.getContentType())) {
					// Keeps only the inner content of the multipart/signed part, dropping the
					// signature part.
					part = getSignedContent(part);
				}

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				part.writeTo(os);
				
				byte[] messageBytes = os.toByteArray();
				// The output format follows the expected node's type, as with the input in
				// asStream.
				if(isBytes(expected)) {
					return GeneralUtils.convertBytesToHexString(messageBytes);
				}
				
				return new String(messageBytes, "utf8");
			} finally {
				is.close();
			} 
			
		} catch (Exception e) {
			// The exception message is recorded and null is returned to signal failure.
			errors.add(e.getMessage());
		}

		return null;
	}

	/**
	 * Hex-decodes for byte-array nodes; otherwise encodes as UTF-8, falling back to the platform
	 * default charset if UTF-8 is reported unsupported.
	 */
	private InputStream asStream(String contents, MessageFieldNode expected) {
		if(isBytes(expected)) {
			return new ByteArrayInputStream(GeneralUtils.convertHexStringToBytes(contents));
		}
		
		try {
			return new ByteArrayInputStream(contents.getBytes("utf8"));
		} catch (UnsupportedEncodingException e) {
			return new ByteArrayInputStream(contents.getBytes());
		}
		
	}

	/**
	 * A node counts as binary when either its core type or its type is the very BYTE_ARRAY type
	 * instance, compared by identity.
	 */
	private boolean isBytes(MessageFieldNode expected) {

		boolean useBinaryData = false;
		if(expected.getCoreType()==NativeTypes.BYTE_ARRAY.getInstance() || expected.getType() == NativeTypes.BYTE_ARRAY.getInstance()) {
			useBinaryData = true;
		} 
		return useBinaryData;
	}

	/**
	 * Expects the part's content to be a MimeMultipart; any other content raises
	 * ClassCastException.
	 */
	private MimeBodyPart getSignedContent(MimeBodyPart part) throws Exception {
		return new SMIMESigned((MimeMultipart)part.getContent()).getContent();
	}

	/**
	 * The recipient entry is found by the identifier built from the given certificate; if the
	 * envelope has no entry for it, a GeneralSecurityException is thrown, otherwise the content is
	 * decrypted with the private key and parsed back into a MimeBodyPart.
	 */
	protected MimeBodyPart decrypt(MimeBodyPart encrypted, Certificate cert, Key key, String cipherName) throws Exception {
		SMIMEEnveloped m = new SMIMEEnveloped(encrypted);

		RecipientId recId = new JceKeyTransRecipientId((X509Certificate)cert);

		RecipientInformationStore recipients = m.getRecipientInfos();
		RecipientInformation   recipient = recipients.get(recId);

		//Check that the recipient id'd (the acutal certificate that was used, and that we found) actually matches the certificate that makes the recipient info.
		//if the wrong cert is selected for the key on the candidate used. Report that.

		if (recipient == null) {
			throw new GeneralSecurityException("Certificate does not match part signature");
		}

		return SMIMEUtil.toMimeBodyPart(recipient.getContent(new JceKeyTransEnvelopedRecipient((PrivateKey) key).setProvider(BC_PROVIDER)));
	}

	/**
	 * Copies the text between MAGIC_TAG_BLOCK matches into updatedContents, so it ends up as
	 * contents with every block removed. For example, with a block at index 1 to 4 in "A[B]C",
	 * updatedContents becomes "AC". Each block records a start computed in updatedContents, the
	 * match start in the original contents, and the matched text.
	 */
	private List<MagicTagBlock> processMagicTagBlocks(StringBuilder updatedContents, String contents) {
		List<MagicTagBlock> ret = new ArrayList<MagicTagBlock>();
	
		Matcher matcher = MIMEUtils.MAGIC_TAG_BLOCK.matcher(contents);
	
		int startIndex = 0;
		while(matcher.find()) {
			int endIndex = matcher.start();
			updatedContents.append(contents.substring(startIndex, endIndex));
	
			ret.add( new MagicTagBlock(calculateMagicTagBlockStart(updatedContents) , endIndex, matcher.group()));
	
			startIndex = matcher.end();
		}
	
		updatedContents.append(contents.substring(startIndex, contents.length()));
		return ret;
	}

	/**
	 * Copies updatedContents into ret, replacing each MAGIC_TAG_REF match with the content ID of
	 * the closest block whose region holds the match, or with an empty string when none does.
	 */
	private void replaceReferences(String contents, StringBuilder updatedContents, List<MagicTagBlock> magicTagBlocks, StringBuilder ret) {
		Matcher matcher = MIMEUtils.MAGIC_TAG_REF.matcher(updatedContents);
	
		// The full length is an upper bound on any distance, so any in-region block can win the
		// first comparison.
		int maxDistance = updatedContents.length();
		//Write everything up to the ref to ret
		//Write the real ref
		//Write everything up to end of REF to ret.
	
		int startIndex = 0;
		while(matcher.find()) {
			ret.append(updatedContents.substring(startIndex, matcher.start()));
			//find which magic tag this is in region of.
			ret.append(getContentID(magicTagBlocks, matcher, maxDistance));
			startIndex = matcher.end();
		}
		ret.append(updatedContents.substring(startIndex, updatedContents.length()));
	}

	private String getContentID(List<MagicTagBlock> magicTagBlocks, Matcher matcher, int maxDistance) {
		int start = matcher.start();
	
		MagicTagBlock mtb = getMagicTagBlock(maxDistance, start, magicTagBlocks);
	
		if(mtb!=null) {
			return mtb.getTagValue(start, matcher.group());
		}
	
		return "";
	}

	/**
	 * Uses a strict less-than comparison, so when two blocks are equally close, the one earlier in
	 * the list is kept.
	 */
	private MagicTagBlock getMagicTagBlock(int maxDistance, int start, List<MagicTagBlock> magicTagBlocks) {
		MagicTagBlock ret = null;
		int distance = maxDistance;
	
		for(MagicTagBlock mtb:magicTagBlocks) {
			if(mtb.isInRegion(start)) {
	
				int dbDistance = mtb.distance(start);
				if(dbDistance < distance) {
					distance = dbDistance;
					ret = mtb;
				}
			}
		}
		return ret;
	}

	/**
	 * Takes the text between the last newline and the last "--" as a boundary, then returns where
	 * that text first appears. For example, in "p--\nq\np--" the last "--" is at 7 and the newline
	 * before it at 5, giving boundary "p" and result 0. With no "--" at all, substring raises
	 * StringIndexOutOfBoundsException.
	 */
	private int calculateMagicTagBlockStart(StringBuilder updatedContents) {
		int endIndex = updatedContents.lastIndexOf("--");
		int startIndex = updatedContents.lastIndexOf("\n", endIndex);
	
		String boundary = updatedContents.substring(startIndex + 1, endIndex);
	
		return updatedContents.indexOf(boundary);
	}
	
	/**
	 * Re-declares the protected updateHeaders as public so sign can call it on the wrapper part.
	 */
	private static final class UpdatableMimeBodyPart extends MimeBodyPart {
		@Override
		public void updateHeaders() throws MessagingException {
			super.updateHeaders();
		}
	}

}
