/*
 * Edits the S/MIME settings kept in the "smime_config" extension: which actions run (encrypt and
 * sign on send, decrypt and unsign on receipt), the key for each, and the encryption and signature
 * algorithms. The settings go through PanelModel, so the editor reads and writes the same layout
 * the node processor reads.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.a3utils.security.KeySelectionModel;
import com.talnoro.a3.http.mime.ui.SignatureKeySourcePanel;
import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.wsSecurity.SecurityUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The editor keeps no model between calls. restoreState builds a PanelModel from the extension's
 * Config and pushes it into the widgets, and saveState builds a new PanelModel from the widgets
 * and writes it back, so the widgets hold the only state between the two.
 */
class MIMENodeProcessorEditor extends JPanel implements INodeProcessorEditor {

	/**
	 * Fixes the left-to-right order of the action checkboxes. restoreState and saveState walk the
	 * EnumMap below instead, which iterates in the enum's declaration order, so this array only
	 * affects layout.
	 */
	private static final PanelModel.SmimeType[] ACTIONS = { PanelModel.SmimeType.ENCRYPT, PanelModel.SmimeType.SIGN,
			PanelModel.SmimeType.DECRYPT, PanelModel.SmimeType.UNSIGN };

	private final Map<PanelModel.SmimeType, JCheckBox> actions = new EnumMap<>(PanelModel.SmimeType.class);
	private final KeyPanel encryptKey;
	private final KeyPanel decryptKey;
	private final KeyPanel signKey;
	/**
	 * Supplies the signing alias. signKey is built without an alias row, so restoreState shows the
	 * sign alias here and saveState reads it from here.
	 */
	private final SignatureKeySourcePanel signatureKeySource;
	private final JComboBox<String> encryptAlgorithm = new JComboBox<>();
	private final JComboBox<String> signAlgorithm = new JComboBox<>();

	/** A key choice: the identity store, the alias and the key password. */
	private static final class KeyPanel extends JPanel {
		private final JComboBox<String> store = new JComboBox<>();
		private final JTextField alias = new JTextField();
		private final JPasswordField password = new JPasswordField();

		KeyPanel(String title, String info, List<String> stores, boolean withAlias, boolean withPassword) {
			// Zero rows with two columns lets the grid grow two components per row. Every extra
			// component, here and where the constructor appends the algorithm combos, is preceded
			// by an empty JLabel so that it lands in the right-hand column.
			super(new GridLayout(0, 2, 5, 5));
			setBorder(BorderFactory.createTitledBorder(title));
			stores.forEach(store::addItem);
			// Editable, so a store that is not in the list can be typed in; getSelectedItem then
			// returns the typed text, which read stores.
			store.setEditable(true);
			add(new JLabel(info));
			add(store);
			if (withAlias) {
				add(new JLabel());
				add(alias);
			}
			if (withPassword) {
				add(new JLabel());
				add(password);
			}
		}

		void show(KeySelectionModel model) {
			store.setSelectedItem(model.getKeyStore());
			alias.setText(model.getAlias());
			password.setText(model.getPassword());
		}

		/**
		 * The alias comes from the caller rather than the alias field, so the sign panel can take
		 * it from signatureKeySource. For a panel without a password row, the hidden field still
		 * holds what show put there, so that password is written back unchanged.
		 */
		void read(KeySelectionModel model, String aliasValue) {
			model.setKeyStore((String) store.getSelectedItem());
			model.setAlias(aliasValue);
			model.setPassword(new String(password.getPassword()));
		}
	}

