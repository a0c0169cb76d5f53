/*
 * Wraps a single-line text field in a padded panel and turns each edit of the text into a property
 * change fired on that panel, so code listening on the panel learns whether the current literal is
 * non-blank.
 */
package com.talnoro.http.url.schema.gui;

import com.talnoro.swing.DocumentListenerAllAdapter;

import info.clearthought.layout.TableLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

class AddLiteralPanel {

    static final String LITERAL_EDITED = "literal_edited";

    private final JPanel m_panel;

    private final JTextComponent m_literalText;

    AddLiteralPanel() {
        m_panel = new JPanel();
        m_literalText = X_buildLiteralText();

        X_build();
    }

    JPanel getPanel() {
        return m_panel;
    }

    String getLiteral() {
        return m_literalText.getText();
    }

    private void X_build() {
        m_panel.setLayout(new TableLayout(new double[][]{{5, TableLayout.FILL, 5},
            {5, TableLayout.PREFERRED, 5}}));
        m_panel.add(m_literalText, "1,1");
    }

    private JTextComponent X_buildLiteralText() {
        final JTextComponent text = new JTextField();
        text.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent e) {
                boolean valid = StringUtils.isNotBlank(text.getText());
                // The old value is always the opposite of the new one, so the event is never
                // dropped as unchanged; valid is false for empty or whitespace-only text.
                getPanel().firePropertyChange(LITERAL_EDITED, !valid, valid);
            }
        });
        return text;
    }
}
