/*
 * Swing form for editing one query segment of a URL schema. The constructor copies a QuerySegment
 * into the widgets, enables or disables fields to match, and only then wires listeners. getSegment
 * builds a new QuerySegment from whatever the widgets hold at that moment. The name-value check
 * box and the literal/parameterized radio buttons control which fields are enabled. Validity is
 * pushed to an optional owning dialog through errorStateChange when the dialog is attached and
 * again on each listened edit.
 */
package com.talnoro.http.url.schema.gui;

import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.model.QuerySegment;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.Type;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import info.clearthought.layout.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditQuerySegmentPanel extends JPanel {
    private final JCheckBox nameValuePair = new JCheckBox(GHMessages.EditQuerySegmentPanel_nameValuePair);
    private final JTextField queryNameField = new JTextField();

    private final JRadioButton parameterized = new JRadioButton(GHMessages.EditQuerySegmentPanel_parameterised);
    private final JRadioButton literal = new JRadioButton(GHMessages.EditQuerySegmentPanel_literal);

    private final JTextField parameterName = new JTextField();
    private final JCheckBox required = new JCheckBox(GHMessages.EditQuerySegmentPanel_required);

    private final JTextField literalValue = new JTextField();
    private final ScrollingTagAwareTextField defaultValue;
    private final JComboBox types;

    private GHGenericDialog owningDialog;

    /**
     * Listeners are added last, so filling the widgets from the segment fires no change or
     * document events into them.
     */
    EditQuerySegmentPanel(QuerySegment querySegment, Project project) {
    	this.defaultValue = new ScrollingTagAwareTextField(new ProjectTagDataStore(project));

        this.types = EditPathSegmentPanel.buildScalarTypeCombo();
        // The group keeps the two radio buttons mutually exclusive, so exactly one value mode is
        // active at a time.
        ButtonGroup bg = new ButtonGroup();
        bg.add(parameterized);
        bg.add(literal);

        buildGUI();
        setState(querySegment);
        setEnabledState();
        addListeners();
    }

    /**
     * Reports validity straight away, so the dialog's error state matches the loaded segment
     * before any edit. Passing null stops all later reporting, because every listener checks for
     * null first.
     */
    public void setOwningDialog(GHGenericDialog owningDialog) {
        this.owningDialog = owningDialog;

        if (owningDialog != null) {
            owningDialog.errorStateChange(!areSettingsValid());
        }
    }

    /**
     * Every field is read, including disabled ones, so text typed before a mode switch is still
     * carried into the new segment. The combo's selected item must be a Type or the cast fails.
     */
    public QuerySegment getSegment() {
        return new QuerySegment(literalValue.getText(),
                                parameterName.getText(),
                                (Type) types.getSelectedItem(),
                                defaultValue.getText(),
                                parameterized.isSelected(),
                                nameValuePair.isSelected(),
                                queryNameField.getText(),
                                required.isSelected());
    }

    private void setState(QuerySegment querySegment) {
        nameValuePair.setSelected(querySegment.isNameValuePair());
        queryNameField.setText(querySegment.getQueryName());

        parameterized.setSelected(querySegment.isParameterized());
        // Setting literal to the negation makes one radio button selected even when nothing in the
        // group was selected before.
        literal.setSelected(!querySegment.isParameterized());

        parameterName.setText(querySegment.getParameterName());
        required.setSelected(querySegment.isRequired());
        literalValue.setText(querySegment.getLiteral());
        defaultValue.setText(querySegment.getDefaultValue());
        types.setSelectedItem(querySegment.getType());
    }

    private void addListeners() {
        // Shared by the check box and both radio buttons: a toggle can change which fields are
        // enabled as well as which rules apply, so it does both.
        final ChangeListener listener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setEnabledState();

                if (owningDialog != null) {
                    owningDialog.errorStateChange(!areSettingsValid());
                }
            }
        };

        // Text edits only affect validity, not enabled state, so these callbacks just revalidate.
        // The default value, type and required widgets get no listener because areSettingsValid
        // never reads them.
        final DocumentListener docListener = new DocumentListener() {

            public void removeUpdate(DocumentEvent e) {
                if (owningDialog != null) {
                    owningDialog.errorStateChange(!areSettingsValid());
                }
            }

            public void insertUpdate(DocumentEvent e) {
                if (owningDialog != null) {
                    owningDialog.errorStateChange(!areSettingsValid());
                }
            }

            public void changedUpdate(DocumentEvent e) {
                if (owningDialog != null) {
                    owningDialog.errorStateChange(!areSettingsValid());
                }
            }

        };
        nameValuePair.addChangeListener(listener);
        parameterized.addChangeListener(listener);
        literal.addChangeListener(listener);

        parameterName.getDocument().addDocumentListener(docListener);
        queryNameField.getDocument().addDocumentListener(docListener);
        literalValue.getDocument().addDocumentListener(docListener);
    }

    /**
     * When the name-value box is ticked, only the query name is checked; an empty name gives false
     * and the value fields are ignored. When unticked, the active mode's field must be non-empty:
     * literal selected with literalValue "" gives false; parameterized selected with parameterName
     * "x" gives true.
     */
    private boolean areSettingsValid() {
        if (nameValuePair.isSelected() && queryNameField.getText().isEmpty()) {
            return false;
        }

        if (!nameValuePair.isSelected()) {
            if (literal.isSelected() && literalValue.getText().isEmpty()) {
                return false;
            }
            if (parameterized.isSelected() && parameterName.getText().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    private void setEnabledState() {
        // Each field follows its controlling toggle; required, default value and type are all tied
        // to the parameterized button.
        queryNameField.setEnabled(nameValuePair.isSelected());

        parameterName.setEnabled(parameterized.isSelected());
        required.setEnabled(parameterized.isSelected());

        literalValue.setEnabled(literal.isSelected());
        defaultValue.setEnabled(parameterized.isSelected());
        types.setEnabled(parameterized.isSelected());
    }

    private void buildGUI() {
        // TableLayout sizes above 1 are fixed pixels, so 5 is a gap row. The name panel is placed
        // at row 0 and the value panel at row 2.
        setLayout(new TableLayout(new double[][] {
                { TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.FILL },
        }));

        // The check box itself serves as the panel's title.
        ButtonTitledPanel titledPanel = new ButtonTitledPanel(nameValuePair);
        titledPanel.getContentPane().setLayout(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED }
        }));
        titledPanel.getContentPane().add(new JLabel(GHMessages.EditQuerySegmentPanel_parameterName), "0, 0");
        titledPanel.getContentPane().add(queryNameField, "2, 0");
        this.add(titledPanel, "0, 0");

        // Widgets are placed at "column, row"; odd indices are the 5-pixel gaps, so content sits
        // only in columns 0 and 2 and at even rows.
        JPanel valuePanel = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
        }));
        valuePanel.setBorder(SwingFactory.createTitledBorder(GHMessages.EditQuerySegmentPanel_value, true));
        valuePanel.add(literal, "0, 0");
        valuePanel.add(literalValue, "2, 0");

        valuePanel.add(parameterized, "0, 2");
        valuePanel.add(parameterName, "2, 2");
        valuePanel.add(new JLabel(GHMessages.EditQuerySegmentPanel_DefaultValueLabel), "0, 4");
        valuePanel.add(this.defaultValue, "2, 4");
        valuePanel.add(new JLabel(GHMessages.EditQuerySegmentPanel_type), "0, 6");
        valuePanel.add(types, "2, 6");
        valuePanel.add(required,  "2, 8");
        this.add(valuePanel, "0, 2");
    }

}
