/*
 * Holds the string identifiers shared by the MIME package: S/MIME configuration keys, component
 * IDs, the MIME schema type, header names, assoc-def IDs and tag markers. The three root assoc
 * defs are what MIMEAttachmentProcessor searches for when deciding where an attachment can go.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.schema.SchemaType;

/**
 * Constants used within the MIME package.
 */
public final class MIMEConstants {

    /**
     * S/MIME configuration constants used within this package.
     */
    static final String SMIME_CONFIG_EXTN = "smime_config";
    /**
     * Keys inside the S/MIME configuration; they are package-private, so only this package reads
     * them.
     */
    static final String SMIME_SIGN = "sign";
    static final String SMIME_SIGN_ALGO = "signAlgo";
    static final String SMIME_ENCRYPT_ALGO = "encryptAlgo";
    static final String SMIME_DECRYPT = "decrypt";
    static final String SMIME_ENCRYPT = "encrypt";
    static final String SMIME_TYPE = "type";
    static final String BINARY_ENCODING = "binary";

    /**
     * Public component identifiers
     */
    public static final String ATTACHMENT_PROCESSOR_ID = "mime_attachmentprocessor";
    public static final String NODE_FORMATTER_ID = "mime_nodeformatter";
    public static final String FIELD_EXPANDER_ID = "mime_fieldexpander";

    /**
     * Throwing makes even a reflective instantiation fail.
     */
    private MIMEConstants() {
        throw new AssertionError();
    }

    public static final SchemaType SCHEMA_TYPE = new SchemaType("mime_inline_schemasource", "MIME");

    // Headers
    public static final String MIME_VERSION = "MIME-Version";
    /**
     * Standard MIME header names, spelled as in the MIME standard.
     */
    public static final String MESSAGE_ID = "Message-ID";
    public static final String CONTENT_ID = "Content-ID";
    public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_DESCRIPTION = "Content-Description";
    public static final String CONTENT_DISPOSITION = "Content-Disposition";    

    // A3 Assoc Defs
    public static final String MULTIPART_ROOT = "multipart_root";
    /**
     * Along with TEXT_ROOT and MULTIPART_ROOT, one of the three assoc defs MIMEAttachmentProcessor
     * treats as a MIME root; a text or binary root is converted into a multipart root before
     * another part is added.
     */
    public static final String BINARY_ROOT = "binary_root";
    public static final String TEXT_ROOT = "text_root";
    public static final String MULTIPART_HEADER = "multipart_header";
    public static final String BINARY_HEADER = "binary_header";
    public static final String TEXT_HEADER = "text_header";
    public static final String CONTENT_RECOGNISOR_ID = "mime_contentrecognisor";
    public static final String NODE_PROCESSOR_ID = "mime_nodeprocessor";

    public static final String MAGIC_TAG_PREFIX = "PART ";

    /**
     * The start and end markers form a pair, with the end marker mirroring the start by moving the
     * dashes to the other side.
     */
    public static final String MAGIC_TAG_BLOCK_START = "---DYNAMIC_CONTENT";
    public static final String MAGIC_TAG_BLOCK_END = "DYNAMIC_CONTENT---";
}
