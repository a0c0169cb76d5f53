/*
 * Tests the HTTP recording-studio wizard extension. Its name generator receives two recorded GETs
 * that differ only in the last path segment, groups them under one name, registers one REST URL
 * schema for their host and queues a formatter change for each. The operation metadata builder
 * then fills an operation's endpoint and dependencies from one of those messages.
 */
package com.talnoro.a3.http.rsw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Multimap;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.WizardServices;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;

import java.util.List;

import org.junit.jupiter.api.Test;

class HTTPRecordingStudioWizardTest {

	/**
	 * The extension is looked up by id on the shared plugin and cast to the wizard's factory type.
	 */
	private final RecordingStudioWizardExtensionFactory extension = (RecordingStudioWizardExtensionFactory) HostStartUp.plugin().getInstance("http.rsw.extension");

	@Test
	void namesGetsWithAPathParameterAfterTheirRestSchema() {
		Project project = new Project();
		MessageModificationsStore modifications = new MessageModificationsStore();
		// Schemas and message modifications go into these services, which the checks below read
		// back.
		WizardServices services = new WizardServices(project, StaticSchemaProvider.getSchemaProvider(), null, modifications);
		// Only the last path segment differs, so both requests should produce the same name.
		RecordingStudioWizardItem first = new RecordingStudioWizardItem(request("/shop/orders/17"));
		RecordingStudioWizardItem second = new RecordingStudioWizardItem(request("/shop/orders/18"));

		Multimap<String, List<RecordingStudioWizardItem>> names = new NameGeneratorProcessor(extension.createNameGenerator())
				.process(List.of(List.of(first), List.of(second)), services);

		// Both requests give a single name, and its group holds both items.
		assertEquals(List.of("orders-id"), List.copyOf(names.keySet()));
		assertEquals(2, names.get("orders-id").size());
		List<WebURLSchemaSourceDefinition> schemas = List.copyOf(services.getAll(WebURLSchemaSourceDefinition.class));
		assertEquals(1, schemas.size());
		// Exactly one schema is created, named after the Host header's host without the port.
		assertEquals("shop.example", WebURLSchemaSourceDefinition.loadModel(schemas.get(0)).getSchemaName());
		assertEquals(2, modifications.getModifications().size());
		// There is one modification per item. Each applies the formatter with the new schema's id
		// and a root id equal to the generated name.
		ApplyFormatterToNodeParameter applied = (ApplyFormatterToNodeParameter) modifications.getModifications().get(0).getChange();
		assertEquals(schemas.get(0).getID(), applied.getSchemaName());
		assertEquals("orders-id", applied.getRootId());

		MessagingOperationDefinition operation = new MessagingOperationDefinition(project);
		// Building against endpoint 0 records the message's transport as a dependency and sets its
		// formatter ids.
		extension.createOperationMetadataBuilder().build(operation, first.getMessage(), operation.getProperties().getTestEndpointSetter(0));
		assertTrue(operation.getDependencies().mutable().contains("transport-1"));
		assertEquals("http.text.message.type", operation.getProperties().getTestEndpointGetter(0).getDynamicFormatterID());
		assertEquals("HTTP_Message", operation.getProperties().getTestEndpointGetter(0).getFormatterID());
	}

	/**
	 * Builds a recorded request with a URL and a method, a Host header that includes a port, and
	 * an empty text body. The last two constructor values are the transport and formatter ids that
	 * the checks expect.
	 */
	private static A3MsgNode request(String url) {
		MessageFieldNode header = new MessageFieldNode("header");
		header.addChild(node("URL", url));
		header.addChild(node("Method", "GET"));
		MessageFieldNode headers = new MessageFieldNode("httpHeaders");
		headers.addChild(node("Host", "shop.example:8080"));
		headers.addChild(node("Accept", "application/json"));
		MessageFieldNode details = new MessageFieldNode("httpDetails");
		details.addChild(headers);
		header.addChild(details);
		MessageFieldNode body = new MessageFieldNode("body");
		body.addChild(node("text", ""));
		return new A3MsgNode(header, body, "transport-1", "HTTP_Message");
	}

	private static MessageFieldNode node(String name, String expression) {
		MessageFieldNode node = new MessageFieldNode(name);
		node.setExpression(expression, NativeTypes.STRING.getInstance());
		return node;
	}
}
