package com.talnoro.a3.http.webforms.multipart.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.http.webforms.WebFormNodeProcessor;
import com.talnoro.a3.http.webforms.multipart.WebFormMultipartPluginConstants;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;

/**
 * Handles the retrieval of the field expression for the
 * {@link WebFormMultipartFieldExpander}.
 *
 */
class WebFormMultipartNodeProcessor implements WebFormNodeProcessor {
    
    private final FieldExpanderProperties  m_properties;
    /**
     * Set during compile to the boundary of the nested multipart inside the Multiple Files Part
     * being written, and null otherwise. While it is null, byte-array content is closed with the
     * current outer boundary instead.
     */
    private String m_fileBoundary = null;
    
    /**
     * Used to avoid further processing with an unsuitable character set.
     */
    private boolean unsuitableCharSet = false;

    WebFormMultipartNodeProcessor(FieldExpanderProperties properties) {
        super();
        m_properties = properties;
        String encoding = (String)m_properties.get("webform.multipart.encoding");
        if (encoding == null || encoding.trim().length() == 0) {
            m_properties.put("webform.multipart.encoding", "ISO-8859-1");
        }
    }

    /**
     * Builds the hex body by recursing from the root with no boundary yet, then adds the closing
     * "--\r\n" after the last "--boundary". For a root with boundary XYZ and one field part
     * (disposition form-data, name a, content 1), the decoded result is
     * "--XYZ\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--XYZ--\r\n".
     */
    @Override
    public String compile(MessageFieldNode sourceNode, boolean getValue) throws GHException { //NOSONAR (complexity)
        StringBuilder buff = new StringBuilder();
        String encoding = (String)m_properties.get("webform.multipart.encoding.decompiled");
        
        // Reset on every call so that state from an earlier compile (a single-boundary result, or
        // a remembered file boundary) does not leak into this one.
        unsuitableCharSet = false;
        m_fileBoundary = null;
        
        // The root's boundary child has to come before the part children, because the recursion
        // only sets the boundary when it reaches that child.
        buff.append(compile(sourceNode, encoding, null, getValue));
        
        // Adding final termination boundary
        if (!unsuitableCharSet) {
            buff.append(strToHex("--\r\n", encoding));
        }
        
        return buff.toString();
    }
    
