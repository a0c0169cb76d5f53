/*
 * Fills an operation's endpoint metadata from a recorded HTTP message: a dependency on its
 * transport, the transport and formatter IDs, a dynamic formatter ID, and the message as header.
 */
package com.talnoro.a3.http.rsw;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.OperationMetadataBuilder;

class HTTPOperationMetadataBuilder implements OperationMetadataBuilder {

    @Override
    public void build(final MessagingOperationDefinition operation, final A3MsgNode message, final MEPProperties.EndpointSetter endpoint) {
        // Add a dependency on the transport
        final String transportId = message.getTransportID();
        // A null transport ID is not added as a dependency but is still set on the endpoint.
        if (transportId != null){
            operation.getDependencies().mutable().add(transportId);
        }
        endpoint.setTransportID(transportId);
        endpoint.setFormatterID(message.getFormatter());

        // This default stands unless a header child is named "MessageType"; the first such child's
        // expression then replaces it.
        endpoint.setDynamicFormatterID("http.text.message.type"); //$NON-NLS-1$

        for(MessageFieldNode child : message.getHeader().getChildren()){
            if("MessageType".equals(child.getName())){ //$NON-NLS-1$
                endpoint.setDynamicFormatterID(child.getExpression());
                break;
            }
        }
        endpoint.setHeader(message);
    }
}
