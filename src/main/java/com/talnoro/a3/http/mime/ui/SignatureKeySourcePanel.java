/*
 * Builds a signature key source panel from certificate aliases and SAML names, both passed
 * unchanged to the base panel constructor. The static factories construct the panel and then
 * attach a border. createWithTitledBorder wraps an equal-width empty padding border inside a
 * titled frame and delegates to createWithBorder.
 */
package com.talnoro.a3.http.mime.ui;

import com.talnoro.a3.a3utils.security.BaseSignatureKeySourcePanel;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class SignatureKeySourcePanel extends BaseSignatureKeySourcePanel {

    public SignatureKeySourcePanel(final Iterable<String> certificateAliases, final Iterable<String> samls) {
        super(certificateAliases, samls);
    }

    public static SignatureKeySourcePanel createWithTitledBorder( final Iterable<String> certificateAliases, final Iterable<String> samls, final String borderTitle, final int borderSize) {
        // The same borderSize goes to all four sides, so 5 gives 5 pixels of padding on each side
        // inside the titled frame.
        return createWithBorder(certificateAliases, samls, BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(borderTitle), BorderFactory.createEmptyBorder(borderSize, borderSize, borderSize, borderSize)));
    }
    
    public static SignatureKeySourcePanel createWithBorder( final Iterable<String> certificateAliases, final Iterable<String> samls, final Border border) {
        SignatureKeySourcePanel sksp = new SignatureKeySourcePanel(certificateAliases, samls);
        sksp.setBorder(border);
        return sksp;
    }
}