    /**
     * Visits sourceNode's children in order. A boundary child replaces the boundary for the
     * siblings and subtrees after it, message children recurse, and leaf children add a header
     * fragment or content chosen by name. Each piece is hex-encoded separately and appended, so
     * the result stays one hex string.
     */
    private String compile(MessageFieldNode sourceNode, String encoding, String boundary, boolean getValue) throws GHException {
        StringBuilder buff = new StringBuilder();
        
        Iterator<MessageFieldNode> sourceIter = sourceNode.getChildren().iterator();
        while (sourceIter.hasNext()) {
            MessageFieldNode node = sourceIter.next();
            
            if (node.getName().equals(WebFormMultipartPluginConstants.BOUNDARY_LABEL)) {
                // The boundary is a parameter, so a nested boundary picked up here affects only
                // this call and its subtrees, never the caller's later siblings.
                boundary = node.getExpression(getValue);
                if (sourceNode.getName().equals("multipart")) {
                    int siblings = sourceNode.getChildCount()-1;
                    // When the boundary is the root's only child, it is written without the "--"
                    // prefix and the flag stops the public compile from adding "--\r\n". A lone
                    // boundary XYZ therefore compiles to the hex of "XYZ" alone.
                    if (siblings == 0) {
                        buff.append(strToHex(boundary, encoding));
                        unsuitableCharSet = true;
                    } else {
                        buff.append(strToHex("--"+boundary, encoding));
                    }
                }
            }

            if (node.isMessage()) {
                buff.append(compile(node, encoding, boundary, getValue));
                // The files inside a Multiple Files Part already end with "\r\n--" plus the nested
                // boundary. The "--" here closes that nested multipart, and "\r\n--" plus the
                // outer boundary opens the next outer part. Clearing m_fileBoundary makes later
                // binary content use the outer boundary again.
                if (node.getName().equals("Multiple Files Part")) {
                    buff.append(strToHex("--", encoding));
                    buff.append(strToHex("\r\n--"+boundary, encoding));
                    m_fileBoundary = null;
                }
            } else {
                // Reads the stored value (cast to String) when getValue is set, and the expression
                // otherwise. A null becomes empty so the header label is still written.
                String value = (getValue ? (String)node.getValue() : node.getExpression());

                if (value == null) {
                    value = "";
                }

                String fieldLabel = "Content-Disposition";
                // Content-Disposition and Content-Type each start a new line, while name and
                // filename extend the current line as quoted parameters. The header children must
                // therefore be ordered as the lines should appear.
                if (fieldLabel.equals(node.getName())) {
                    buff.append(strToHex("\r\n"+fieldLabel+": "+value, encoding));
                }

                fieldLabel = WebFormMultipartPluginConstants.NAME_LABEL;
                if (fieldLabel.equals(node.getName())) {
                    buff.append(strToHex("; "+fieldLabel+"=\""+value+"\"", encoding));
                }

                fieldLabel = WebFormMultipartPluginConstants.FILENAME_LABEL;
                if (fieldLabel.equals(node.getName())) {
                    buff.append(strToHex("; "+fieldLabel+"=\""+value+"\"", encoding));
                }
                
                fieldLabel = "Content-Type";
                if (fieldLabel.equals(node.getName())) {
                    buff.append(strToHex("\r\n"+fieldLabel+": "+value, encoding));
                }
                
                fieldLabel = WebFormMultipartPluginConstants.BOUNDARY_LABEL;
                // Only writes for a boundary leaf whose grandparent is a Multiple Files Part, that
                // is the nested Content-Type header. It ends that line with the boundary
                // parameter, adds the blank line and opens the first nested part: value ABC gives
                // "; boundary=ABC\r\n\r\n--ABC".
                if (fieldLabel.equals(node.getName())) {
                    MessageFieldNode parentNode = (MessageFieldNode)sourceNode.getParent();
                    if (parentNode.getName().equals("Multiple Files Part")) {
                        m_fileBoundary = value;
                        buff.append(strToHex("; "+fieldLabel+"="+value+"\r\n\r\n--"+m_fileBoundary, encoding));
                    }
                }

                fieldLabel = WebFormMultipartPluginConstants.TRANSFER_ENCODING_LABEL;
                if (fieldLabel.equals(node.getName())) {
                    buff.append(strToHex("\r\n"+fieldLabel+": "+value, encoding));
                }

                // Content fields close the part with the boundary
                String contentLabel = WebFormMultipartPluginConstants.CONTENT_LABEL;
                String textContentLabel = WebFormMultipartPluginConstants.TEXT_CONTENT_LABEL;
                String nonTextContentLabel = WebFormMultipartPluginConstants.NONTEXT_CONTENT_LABEL;
                // Content closes its own part. String content writes a blank line, the text, CRLF
                // and "--" plus the boundary. Content of any other type writes nothing.
                if (contentLabel.equals(node.getName()) ||
                    textContentLabel.equals(node.getName()) ||
                    nonTextContentLabel.equals(node.getName())) {
                    
                    if (node.getType().getType() == NativeTypes.STRING.getType()) {
                        buff.append(strToHex("\r\n\r\n"+value+"\r\n--"+boundary, encoding));
                    } else if (node.getType().getType() == NativeTypes.BYTE_ARRAY.getType()) {
                        if (m_fileBoundary == null) {
                            m_fileBoundary = boundary;
                        }
                        buff.append(strToHex("\r\n\r\n", encoding));
                        buff.append(value);
                        buff.append(strToHex("\r\n--"+m_fileBoundary, encoding));
                    }
                }
            }
        }
        return buff.toString();
    }
    
