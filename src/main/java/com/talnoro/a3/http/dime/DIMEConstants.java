/*
 * Identifiers shared by the DIME components: the ids under which the attachment processor, node
 * formatter, field expander and content recogniser are registered, the DIME schema type, and the
 * association definition ids of the message root and its text and binary records.
 */
package com.talnoro.a3.http.dime;

import com.talnoro.schema.SchemaType;

/**
 * Constants used within the DIME package.
 */
public final class DIMEConstants {

    /**
     * Public component identifiers
     */
    public static final String ATTACHMENT_PROCESSOR_ID = "dime_attachmentprocessor";
    public static final String NODE_FORMATTER_ID = "dime_nodeformatter";
    public static final String FIELD_EXPANDER_ID = "dime_fieldexpander";
    public static final String CONTENT_RECOGNISOR_ID = "dime_contentrecognisor";

    /**
     * Only constants live here, so even a reflective instantiation fails.
     */
    private DIMEConstants() {
        throw new AssertionError();
    }

    /**
     * Its text() is the key used to fetch the DIME schema and to apply the DIME container to a
     * field.
     */
    public static final SchemaType SCHEMA_TYPE = new SchemaType("dime_inline_schemasource", "DIME");

    // A3 Assoc Defs
    public static final String MESSAGE_ROOT = "dime_root";
    public static final String TEXT_RECORD = "text_record";
    public static final String BINARY_RECORD = "binary_record";
}