	MIMENodeProcessorEditor() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createTitledBorder(GHMessages.MIMENodeProcessorEditor_SMIMESecuritySettings));

		JPanel actionPanel = new JPanel(new GridLayout(1, 0, 5, 5));
		actionPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MIMENodeProcessorEditor_actions));
		for (PanelModel.SmimeType type : ACTIONS) {
			JCheckBox box = new JCheckBox(type.toString());
			actions.put(type, box);
			actionPanel.add(box);
		}
		add(actionPanel);

		// Store URLs feed every KeyPanel's store list. Aliases from all stores are pooled into one
		// list for the signing alias chooser, with no record of which store each came from.
		List<String> stores = new ArrayList<>();
		List<String> aliases = new ArrayList<>();
		for (Iterator<IdentityStoreResource> it = AuthenticationManager.getInstance().getIdentityStores(); it.hasNext();) {
			IdentityStoreResource store = it.next();
			stores.add(store.getTaggedURL());
			aliases.addAll(store.getAliases());
		}

		encryptKey = new KeyPanel(GHMessages.MIMENodeProcessorEditor_encrypt, GHMessages.MIMENodeProcessorEditor_encryptInfo, stores, true, false);
		new MIMEAlgorithmProvider().getAlgorithms(SecurityUtils.Usage.Encrypt).forEach(encryptAlgorithm::addItem);
		// The empty label keeps the algorithm combo in the right-hand column of the two-column
		// grid.
		encryptKey.add(new JLabel());
		encryptKey.add(encryptAlgorithm);
		add(encryptKey);

		signKey = new KeyPanel(GHMessages.MIMENodeProcessorEditor_sign, GHMessages.MIMENodeProcessorEditor_signInfo, stores, false, true);
		signatureKeySource = SignatureKeySourcePanel.createWithTitledBorder(aliases, Collections.<String>emptyList(), GHMessages.MIMENodeProcessorEditor_sign, 5);
		signKey.add(new JLabel());
		signKey.add(signatureKeySource);
		new MIMEAlgorithmProvider().getAlgorithms(SecurityUtils.Usage.Sign).forEach(signAlgorithm::addItem);
		signKey.add(new JLabel());
		signKey.add(signAlgorithm);
		add(signKey);

		decryptKey = new KeyPanel(GHMessages.MIMENodeProcessorEditor_decrypt, GHMessages.MIMENodeProcessorEditor_decryptInfo, stores, true, true);
		add(decryptKey);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return GHMessages.MIMENodeProcessorEditor_SMIME;
	}

	@Override
	public void restoreState(INodeProcessorConfiguration configuration) {
		NodeProcessorExtension extension = configuration.getExtension(MIMEConstants.SMIME_CONFIG_EXTN);
		PanelModel model = new PanelModel();
		// With no extension the default PanelModel is shown, so a configuration without S/MIME
		// settings opens with the model's defaults.
		if (extension != null) {
			model.restoreState(extension.saveState());
		}
		for (Map.Entry<PanelModel.SmimeType, JCheckBox> action : actions.entrySet()) {
			action.getValue().setSelected(model.hasType(action.getKey()));
		}
		encryptKey.show(model.encryptModel);
		decryptKey.show(model.decryptModel);
		signKey.show(model.signModel);
		signatureKeySource.setSelectedCertificateAlias(model.signModel.getAlias());
		// These combos are not editable, so an algorithm the provider does not list leaves the
		// current selection unchanged, because JComboBox ignores unknown items in that case.
		encryptAlgorithm.setSelectedItem(model.encryptAlgorithm);
		signAlgorithm.setSelectedItem(model.signAlgorithm);
	}

	@Override
	public void saveState(INodeProcessorConfiguration configuration) {
		// A fresh model is used, so an unchecked action is absent from types rather than carried
		// over from an earlier state.
		PanelModel model = new PanelModel();
		for (Map.Entry<PanelModel.SmimeType, JCheckBox> action : actions.entrySet()) {
			if (action.getValue().isSelected()) {
				model.types.add(action.getKey());
			}
		}
		encryptKey.read(model.encryptModel, encryptKey.alias.getText());
		decryptKey.read(model.decryptModel, decryptKey.alias.getText());
		signKey.read(model.signModel, signatureKeySource.getSelectedCertificateAlias());
		model.encryptAlgorithm = (String) encryptAlgorithm.getSelectedItem();
		model.signAlgorithm = (String) signAlgorithm.getSelectedItem();

		// The extension is created on first save when the configuration lacks it; restoreState
		// reads the same Config through extension.saveState().
		NodeProcessorExtension extension = configuration.getExtension(MIMEConstants.SMIME_CONFIG_EXTN);
		if (extension == null) {
			extension = new NodeProcessorExtension(MIMEConstants.SMIME_CONFIG_EXTN);
			configuration.addNodeProcessorExtension(extension);
		}
		Config config = extension.saveState();
		// Cleared first so that keys written by an earlier save, but not by this model, do not
		// linger.
		config.clear();
		model.saveState(config);
	}
}