    /**
     * Fills sourceNode's children from a hex body. Template part nodes are taken out first and
     * kept as clones. Each piece between boundaries is then tried as a field, a single file and a
     * multiple-files part, in that order, and a clone of the first template that builds is
     * appended.
     */
    @Override
    public void decompile(String messageValue, MessageFieldNode sourceNode, boolean setValue)//NOSONAR
            throws GHException {
        
        String encoding = (String)m_properties.get("webform.multipart.encoding");
        // Copying the encoding here is what lets a later compile encode with the same charset that
        // was used to parse.
        m_properties.put("webform.multipart.encoding.decompiled", encoding);
        
        MessageFieldNode fieldNode = null;
        MessageFieldNode singleFileNode = null, multipleFilesNode = null;
    
        // Replace nodes, ready for reuse by the cloning process
        Iterator<MessageFieldNode> nodeIter = sourceNode.getChildren().iterator();
        while (nodeIter.hasNext()) {
            MessageFieldNode node = nodeIter.next();
            if (node.getName().equals("Field Part")) {
                fieldNode = node.cloneNode();
                node.removeFromParent();
            } else if (node.getName().equals("Attachments Part")) {
                node.removeFromParent();
                Iterator<MessageFieldNode> subNodeIter = node.getChildren().iterator();
                while (subNodeIter.hasNext()) {
                    MessageFieldNode subNode = subNodeIter.next();
                    if (subNode.getName().equals("Single File Part")) {
                        singleFileNode = subNode.cloneNode();
                        subNode.removeFromParent();
                    } else if (subNode.getName().equals("Multiple Files Part")) {
                        multipleFilesNode = subNode.cloneNode();
                        subNode.removeFromParent();
                    }
                }
            }
        }
    
        // Returns the hex of the whole first line including its "--", so the split below cuts just
        // before every "--boundary" in the body.
        String boundary = X_determineAndFillBoundary(messageValue, encoding, sourceNode);
        String[] messageParts = new String[0];
        if (messageValue.length() > 0) {
            // The piece before the first boundary is empty and is rejected by every builder's
            // length check. The piece after the last boundary decodes to "--"; it has no
            // "Content-Disposition:", so it builds nothing either.
            messageParts = messageValue.split(boundary);
    
            for (String messagePartHex : messageParts) {
                MessageFieldNode node = fieldNode.cloneNode();
                if (X_checkAndBuildFieldNode(messagePartHex, encoding, node)) {
                    sourceNode.addChild(node);
                } else {
                    node = singleFileNode.cloneNode();
                    if (X_checkAndBuildFileNode(messagePartHex, encoding, node, setValue)) {
                        sourceNode.addChild(node);
                    } else {
                        node = multipleFilesNode.cloneNode();
                        if (X_checkAndBuildMultipleFilesNode(messagePartHex, encoding, node, setValue)) {
                            sourceNode.addChild(node);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * This method extracts the boundary from the first line of the 
     * messageValue and sets it on the first boundary field of the template.
     * 
     * @param messageValue
     * @param encoding
     * @param parentNode
     * @return the boundary as a hex string, or null if none was found
     */
    private String X_determineAndFillBoundary(String messageValue, String encoding, MessageFieldNode parentNode) throws GHException {
        String hexBoundary = null;
        String boundaryValue;
        
        Iterator<MessageFieldNode> nodeIter = parentNode.getChildren().iterator();
        while (nodeIter.hasNext()) {
            MessageFieldNode node = nodeIter.next();
            if (node.getName().equals(WebFormMultipartPluginConstants.BOUNDARY_LABEL)) {
                if (messageValue != null) {
                    String crlfHex = GeneralUtils.convertStringToHexString("\r\n", encoding);
                    // Everything before the first hex CRLF is taken as the boundary line: a body
                    // starting "--XYZ\r\n" yields the hex of "--XYZ". The stored value is "XYZ",
                    // and compile adds the "--" back. Only the first boundary child is filled.
                    hexBoundary = messageValue.split(crlfHex)[0].trim();
                    boundaryValue = GeneralUtils.convertHexStringToString(hexBoundary, encoding);
                    if (boundaryValue.startsWith("--")) {
                        boundaryValue = boundaryValue.substring("--".length());
                    }
                    X_setNodeValue(node, boundaryValue);
                }
                break;
            }
        }
        
        return hexBoundary;
    }
    
    /**
     * This method works through a passed fieldNode and checks that it can 
     * be built from elements found in the passed messageValue.
     * 
     * @param messagePartHex
     * @return whether the node was built
     */
    private boolean X_checkAndBuildFieldNode(String messagePartHex, String encoding, MessageFieldNode node) throws GHException {
        boolean built = false;
        
        if (messagePartHex != null && messagePartHex.length() > 0) {
            String messagePart = GeneralUtils.convertHexStringToString(messagePartHex, encoding).trim();
            String[] messageLines = messagePart.split("\r\n");

            // Accepts a field only if its first line is non-empty, has no filename= (which marks a
            // single file) and its second line is not multipart/mixed (which marks a
            // multiple-files part). Anything that fails this test is left to the file builders.
            if ((messageLines.length > 0) && (messageLines[0].length() > 0) && 
                (!messageLines[0].contains(WebFormMultipartPluginConstants.FILENAME_LABEL+"=")) &&
                ((messageLines.length == 1) || (!messageLines[1].contains("Content-Type: multipart/mixed")))) {
                
                Iterator<MessageFieldNode> nodeIter = node.getChildren().iterator();
                while (nodeIter.hasNext()) {
                    MessageFieldNode fieldSubNode = nodeIter.next();
                    
                    String fieldLabel = WebFormMultipartPluginConstants.HEADER_LABEL;
                    if (fieldSubNode.getName().equals(fieldLabel)) {
                        Iterator<MessageFieldNode> headerIter = fieldSubNode.getChildren().iterator();
                        while (headerIter.hasNext()) {
                            MessageFieldNode headerSubNode = headerIter.next();
                            
                            String headerLabel = "Content-Disposition";
                            if (headerSubNode.getName().equals(headerLabel)) {
                                // The value runs from after "Content-Disposition:" to the first
                                // ";". With the header "Content-Disposition: form-data;
                                // name=\"a\"", pos1 is 0+20=20 and the trimmed value is
                                // "form-data". A disposition with no ";" is not read, and the part
                                // does not count as built.
                                int pos1 = messageLines[0].indexOf(headerLabel+":");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 1;
                                    int pos2 = messageLines[0].indexOf(";", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[0].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, value.trim());
                                        built = true;
                                    }
                                }
                            }
    
                            headerLabel = WebFormMultipartPluginConstants.NAME_LABEL;
                            if (headerSubNode.getName().equals(headerLabel)) {
                                // The +2 skips the =" after the label, and the value ends at the
                                // next quote: name="a" gives a.
                                int pos1 = messageLines[0].indexOf(headerLabel+"=\"");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 2;
                                    int pos2 = messageLines[0].indexOf("\"", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[0].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, value.trim());
                                    }
                                }
                            }
                        }
                    }
                    
                    fieldLabel = WebFormMultipartPluginConstants.CONTENT_LABEL;
                    if (fieldSubNode.getName().equals(fieldLabel)) {
                        StringBuilder valueBuffer = new StringBuilder();
                        int n = messageLines.length;
                        for (int i=2; i<n; i++) {
                            valueBuffer.append(messageLines[i]);
                            if (i<(n-1)) {
                                valueBuffer.append("\r\n");
                            }
                        }
                        X_setNodeValue(fieldSubNode, valueBuffer.toString());
                    }
                }
            }
        }
        
        return built;
    }

    
    /**
     * This method works through a passed fileNode and checks that it can 
     * be built from elements found in the passed messageValue.
     * 
     * @param messagePartHex
     * @param setValue 
     * @return whether the node was built
     */
    private boolean X_checkAndBuildFileNode(String messagePartHex, String encoding, MessageFieldNode node, boolean setValue)
            throws GHException {
        boolean built = false;
        
        if (messagePartHex != null && messagePartHex.length() > 0) {
            // Hex lines are kept alongside the decoded lines so binary content can be copied
            // without decoding. Stripping one leading hex CRLF puts the header line at index 0,
            // matching the trimmed decoded lines.
            byte [] crlfBytes = GeneralUtils.convertStringToBytes("\r\n", encoding);
            String crlfHex = GeneralUtils.convertBytesToHexString(crlfBytes);
            int startPos = 0;
            if (messagePartHex.startsWith(crlfHex)) {
                startPos = crlfHex.length();
            }
            String [] messageLinesHex = messagePartHex.substring(startPos).split(crlfHex);
            
            String messagePart = GeneralUtils.convertHexStringToString(messagePartHex, encoding).trim();
            String[] messageLines = messagePart.split("\r\n");
            
            // A single file needs at least a header line and one more line, and filename= on the
            // first line.
            if ((messageLines.length > 1) && (messageLines[0].length() > 0) && 
                (messageLines[0].contains(WebFormMultipartPluginConstants.FILENAME_LABEL+"="))) {
                
                Iterator<MessageFieldNode> nodeIter = node.getChildren().iterator();
                String contentType = null;
                int contentStLine = 2;
                while (nodeIter.hasNext()) {
                    MessageFieldNode fileSubNode = nodeIter.next();
                    
                    String fieldLabel = WebFormMultipartPluginConstants.HEADER_LABEL;
                    if (fileSubNode.getName().equals(fieldLabel)) {
                        Iterator<MessageFieldNode> headerIter = fileSubNode.getChildren().iterator();
                        while (headerIter.hasNext()) {
                            MessageFieldNode headerSubNode = headerIter.next();
                        
                            String headerLabel = "Content-Disposition";
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[0].indexOf(headerLabel+":");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 1;
                                    int pos2 = messageLines[0].indexOf(";", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[0].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, value.trim());
                                        built = true;
                                    }
                                }
                            }
                        
                            headerLabel = WebFormMultipartPluginConstants.NAME_LABEL;
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[0].indexOf(headerLabel+"=\"");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 2;
                                    int pos2 = messageLines[0].indexOf("\"", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[0].substring(pos1, pos2);
                                        // Unlike the field builder, name and filename are stored
                                        // untrimmed.
                                        X_setNodeValue(headerSubNode, value);
                                    }
                                }
                            }
        
                            headerLabel = WebFormMultipartPluginConstants.FILENAME_LABEL;
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[0].indexOf(headerLabel+"=\"");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 2;
                                    int pos2 = messageLines[0].indexOf("\"", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[0].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, value);
                                    }
                                }
                            }
            
