/*
 * Converts between a tree of form fields and application/x-www-form-urlencoded text. collapseForm
 * URL-encodes each child node as name=value, joins the pairs with & and may put a charset pair in
 * front. parseFormWithEncodingPair splits text on & and on the first =, URL-decodes both halves
 * and notes the first pair whose raw name equals the charset field name. parseForm then drops that
 * pair from the list. getFieldValueFromForm reads one raw, undecoded value without building the
 * list.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.bytes.ByteArrayFieldExpander;
import com.talnoro.a3.bytes.IncorrectEncodingException;
import com.talnoro.http.url.schema.URLTemplateUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

public class WebFormExpandUtils {
    
    public static final String FORM_DATA_NAME_VALUE_SPLITTER = "=";
    public static final String FORM_DATA_SPLITER = "&";
    
	public static String collapseForm(String encodingField, String charsetFromProperties, MessageFieldNode node, boolean fromValue, String encoding) throws UnsupportedEncodingException, FormatterException {

		// A node with no children gives an empty string. Without this return, an empty builder
		// with no prefix would reach the final substring with an end index of -1 and throw.
		if (node.getChildCount() == 0) {
			return "";
		}
		
		// Only the name is checked here; an unknown or malformed charset falls back to UTF-8. A
		// null encoding makes Charset.forName throw IllegalArgumentException, which is not caught.
		try {
			Charset.forName(encoding);
		} catch (UnsupportedCharsetException e) { //$NON-NLS-1$
			encoding = "UTF-8";
		} catch (IllegalCharsetNameException e) {
			encoding = "UTF-8"; //default one
        }

		StringBuilder formData = new StringBuilder();
		for (MessageFieldNode param : node.getChildren()) {
			formData.append(URLTemplateUtils.urlEncode(param.getName(), encoding));
            formData.append(FORM_DATA_NAME_VALUE_SPLITTER);
			// When fromValue is true the node's expression is used; otherwise its normalized
			// expression, which can be raw bytes.
			Object value = getValue(fromValue, param);
			
			if (value instanceof byte[]) {
				// Only way we get to here is if there is raw data within the parameter
				formData.append(URLTemplateUtils.urlEncode((byte[]) value));
			} else {
				// Values that are not bytes are rendered to text by the field's type and then
				// encoded with the chosen charset.
				formData.append(URLTemplateUtils.urlEncode(param.getType().toString(value), encoding));
			}

            // Every pair, including the last, ends with &; the return cuts off the trailing one.
            formData.append(FORM_DATA_SPLITER);
		}
		
		// The charset pair is added only when both the field name and the charset are non-blank,
		// and it is not URL-encoded. For fields a=1 and b=2, field _charset_ and charset UTF-8,
		// the builder holds "_charset_=UTF-8&a=1&b=2&", and the return drops the last &.
		if (!StringUtils.isBlankOrNull(charsetFromProperties) && !StringUtils.isBlankOrNull(encodingField)) {
		    String prefix = encodingField + FORM_DATA_NAME_VALUE_SPLITTER + charsetFromProperties + FORM_DATA_SPLITER;
		    formData.insert(0, prefix);
		}
		
		return formData.substring(0, formData.length() - FORM_DATA_SPLITER.length());
	}

	private static Object getValue(boolean fromValue, MessageFieldNode param) {
		Object value;
		if (fromValue) {
			value = param.getExpression(true);
		} else {
			value = ByteArrayFieldExpander.getNormalizedExpresion(param);
		}
		return value;
	}

    /**
     * Returns the decoded pairs without the first charset-field pair, if there is one.
     */
    public static List<PairValue<String, String>> parseForm(String encodingFieldName, String value, String encoding) throws UnsupportedEncodingException, IncorrectEncodingException {
        
        PairValue<List<PairValue<String, String>>, PairValue<String, String>> result = parseFormWithEncodingPair(encodingFieldName, value, encoding);

        PairValue<String, String> encodingPair = result.getSecond();
        List<PairValue<String, String>> nameValuePairs = result.getFirst();

        removeEncoding(nameValuePairs, encodingPair);

        return nameValuePairs;
    }

    /**
     * Removes encoding fild from list of name-value pairs
     * @param nameValuePairs name-value pairs list
     * @param encodingPair encoding name-value pair
     */
    @SuppressWarnings("static-method")
    static void removeEncoding(List<PairValue<String, String>> nameValuePairs, PairValue<String, String> encodingPair) {
        // At most one element is removed, so any later pair that has the charset field name stays
        // in the list.
        nameValuePairs.remove(encodingPair);
    }
    
    @SuppressWarnings("static-method")
    static String getFieldValueFromForm(String fieldName, String value) {
        // Matching works on raw text: names are compared and values are returned still
        // URL-encoded. For field "_charset_" in "a=1&_charset_=UTF-8" the result is "UTF-8". Null
        // text or no match gives an empty string.
        if(value == null) {
            return "";
        }
        
        for (String p : value.split(FORM_DATA_SPLITER)) {
            // A limit of 2 splits only on the first =, so a value that contains = stays whole.
            String token[] = p.split(FORM_DATA_NAME_VALUE_SPLITTER, 2);
            if ((token != null) && (token.length == 2) && (token[0].equals(fieldName))) {
                return token[1];
            }
        }
        return "";
    }
    

    /**
     * Parses text data and returns name-value pairs list + encoding, which has found within data.
     * @param encodingFieldName
     * @param value text data
     * @return name-value pairs list
     * @throws UnsupportedEncodingException
     * @throws IncorrectEncodingException
     */
    public static PairValue<List<PairValue<String, String>>, PairValue<String, String>> parseFormWithEncodingPair(String encodingFieldName, String value, String encoding) throws UnsupportedEncodingException, IncorrectEncodingException {
        List<PairValue<String, String>> result = new ArrayList<PairValue<String, String>>();
        PairValue<String, String> encodingPair = null;
        
        // Null or empty text gives an empty list and a null encoding pair.
        if (org.apache.commons.lang.StringUtils.isNotEmpty(value)) {

            // An empty segment between & characters, as in a=1&&b=2, falls to the flag branch and
            // adds a pair with an empty name. split drops trailing empty segments.
            for (String p : value.split(FORM_DATA_SPLITER)) {
                String token[] = p.split(FORM_DATA_NAME_VALUE_SPLITTER, 2);
                if ((token != null) && (token.length == 2)) {
                    PairValue<String, String> nameValue = PairValue.of(URLTemplateUtils.urlDecode(token[0], encoding), URLTemplateUtils.urlDecode(token[1], encoding));

                    // The name is compared before decoding, and only the first match is recorded.
                    if ((encodingFieldName != null) && 
                        (token[0].equals(encodingFieldName)) && 
                        (encodingPair == null)) {
                        encodingPair = nameValue;
                    }
                    result.add(nameValue);
                } else {
                    // could be a flag e.g. safeMode
                    result.add(PairValue.of(URLTemplateUtils.urlDecode(p, encoding), null));
                }
            }
        }
        return PairValue.of(result, encodingPair);
    }
}
