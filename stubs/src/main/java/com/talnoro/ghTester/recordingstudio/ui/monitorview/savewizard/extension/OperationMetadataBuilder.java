// Stand-in for the host product's save wizard operation metadata extension.
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

/** Fills an operation's endpoint from a recorded message. */
public interface OperationMetadataBuilder {

	void build(MessagingOperationDefinition operation, A3MsgNode message, MEPProperties.EndpointSetter endpoint);
}