                            headerLabel = "Content-Type";
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[1].indexOf(headerLabel+":");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 1;
                                    // The value runs to the end of the trimmed line. For
                                    // "Content-Type: image/png", pos1 is 13, pos2 is 23 and the
                                    // value is "image/png". The pos2 > pos1 guard stops an empty
                                    // value from being stored or moving the content start.
                                    int pos2 = messageLines[1].trim().length();
                                    if (pos2 > pos1) {
                                        contentType = messageLines[1].substring(pos1, pos2).trim();
                                        X_setNodeValue(headerSubNode, contentType);
                                        contentStLine++;
                                    }
                                }
                            }
        
                            headerLabel = WebFormMultipartPluginConstants.TRANSFER_ENCODING_LABEL;
                            if (headerSubNode.getName().equals(headerLabel)) {
                                String value = null;
                                if (messageLines.length > 2) {
                                    int pos1 = messageLines[2].indexOf(headerLabel+":");
                                    if (pos1 > -1) {
                                        pos1 += headerLabel.length() + 1;
                                        int pos2 = messageLines[2].trim().length();
                                        if (pos2 > pos1) {
                                            value = messageLines[2].substring(pos1, pos2);
                                            X_setNodeValue(headerSubNode, value.trim());
                                            contentStLine++;
                                        }
                                    }
                                }
                                if (value == null) {
                                    headerSubNode.removeFromParent();
                                }
                            }
                        }
                    }
                    
                    // Content node clone based on the type of the content encountered.
                    // Add this one to the main node structure, remove the other.
                    fieldLabel = WebFormMultipartPluginConstants.CONTENT_LABEL;
                    // Keeps one child of the Content wrapper based on the parsed Content-Type. The
                    // byte-array child takes types not starting with "text", and the string child
                    // takes "text" types. The wrapper is then replaced by that child. If no
                    // Content-Type was parsed, neither branch fires and the last child visited is
                    // kept unfilled.
                    if (fileSubNode.getName().equals(fieldLabel)) {
                        MessageFieldNode contentNode = null;
                        Iterator<MessageFieldNode> contentNodeIter = fileSubNode.getChildren().iterator();
                        searchForContent:
                        while (contentNodeIter.hasNext()) {
                            contentNode = contentNodeIter.next();
                            if (contentNode.getType() == NativeTypes.BYTE_ARRAY.getInstance()) {
                                if ((contentType != null) && (!contentType.startsWith("text"))) {
                                    // Joins the raw hex lines with hex CRLF and stores them typed
                                    // BYTE_ARRAY, which compile later appends as is. split drops
                                    // trailing empty strings, so the CRLF before the next boundary
                                    // is left out.
                                    StringBuilder hexValueBuffer = new StringBuilder();
                                    int n = messageLinesHex.length;
                                    for (int i=contentStLine; i<n; i++) {
                                        hexValueBuffer.append(messageLinesHex[i]);
                                        if (i<(n-1)) {
                                            hexValueBuffer.append(crlfHex);
                                        }
                                    }
                                    
                                    X_setNodeValue(contentNode, hexValueBuffer.toString(), NativeTypes.BYTE_ARRAY);
                                    break searchForContent;
                                }
                            } else if (contentNode.getType() == NativeTypes.STRING.getInstance()) {
                                if ((contentType != null) && (contentType.startsWith("text"))) {
                                    StringBuilder valueBuffer = new StringBuilder();
                                    int n = messageLines.length;
                                    for (int i=contentStLine; i<n; i++) {
                                        valueBuffer.append(messageLines[i]);
                                        if (i<(n-1)) {
                                            valueBuffer.append("\r\n");
                                        }
                                    }
                                    X_setNodeValue(contentNode, valueBuffer.toString());
                                    break searchForContent;
                                }
                            }
                        }
                        node.remove(fileSubNode);
                        node.addChild(contentNode);
                    }
                }
            }
        }
        
        return built;
    }
    
    
    /**
     * This method works through a passed multipleFilesNode and checks that it can 
     * be built from elements found in the passed messageValue.
     * 
     * @param messagePartHex
     * @param setValue 
     * @return whether the node was built
     */
    private boolean X_checkAndBuildMultipleFilesNode(String messagePartHex, String encoding, MessageFieldNode node, boolean setValue)
            throws GHException {
        boolean built = false;
        MessageFieldNode fileSubNode = null;
        String fileBoundary = null;
        
        if (messagePartHex != null && messagePartHex.length() > 0) {
            byte [] crlfBytes = GeneralUtils.convertStringToBytes("\r\n", encoding);
            String crlfHex = GeneralUtils.convertBytesToHexString(crlfBytes);
            messagePartHex.split(crlfHex);
            
            String messagePart = GeneralUtils.convertHexStringToString(messagePartHex, encoding).trim();
            String[] messageLines = messagePart.split("\r\n");
            
            // Accepts only a part whose first line has no filename= and whose second line declares
            // multipart/mixed, the header of a group of files.
            if ((messageLines.length > 1) && (messageLines[0].length() > 0) && 
                (!messageLines[0].contains(WebFormMultipartPluginConstants.FILENAME_LABEL+"=")) &&
                (messageLines.length>1) && (messageLines[1].contains("Content-Type: multipart/mixed"))) {
                
                Iterator<MessageFieldNode> nodeIter = node.getChildren().iterator();
                while (nodeIter.hasNext()) {
                    MessageFieldNode fieldSubNode = nodeIter.next();
                    
                    String fieldLabel = WebFormMultipartPluginConstants.HEADER_LABEL;
                    if (fieldSubNode.getName().equals(fieldLabel)) {
                        Iterator<MessageFieldNode> headerIter = fieldSubNode.getChildren().iterator();
                        while (headerIter.hasNext()) {
                            MessageFieldNode headerSubNode = headerIter.next();
                            
                            String headerLabel = "Content-Disposition";
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[0].indexOf(headerLabel+":");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 1;
                                    int pos2 = messageLines[0].indexOf(";", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[0].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, value.trim());
                                        built = true;
                                    }
                                }
                            }
    
                            headerLabel = WebFormMultipartPluginConstants.NAME_LABEL;
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[0].indexOf(headerLabel+"=\"");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 2;
                                    int pos2 = messageLines[0].indexOf("\"", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[0].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, value.trim());
                                    }
                                }
                            }
    
                            headerLabel = "Content-Type";
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[1].indexOf(headerLabel+":");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 1;
                                    // This Content-Type value stops at ";", giving for example
                                    // "multipart/mixed". The boundary parameter is read separately
                                    // below.
                                    int pos2 = messageLines[1].indexOf(";", pos1);
                                    if (pos2 > -1) {
                                        String value = messageLines[1].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, value.trim());
                                    }
                                }
                            }
    
                            headerLabel = WebFormMultipartPluginConstants.BOUNDARY_LABEL;
                            if (headerSubNode.getName().equals(headerLabel)) {
                                int pos1 = messageLines[1].indexOf(headerLabel+"=");
                                if (pos1 > -1) {
                                    pos1 += headerLabel.length() + 1;
                                    // The boundary runs to the end of the trimmed line:
                                    // "Content-Type: multipart/mixed; boundary=ABC" gives ABC. The
                                    // File Subpart step needs this value, so the Header child must
                                    // come before File Subpart in the template.
                                    int pos2 = messageLines[1].trim().length();
                                    if (pos2 > pos1) {
                                        fileBoundary = messageLines[1].substring(pos1, pos2);
                                        X_setNodeValue(headerSubNode, fileBoundary);
                                    }
                                }
                            }
                        }
                    }
                    
                    fieldLabel = "File Subpart";
                    if (fieldSubNode.getName().equals(fieldLabel)) {
                        // File Subpart is a template: it is removed here, and one filled clone per
                        // file piece is added.
                        fileSubNode = fieldSubNode.cloneNode();
                        fieldSubNode.removeFromParent();
                        if (messagePartHex.length() > 0) {
                            String partDelim = "\r\n--"+fileBoundary;
                            String partDelimHex = GeneralUtils.convertStringToHexString(partDelim, encoding);
                            // The hex and decoded forms are split on the same delimiter, so index
                            // i names the same piece in both. The decoded piece is tested for
                            // filename=, and the hex piece is parsed so binary stays exact. The
                            // outer header piece and the closing "--" piece have no filename= and
                            // are skipped. Each file piece begins with the CRLF that the file
                            // builder strips.
                            String[] filePartsHex = messagePartHex.split(partDelimHex);
                            String[] fileParts = messagePart.split(partDelim);
                            int n = fileParts.length;
                            for (int i=0; i<n; i++) {
                                if (fileParts[i].contains(WebFormMultipartPluginConstants.FILENAME_LABEL+"=")) {
                                    MessageFieldNode fileFieldSubNode = fileSubNode.cloneNode();
                                    if (X_checkAndBuildFileNode(filePartsHex[i], encoding, fileFieldSubNode, setValue)) {
                                        node.addChild(fileFieldSubNode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return built;
    }
    

    /**
     * Encodes the text in the given charset and returns its hex form. Every literal that compile
     * writes goes through here, so it matches the hex body format.
     */
    private String strToHex(String value, String encoding) throws GHException {
        value = GeneralUtils.convertStringToHexString(value, encoding);
        return value;
    }

    private void X_setNodeValue(MessageFieldNode node, String value) {
        X_setNodeValue(node, value, NativeTypes.STRING);
    }
    
    /**
     * Sets value and expression to the same text and type, so compile writes the same output
     * whether it reads values or expressions.
     */
    private void X_setNodeValue(MessageFieldNode node, String value, NativeTypes type) {
        node.setValue(value, type.getInstance());
        node.setExpression(value, type.getInstance());
    }

}
