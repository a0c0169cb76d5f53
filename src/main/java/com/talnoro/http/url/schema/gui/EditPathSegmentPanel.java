/*
 * Lets the user edit one path segment either as literal text or as a named parameter with a scalar
 * type, chosen with two mutually exclusive radio buttons. The constructor loads the given segment
 * into the widgets, sets which inputs are enabled, and only then attaches listeners. getSegment
 * then builds a new segment from the current values of all fields, including the disabled ones.
 */
package com.talnoro.http.url.schema.gui;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.model.PathSegment;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class EditPathSegmentPanel extends JPanel {
    private final JRadioButton parameterized = new JRadioButton(GHMessages.EditPathSegmentPanel_parameterised);
    private final JRadioButton literal = new JRadioButton(GHMessages.EditPathSegmentPanel_literal);

    private final JTextField parameterNameField = new JTextField();
    private final JTextField literalField = new JTextField();
    private final JComboBox types = buildScalarTypeCombo();

    EditPathSegmentPanel(PathSegment pathSegment) {
        ButtonGroup bg = new ButtonGroup();
        bg.add(this.parameterized);
        bg.add(this.literal);

        buildGUI();
        setState(pathSegment);
        setEnabledState();
        addListeners();
    }

    public PathSegment getSegment() {
        // The literal text and the parameter name and type are all passed whichever mode is
        // chosen; the parameterized flag tells the segment which of them applies.
        return new PathSegment(this.literalField.getText(), parameterNameField.getText(), (Type) this.types.getSelectedItem(), this.parameterized.isSelected());
    }

    private void addListeners() {
        ChangeListener listener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                setEnabledState();
            }


        };

        // Both buttons get the listener because switching within the button group changes the
        // state of each of them.
        parameterized.addChangeListener(listener);
        literal.addChangeListener(listener);
    }

    /**
     * Offers every default type except the message type; the types go into a new list first, so
     * the removal affects only that copy.
     */
    static JComboBox buildScalarTypeCombo() {
        List<Type> types = new ArrayList<Type>(TypeManager.INSTANCE.getDefaultTypes().toList());
        types.remove(NativeTypes.MESSAGE.getInstance());

        return new JComboBox(types.toArray());
    }

    private void setState(PathSegment pathSegment) {
        parameterized.setSelected(pathSegment.isParameterized());
        literal.setSelected( !pathSegment.isParameterized() );
        parameterNameField.setText(pathSegment.getParameterName());
        // If the segment's type is not among the combo items, this non-editable combo keeps its
        // current selection.
        types.setSelectedItem(pathSegment.getType());
        literalField.setText(pathSegment.getLiteral());
    }

    /**
     * Only the inputs for the chosen mode stay editable: the name field and type combo for a
     * parameter, the literal field otherwise.
     */
    private void setEnabledState() {
        boolean isParameterized = parameterized.isSelected();
        parameterNameField.setEnabled(isParameterized);
        literalField.setEnabled(!isParameterized);
        types.setEnabled(isParameterized);
    }

    private void buildGUI() {
        setLayout(new TableLayout(new double[][]{
                {TableLayout.PREFERRED,
                    5,
                    TableLayout.FILL},
                {TableLayout.PREFERRED,
                    5,
                    TableLayout.PREFERRED,
                    5,
                    TableLayout.PREFERRED}}));

        add(this.literal, "0,0");
        add(this.literalField, "2,0");

        add(this.parameterized, "0,2");
        add(this.parameterNameField, "2,2");

        add(new JLabel(GHMessages.EditPathSegmentPanel_type), "0,4");
        add(this.types, "2,4");
    }

}
