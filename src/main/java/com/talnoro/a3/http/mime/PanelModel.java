/*
 * Editor model for S/MIME settings: the chosen operation types, key selections for encrypting,
 * decrypting and signing, and the encryption and signing algorithm names. saveState writes these
 * as "type" children, "encrypt", "decrypt" and "sign" child configs and two algorithm strings, and
 * restoreState reads the same layout back. Operation types are stored by enum name, so saved
 * configs do not depend on the localized display text.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.security.KeySelectionModel;
import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

final class PanelModel {
	KeySelectionModel encryptModel;
	KeySelectionModel decryptModel;
	String encryptAlgorithm;

	KeySelectionModel signModel;
	String signAlgorithm;

	Set<SmimeType> types;

	/**
	 * Each constant carries a localized description that toString returns for display.
	 */
	public static enum SmimeType {
		NONE(GHMessages.MIMENodeProcessorEditor_none),
		ENCRYPT(GHMessages.MIMENodeProcessorEditor_encrypt),
		SIGN(GHMessages.MIMENodeProcessorEditor_sign),
		DECRYPT(GHMessages.MIMENodeProcessorEditor_decrypt),
		UNSIGN(GHMessages.MIMENodeProcessorEditor_unsign);

		private final String description;

		private SmimeType(final String description) {
			this.description = description;
		}

		/**
		 * Returns a {@link SmimeType} from the given name. If the parameter does not match any {@link SmimeType} value returns {@link SmimeType#NONE}.
		 */
		public static SmimeType getType(final String type) {
			try {
				return valueOf(type);
			} catch(final IllegalArgumentException e) {
				return NONE;
			}
		}

		@Override
		public String toString() {
			return this.description;
		}
	}

	public PanelModel() {
		encryptModel = new KeySelectionModel();
		decryptModel = new KeySelectionModel();
		signModel = new KeySelectionModel();

		types = new HashSet<>();
	}

	public boolean hasType(final SmimeType type) {
		return types.contains(type);
	}

	/**
	 * The set of types is replaced completely, but a key model or algorithm whose entry is missing
	 * from config keeps its current value.
	 */
	void restoreState(final Config config) {
		final Collection<Config> typeConfigs = config.getChildrenCalled("type");

		types.clear();

		for (final Config typeConfig : typeConfigs) {
			// Each "type" child is read with NONE passed as the fallback.
			types.add((SmimeType) typeConfig.getEnumForTextValue(SmimeType.class, SmimeType.NONE));
		}

		if(config.getChild("encrypt") != null) {
			this.encryptModel.restoreState(config.getChild("encrypt"));
		}

		if(config.getChild("decrypt") != null) {
			this.decryptModel.restoreState(config.getChild("decrypt"));
		}

		if(config.getString("encryptAlgo") != null) {
			this.encryptAlgorithm = config.getString("encryptAlgo");
		}

		if(config.getString("signAlgo") != null) {
			this.signAlgorithm = config.getString("signAlgo");
		}

		if (config.getChild("sign") != null) {
			this.signModel.restoreState(config.getChild("sign"));
		}
	}

	/**
	 * Appends to config without clearing it, and always writes all three key configs and both
	 * algorithm strings even when the set of types is empty.
	 */
	void saveState(final Config config) {
		// The types come from a HashSet, so the order of the "type" children is not fixed.
		for (final SmimeType type : types) {
			final Config typeConfig = config.createNew("type");
			typeConfig.setTextValue(type.name());
			config.addChild(typeConfig);
		}

		final Config encryptConfig = config.createNew("encrypt");
		this.encryptModel.saveState(encryptConfig);
		config.addChild(encryptConfig);

		final Config decryptConfig = config.createNew("decrypt");
		this.decryptModel.saveState(decryptConfig);
		config.addChild(decryptConfig);

		final Config signConfig = config.createNew("sign");
		this.signModel.saveState(signConfig);
		config.addChild(signConfig);

		config.set("encryptAlgo", this.encryptAlgorithm);
		config.set("signAlgo", this.signAlgorithm);
	}
}
