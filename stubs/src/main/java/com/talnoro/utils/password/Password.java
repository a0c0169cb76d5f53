// Stand-in for the host product's password, kept in plain and encrypted form.
package com.talnoro.utils.password;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted text is "{AES}" followed by the Base64 of the AES-encrypted UTF-8 password. The key is
 * made at random when the class loads (the host keeps its own key), so text encrypted in another
 * run does not decrypt here.
 */
public class Password {

	private static final String PREFIX = "{AES}";
	private static final SecretKeySpec KEY = new SecretKeySpec(newKey(), "AES");

	private static byte[] newKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return key;
	}

	private String password;

	public Password() {
	}

	/** A password from its encrypted form. */
	public Password(String encrypted) throws UnknownAlgorithmException, InvalidPasswordException {
		this.password = decrypt(encrypted);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncryptedPassword() {
		return encrypt(password);
	}

	public static boolean isEncrypted(String s) {
		return s != null && s.startsWith(PREFIX);
	}

	public static String decrypt(String encrypted) throws UnknownAlgorithmException, InvalidPasswordException {
		if (!isEncrypted(encrypted)) {
			throw new UnknownAlgorithmException("Not an encrypted password");
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, KEY);
			byte[] plain = c.doFinal(Base64.getDecoder().decode(encrypted.substring(PREFIX.length())));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new InvalidPasswordException("The encrypted password cannot be decrypted", e);
		}
	}

	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, KEY);
			return PREFIX + Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The decrypted password, or s itself when it is not encrypted or cannot be decrypted. */
	public static String safeDecrypt(String s) {
		if (!isEncrypted(s)) {
			return s;
		}
		try {
			return decrypt(s);
		} catch (UnknownAlgorithmException | InvalidPasswordException e) {
			return s;
		}
	}

	/** The encrypted form of s; null stays null. */
	public static String safeEncrypt(String s) {
		return encrypt(s);
	}
}
