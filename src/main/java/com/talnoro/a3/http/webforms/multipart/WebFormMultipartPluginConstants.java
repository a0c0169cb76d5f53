/*
 * Collects the strings shared across the multipart web-form support: extension ids, MIME types,
 * delimiters for building and splitting multipart bodies, labels for header and content nodes, and
 * the node names of the expanded tree. Ids, MIME strings and node names are literals, while most
 * display labels come from GHMessages.
 */
package com.talnoro.a3.http.webforms.multipart;

import com.talnoro.http.nls.GHMessages;

public interface WebFormMultipartPluginConstants {

    public static final String WEBFORM_SCHEMA_NAME = "multipart/form-data";

    /**
     * These ids must equal the ones WebFormMultipartPlugin builds from its webform.multipart
     * prefix, since registration and lookup use the same strings.
     */
    public static final String WEBFORM_FIELD_EXPANDER_ID = "webform.multipart.fieldexpander";

    public static final String WEBFORM_CONTENT_RECOGNITION_ID = "webform.multipart.content.recognition";

    public static final String WEBFORM_NODE_FORMAT_ID = "webform.multipart.node.format";

    /**
     * In the multipart MIME format each part opens with BOUNDARY_LEAD plus the boundary, and the
     * closing delimiter adds LAST_BOUNDARY_TRAIL. With boundary xyz, parts are separated by --xyz
     * followed by CRLF, and the body ends with --xyz--.
     */
    public static final String CRLF = "\r\n";
    public static final String BOUNDARY_LEAD = "--";
    public static final String LAST_BOUNDARY_TRAIL = BOUNDARY_LEAD;

    public static final String HEADER_LABEL = GHMessages.WebFormMultipartPluginConstants_header;
    /**
     * Header names stay literal because they must match the protocol text exactly, unlike the
     * localised labels around them.
     */
    public static final String CONTENT_DISPOSITION_LABEL = "Content-Disposition";
    public static final String CONTENT_TYPE_LABEL = "Content-Type";
    public static final String BOUNDARY_LABEL = GHMessages.WebFormMultipartPluginConstants_boundary;
    public static final String NAME_LABEL = GHMessages.WebFormMultipartPluginConstants_name;
    public static final String FILENAME_LABEL = GHMessages.WebFormMultipartPluginConstants_filename;
    public static final String TRANSFER_ENCODING_LABEL = GHMessages.WebFormMultipartPluginConstants_contentTransferEncoding;
    public static final String CONTENT_LABEL = GHMessages.WebFormMultipartPluginConstants_content1;
    public static final String TEXT_CONTENT_LABEL = GHMessages.WebFormMultipartPluginConstants_content2;
    public static final String NONTEXT_CONTENT_LABEL = GHMessages.WebFormMultipartPluginConstants_content3;

    public static final String CONTENT_DISPOSITION_FORMDATA = GHMessages.WebFormMultipartPluginConstants_fomrData;
    public static final String CONTENT_TYPE_MIXED = "multipart/mixed";

    /**
     * Node names are literals excluded from translation, so the tree's structure carries the same
     * names in every locale.
     */
    public static final String TOP_LEVEL_NODENAME = "multipart"; //$NON-NLS-1$

    public static final String FIELD_PART_NODENAME = "Field Part"; //$NON-NLS-1$
    public static final String ATTACHMENTS_PART_NODENAME = "Attachments Part"; //$NON-NLS-1$
    public static final String SINGLE_FILE_PART_NODENAME = "Single File Part"; //$NON-NLS-1$
    public static final String MULTI_FILE_PART_NODENAME = "Multiple Files Part"; //$NON-NLS-1$
    public static final String FILE_SUBPART_NODENAME = "File Subpart"; //$NON-NLS-1$

    /**
     * The two messages are joined by an HTML line break so the tooltip shows them on separate
     * lines.
     */
    public static final String ENCODING_FRAGMENT_TOOLTIP =
            GHMessages.WebFormMultipartPluginConstants_selectOneOfListedChar +
                    "<br>" + GHMessages.WebFormMultipartPluginConstants_enterTheCanonical; //$NON-NLS-1$

    public static final String GHSUPPORT_ENCODING_FRAGMENT_TOOLTIP =
            GHMessages.WebFormMultipartPluginConstants_pleaseContactGreenHat +
                    GHMessages.WebFormMultipartPluginConstants_enableTheSupport
            ; //$NON-NLS-1$

}
