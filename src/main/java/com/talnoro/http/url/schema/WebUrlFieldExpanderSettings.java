/*
 * Supplies occurrence counts and values while the URL root's children are added, keyed by each
 * definition's name. Matched URL segments are consumed head-first from a queue, so they are only
 * found when definitions are asked for in the same order. Asking for "body" switches the object
 * into body mode, where "elementName" returns the form pairs and "text" or "data" return one
 * occurrence that matches the body type. An occurrence query stores an iterator that later
 * expression queries read from.
 */
package com.talnoro.http.url.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.ExpandMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.schema.AssocDef;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.PairValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * This class customises the 'GetOverridingOccurences' and 'GetOverridingExpression' methods. When expanding, the
 * source message may have body content. This needs to be added to the MessageFieldNode. This
 * implementation will expand that content based on the specified type.
 *
 */
final class WebUrlFieldExpanderSettings extends ExpandMessageFieldNodeSettings
{
    private final String bodyContent;
    private final Type bodyType;
    private final LinkedList<PairValue<String, List<String>>> segments;
    private final List<PairValue<String, String>> formData;
    /**
     * Reset on every occurrence query, and set only for a matched segment or for form data.
     */
    private Iterator< ? extends Object> occurances = null;
    /**
     * Once set, segment matching still comes first, but the body names are recognised.
     */
    private boolean askedBody = false;

    WebUrlFieldExpanderSettings(ExpandSettings delegate, String bodyContent,
            Type type, LinkedList<PairValue<String, List<String>>> segments, List<PairValue<String, String>> formData)
    {
        super(delegate);
        this.bodyContent = bodyContent;
        this.bodyType = type;
        this.segments = segments;
        this.formData = formData;
    }

    /**
     * For segments [("id", ["42"])], asking for "id" returns 1 and stores an iterator over ["42"].
     * "body" then returns 1, and "text" returns 1 for a string body. Any other name returns -1,
     * and "elementName" without form data returns 0.
     */
    @Override
    public int getOverridingOccurences(MessageFieldNode anchor, AssocDef def)
    {
        occurances = null;

        String name = def.getName();
        PairValue<String, List<String>> segment = segments.peek();
        if (segment != null && ObjectUtils.equals(segment.getFirst(), name))
        {
            segments.poll();
            occurances = segment.getSecond().iterator();
            return segment.getSecond().size();
        }

        if (askedBody)
        {
            if ("elementName".equals(name))
            {
                if (formData != null)
                {
                    occurances = formData.iterator();
                    return formData.size();
                }
                else
                {
                    return 0;
                }
            }
            else if ("text".equals(name))
            {
                if (NativeTypes.STRING.getInstance().equals(bodyType))
                {
                    return 1;
                }
                return 0;
            }
            else if ("data".equals(name))
            {
                if (NativeTypes.BYTE_ARRAY.getInstance().equals(bodyType))
                {
                    return 1;
                }
                return 0;
            }
        }
        else
        {
            if ("body".equals(name))
            {
                askedBody = true;
                return 1;
            }
            return -1;
        }

        return -1;
    }

    /**
     * Existing schema data wins when overriding is enabled. Next come iterator values from the
     * last occurrence query, then the raw body content for any direct child of "body", and finally
     * the inherited lookup.
     */
    @Override
    public Object getOverridingExpression(MessageFieldNode field)
    {
        if (delegate().isOverrideExistingSchemaData() && delegate().getExistingSchemaData().get(field.getName()) != null)
        {
            return delegate().getExistingSchemaData().get(field.getName());
        }

        if (occurances != null)
        {
            return getOverridingExpression(field, occurances);
        }

        MessageFieldNode parent = (MessageFieldNode) field.getParent();
        if (parent != null && "body".equals(parent.getName()))
        {
            return bodyContent;
        }

        return super.getOverridingExpression(field);
    }
}
