/*
 * Swing panel that edits the expander's charset property with an encodings combo box and its
 * inline charset field name with a text field. Any edit fires the single registered change
 * listener. Values reach the properties object only when getFieldExpanderProperties is called, and
 * only after setFieldExpanderProperties has supplied that object. Until then,
 * getFieldExpanderProperties returns null.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.gui.EncodingsComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WebFormUrlEncodedFieldExpanderPropertiesEditor extends JPanel
        implements IFieldExpanderPropertiesEditor {

    /**
     * Still null while the constructor runs, so setDefaultState there only selects the empty
     * encoding.
     */
    private FieldExpanderProperties fep;
    /**
     * An empty selection means no fixed charset, which leaves the expander to look for inline
     * fields and then fall back to UTF-8.
     */
    private final EncodingsComboBox encodings = new AllowEmptyEncodingsComboBox();
    private final JTextField inlineField = new JTextField();
    private ChangeListener changeListener = null;

    public WebFormUrlEncodedFieldExpanderPropertiesEditor(){
        buildPanel();
        setDefaultState();
        addListeners();
    }

    private void setDefaultState(){
        encodings.setSelectedItem("");
        if(fep != null){
            final String inlineField = fep.get("inline_charset_field_property");
            if(!StringUtils.isBlankOrNull(inlineField)){
                this.inlineField.setText(inlineField);
            }
            final String charSet =  fep.get("charset_property");
            if(!StringUtils.isBlankOrNull(charSet)){
                encodings.setSelectedItem(charSet);
            }
        }
    }

    private void buildPanel(){
        // Two rows holding a label, a 5-pixel gap and an editor that fills the remaining width.
        final double[][] sizes = { {TableLayout.PREFERRED, 5, TableLayout.FILL },
                                   {TableLayout.PREFERRED, 5, TableLayout.PREFERRED} };
        setLayout(new TableLayout(sizes));
        add(new JLabel(WebFormUrlEncodedConstants.ENCODING_TITLE), "0,0");
        add(encodings, "2,0");
        add(new JLabel(WebFormUrlEncodedConstants.INLINE_FIELD), "0,2");
        add(inlineField, "2,2");
    }

    private void addListeners(){
        encodings.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Reacting only to SELECTED gives one event per choice instead of one for the
                // deselect and one for the select.
                if(e.getStateChange() == ItemEvent.SELECTED){
                    fireChangeEvent();
                }
            }
        });
        inlineField.getDocument().addDocumentListener(new DocumentListener(){
            @Override
            public void removeUpdate(DocumentEvent e) {
                fireChangeEvent();
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireChangeEvent();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                fireChangeEvent();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public String getTitle() {
        return WebFormUrlEncodedConstants.ENCODING_TITLE;
    }

    @Override
    public FieldExpanderProperties getFieldExpanderProperties() {
        if(fep != null){
            // A null selection is stored as UTF-8, while an empty selection is stored as empty.
            String charSet = (String) encodings.getSelectedItem();
            if(charSet == null){
                charSet = "UTF-8";
            }
            fep.put("charset_property", charSet);
            String inlineFieldName = inlineField.getText();
            fep.put("inline_charset_field_property", inlineFieldName);
        }
        return fep;
    }

    @Override
    public void setFieldExpanderProperties(FieldExpanderProperties fieldExpanderProperties) {
        // setEncoding ignores empty or null values, so the current selection, such as the empty
        // default, stays in place.
        final String charSet = fieldExpanderProperties.get("charset_property");
        setEncoding(charSet);
        
        final String inlineField = fieldExpanderProperties.get("inline_charset_field_property");
        setInlineFieldName(inlineField);
        
        // The widget updates above can fire change events before this field is replaced.
        fep = fieldExpanderProperties;
    }
    
    /**
     * Null is shown as an empty field.
     */
    void setInlineFieldName(final String value){
        if(value == null){
            inlineField.setText("");
        } else {
            inlineField.setText(value);
        }
    }
    
    void setEncoding(final String currentEncoding){
        if(!StringUtils.isEmptyOrNull(currentEncoding)){
            encodings.setSelectedItem(currentEncoding);
        }
    }

    /**
     * Does nothing until a listener has been set; only one listener is kept.
     */
    private void fireChangeEvent(){
        if(changeListener != null){
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }
    
    @Override
    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

}
