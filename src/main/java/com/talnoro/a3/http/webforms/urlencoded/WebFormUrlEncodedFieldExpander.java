/*
 * Turns URL-encoded form text into a tree of named string fields and turns that tree back into
 * form text. On expand, the charset comes from an inline charset field in the form, then the
 * configured charset property, then a "_charset_" field, and otherwise UTF-8. The form is parsed
 * with that charset, with one retry in UTF-8 if decoding fails, and a schema-driven child tree is
 * built from the result. An anonymous settings object hands parsed values to fixed-name fields and
 * gives the rest to the "elementName" entry. On collapse, the first child becomes form text, which
 * for a GET request is appended to the header URL instead of being returned. The properties
 * "charset_property" and "inline_charset_field_property" are shared state: charset lookups made
 * while parsing write them, and later steps read them back.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.ExpandMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.bytes.IncorrectEncodingException;
import com.talnoro.a3.http.HttpTransportTemplate;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

final class WebFormUrlEncodedFieldExpander extends AbstractCollapsibleFieldExpander {

    WebFormUrlEncodedFieldExpander(FieldExpanderProperties properties) {
        super(properties);
    }

    @Override
    protected AbstractFieldExpander.Result collapse(MessageFieldNode node, CollapseSettings collapseSettings) throws Exception {
        // Both properties are read before the charset lookup, which runs with parsing false here
        // and so leaves them unchanged.
        final String charSet = getProperties().get("charset_property");
        final String fieldForEncoding = getProperties().get("inline_charset_field_property");

        // The node's expanded flag is passed as isCollapsing, so an expanded node looks the
        // charset field up among its children, while an unexpanded node reads it from its
        // expression text.
        final String collapseCharSet = getEncodingToBeUsed(node, node.isExpanded(), collapseSettings.isGetValue(), false);
        // The first child is the form root built by doExpandField, so collapse needs a node that
        // already has that child.
        String collapsed = WebFormExpandUtils.collapseForm(fieldForEncoding, charSet, (MessageFieldNode) node.getChild(0), collapseSettings.isGetValue(), collapseCharSet);
        // getMethod yields null when there is no header or no Method value, so every request other
        // than GET returns the form text as the body.
        if(HTTPMethod.GET.equals(getMethod(collapseSettings))){
            setURL(collapseSettings, collapsed);
            return success(null);
        } else{
            return success(collapsed);
        }
    }

    private void setURL(CollapseSettings settings, String collapsed){
        MessageFieldNode url = HttpTransportTemplate.getURLNode(settings.getHeader());
        if(url != null){
            String urlStr = (String)url.getValue();
            urlStr = url.getExpression();
            // A null expression is treated as empty, so the URL becomes "?" followed by the query.
            if(urlStr == null){
                urlStr = "";
            }
            if(urlStr.indexOf('?') < 0){
                urlStr = urlStr + "?";
            } else if(!urlStr.endsWith("?") && !urlStr.endsWith("&")){
                urlStr = urlStr + "&";
            }
            url.setValue(urlStr + collapsed, NativeTypes.STRING.getInstance());
        }
    }

    /**
     * Returns null when the settings, the header, the Method node or its value is absent.
     */
    private HTTPMethod getMethod(CollapseSettings settings){
        if(settings != null && settings.getHeader() != null){
            MessageFieldNode methodNode = (MessageFieldNode)MessageProcessingUtils.getNodeFromPath("/Method", settings.getHeader());
            if(methodNode != null){
                String method = (String)methodNode.getValue();
                if(method != null){
                    return HTTPMethod.valueOf(method, null);
                }
            }
        }
        return null;
    }

    @Override
    protected void doExpandField(final MessageFieldNode node, final ExpandSettings expandSettings) throws Exception {
        // Stays true unless the chosen charset name is rejected, and it later decides whether the
        // charset pair is stripped from the parsed fields.
        boolean isRollBackEncoding = true;
        final String origForm = MessageFieldNodes.getPreciseExpression(node);
        String fieldName = getProperties().get("inline_charset_field_property");
        // Kept so the inline field name can be put back if the charset read turns out to be
        // invalid.
        final String originalInmemSetting = fieldName;
        // With parsing true, a charset found in a form field is written into both properties.
        String encoding = getEncodingToBeUsed(node, false, false, true);
        // Read again because the lookup may have stored "_charset_" as the inline field name when
        // that fallback matched.
        fieldName = getProperties().get("inline_charset_field_property");
        // An unknown or malformed name falls back to UTF-8, clears the stored charset and restores
        // the inline field name, so the bad value is not kept.
        try {
            Charset.forName(encoding);
        } catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
            encoding = "UTF-8";
            isRollBackEncoding = false;
            getProperties().put("charset_property", "");
            getProperties().put("inline_charset_field_property", originalInmemSetting);
        }
        List<PairValue<String, String>> parsedForm;
        PairValue<String, String> calculatedEncoding;
        try {
            PairValue<String, String> formEncoding;
            final PairValue<List<PairValue<String, String>>, PairValue<String, String>> parsedFormWithEncoding = WebFormExpandUtils.parseFormWithEncodingPair(fieldName, origForm, encoding);
            formEncoding = parsedFormWithEncoding.getSecond();
            parsedForm = parsedFormWithEncoding.getFirst();
            calculatedEncoding = formEncoding;
        } catch (UnsupportedEncodingException | IncorrectEncodingException e1) {
            // A decode failure that already happened under UTF-8 has nothing left to retry, so it
            // is rethrown.
            if ("UTF-8".equals(encoding)) {
                throw e1;
            }
            try {
                final PairValue<List<PairValue<String, String>>, PairValue<String, String>> parsedFormWithEncoding =
                        WebFormExpandUtils.parseFormWithEncodingPair(fieldName, origForm, "UTF-8");
                final PairValue<String, String> formEncoding = parsedFormWithEncoding.getSecond();
                parsedForm = parsedFormWithEncoding.getFirst();
                
                calculatedEncoding = formEncoding;
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not reached in
                // practice.
                throw new AssertionError(e);
            } catch (IncorrectEncodingException e) {
                // If UTF-8 also fails, the first exception is reported, which names the charset
                // that was actually chosen.
                throw e1;
            }
        }

        final Schema schema = getProperties().getSchema();
        String rootName = getProperties().getRoot();
        if (rootName == null) {
            rootName = schema.getRoots().getChild(0).getID();
        }
        
        // While building the tree, getOverridingOccurences removes each pair it hands out from
        // parsedForm, so only unclaimed pairs remain afterwards.
        addChild(node, schema, rootName, newSettings(expandSettings, parsedForm, calculatedEncoding, isRollBackEncoding));
        // Leftover pairs become extra string children of the form root; when isRollBackEncoding is
        // true, the charset pair is dropped first so it does not show as data.
        if (parsedForm.size() > 0) {
            if (isRollBackEncoding) {
                WebFormExpandUtils.removeEncoding(parsedForm, calculatedEncoding);
            }
            final MessageFieldNode webFormRoot = (MessageFieldNode) node.getChild(0);
            for (PairValue<String, String> pairValue : parsedForm) {
                final MessageFieldNode child = webFormRoot.createNewNode();
                child.setName(pairValue.getFirst());
                if (expandSettings.isSetValue()) {
                    child.setValue(pairValue.getSecond(), NativeTypes.STRING.getInstance());
                }
                child.setExpression(pairValue.getSecond(), NativeTypes.STRING.getInstance());
                webFormRoot.addChild(child);
            }
        } 
    }

    /**
     * Groups the pairs by name so each fixed-name schema field can fetch all of its occurrences,
     * and passes them one at a time through an iterator; encodingFieldExists receives the
     * isRollBackEncoding flag.
     */
    private ExpandMessageFieldNodeSettings newSettings(ExpandSettings expandSettings, 
            final List<PairValue<String, String>> parsedForm, 
            final PairValue<String, String> formEncoding,
            final boolean encodingFieldExists) {
        final Multimap<String, PairValue<String, String>> fieldEntries = ArrayListMultimap.create();
        for (PairValue<String, String> pairValue : parsedForm) {
            fieldEntries.put(pairValue.getFirst(), pairValue);
        }
        return new ExpandMessageFieldNodeSettings(expandSettings, expandSettings.getMessageFieldNodeSettings() == null ? MessageFieldNodeSettings.NONE :
            expandSettings.getMessageFieldNodeSettings()) {
            // Set by getOverridingOccurences and read by getOverridingExpression for the nodes
            // created for that AssocDef; it is reset on each call so values never carry over to
            // another field.
            private Iterator<? extends Object> occurances = null;

            @Override
            public Object getOverridingExpression(MessageFieldNode node) {
                if (occurances != null) {
                    return getOverridingExpression(node, occurances);
                }
                return super.getOverridingExpression(node);
            }

            @Override
            public int getOverridingOccurences(MessageFieldNode parent, AssocDef def) {
                occurances = null;
                String name = def.getName();
                if (def.isNameFixed()) {
                    // A field counts as optional only when it allows exactly zero or one
                    // occurrence.
                    final boolean optional = (def.getMinOccurs() == 0 && def.getMaxOccurs() == 1);
                    Collection<PairValue<String, String>> values = fieldEntries.get(name);
                    if (!values.isEmpty()) {
                        // Claimed pairs leave parsedForm so doExpandField does not add them again
                        // as extra children.
                        parsedForm.removeAll(values);
                        List<String> valuesString = PairValue.getSeconds(values);
                        boolean isFormDatafieldPresent = false;
                        if (valuesString.size() > 0){
                            for (String tmp : valuesString) {
                                if (tmp != null && tmp.length() > 0){
                                    isFormDatafieldPresent = true;
                                    break;
                                }
                            }
                        }
                        // An optional field whose values are all empty is dropped when the
                        // settings exclude optional fields, for example "b=" when b allows 0 to 1
                        // occurrences.
                        if (optional && isToRemoveOptionalField() && !isFormDatafieldPresent) {
                            return 0;
                        }
                        // When this field's first pair is the charset pair, it is skipped only if
                        // more than minOccurs values exist; otherwise it stays as data and the
                        // stored charset is cleared.
                        if (formEncoding != null && encodingFieldExists && 
                                Objects.equals(Iterables.getFirst(values).getFirst(), formEncoding.getFirst())) {
                            if (values.size() > def.getMinOccurs()) {
                                valuesString = valuesString.subList(1, valuesString.size());
                            } else {
                                WebFormUrlEncodedFieldExpander.this.getProperties().put("charset_property", "");
                            }
                        }
                        occurances = valuesString.iterator();
                        return valuesString.size();
                    } else {
                        if (optional && isToRemoveOptionalField()) {
                            return 0;
                        }
                    }
                } else if ("elementName".equals(name)) {
                    if (encodingFieldExists) {
                            WebFormExpandUtils.removeEncoding(parsedForm, formEncoding);
                    }
                    List<PairValue<String, String>> originalParsedForm = new ArrayList<>(parsedForm);
                    parsedForm.clear();
                    occurances = originalParsedForm.iterator();
                    return originalParsedForm.size();
                }
                // A name not matched by either branch gets 0 when there are no node settings, and
                // -1 otherwise.
                return expandSettings.getMessageFieldNodeSettings() == null ? 0 : -1;
            }

            private boolean isToRemoveOptionalField() {
                return expandSettings.getMessageFieldNodeSettings() != null && !expandSettings.getMessageFieldNodeSettings().isIncludeOptionalFields();
            }
        };
    }

    /**
     * Order of preference: inline field, configured charset, "_charset_" field, then UTF-8; for
     * example, an inline "enc=ISO-8859-1" wins over a configured "UTF-16".
     */
    protected String getEncodingToBeUsed(MessageFieldNode node, boolean isCollapsing, boolean applyOverrides, boolean parsing){
        final FieldExpanderProperties fep = getProperties();
        final String originalprop = fep.get("charset_property");
        String result = null;
        final String originalInmemSetting = fep.get("inline_charset_field_property");
        String currentInmemSetting = originalInmemSetting;
        String resultUserSetting = getCharsetFromField(node, isCollapsing, applyOverrides, parsing, currentInmemSetting);
        if (!StringUtils.isBlankOrNull(resultUserSetting)) {
            result = resultUserSetting;
        } else if (!StringUtils.isBlankOrNull(originalprop)) {
            result = originalprop;
        } else {
            // With parsing true, a hit here stores "_charset_" as the inline field property.
            if (!StringUtils.isBlankOrNull(resultUserSetting = getCharsetFromField(node, isCollapsing, applyOverrides, parsing,currentInmemSetting = "_charset_"))) {
                result = resultUserSetting;
            } else {
                result = "UTF-8";
            }
        }
        return result;
    }

    /**
     * Returns "" when the field name is blank or the field is absent or empty; when collapsing it
     * searches the child tree, and otherwise it searches the raw expression.
     */
    String getCharsetFromField(final MessageFieldNode node, 
            final boolean isCollapsing, 
            final boolean applyOverrides, 
            final boolean parsing,
            final String input) {
        String result = "";
        if (!StringUtils.isBlankOrNull(input)) {
            String tmp;
            if (isCollapsing) {
                tmp = getCharsetFromNode(input, node, applyOverrides);
            } else {
                tmp = WebFormExpandUtils.getFieldValueFromForm(input, node.getExpression(applyOverrides));
            }
            if (!StringUtils.isBlankOrNull(tmp)) {
                result = tmp;
                if (parsing) {
                    getProperties().put("charset_property", result);
                    getProperties().put("inline_charset_field_property", input);
                }
            }
        }
        return result;
    }

    /**
     * Searches only the children of the node's first child, returning "" when none has that name.
     */
    static String getCharsetFromNode(final String currentInmemSetting, final MessageFieldNode node, final boolean applyOverrides) {
        final MessageFieldNode child = MessageFieldNodes.getChildByName((MessageFieldNode) node.getChild(0), currentInmemSetting);
        String value = "";
        if (child != null) {
            value = child.getExpression(applyOverrides);
        }
        return value;
    }

}
