/*
 * Declares every extension this plugin contributes (the HTTP transport, MIME, DIME, REST URL
 * schemas, CSDL, Swagger, RAML, OpenAPI and URL-encoded web forms) and builds the object behind
 * each one on request. getExtensions() publishes pairs of an extension point and a string ID.
 * getInstance(String) takes one of those IDs back, switches on it and returns a freshly built
 * object, or null for an ID it does not know. The two methods share no state except the ID
 * strings, so an entry added to m_extensions needs a matching case label, spelled identically, or
 * its lookup yields null. Within each feature group, several cases also repeat a name string such
 * as "http_transport" or "csdl_definition", which ties that group's separate registrations to the
 * same item type.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessorPlugin;
import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorPlugin;
import com.talnoro.a3.http.dime.DIMEAttachmentProcessor;
import com.talnoro.a3.http.dime.DIMEConstants;
import com.talnoro.a3.http.dime.DIMEContentRecognition;
import com.talnoro.a3.http.dime.DIMEFieldExpanderFactory;
import com.talnoro.a3.http.dime.DIMESchemaSource;
import com.talnoro.a3.http.eventmonitor.HttpMonitorEditorFactory;
import com.talnoro.a3.http.gui.HttpGUIFactory;
import com.talnoro.a3.http.mime.MIMEAttachmentProcessor;
import com.talnoro.a3.http.mime.MIMEConstants;
import com.talnoro.a3.http.mime.MIMEContentRecognition;
import com.talnoro.a3.http.mime.MIMEFieldExpanderFactory;
import com.talnoro.a3.http.mime.MIMEMultipartTagTypePlugin;
import com.talnoro.a3.http.mime.MIMENodeProcessorFactory;
import com.talnoro.a3.http.mime.MIMENodeProcessorUIFactory;
import com.talnoro.a3.http.mime.MIMESchemaSource;
import com.talnoro.a3.http.rsw.HTTPRecordingStudioWizardExtensionFactory;
import com.talnoro.a3.http.utils.HTTPTransportPhysicalHostTranslator;
import com.talnoro.a3.http.utils.proxyextension.DefaultHttpProxyExtension;
import com.talnoro.a3.http.utils.HARFileEventImporter;
import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedContentRecognition;
import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedFieldExpanderFactory;
import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedFixedSchemaSource;
import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedSchemaSourceDefinition;
import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedSchemaSourceTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.RecordingStudioEventImporter;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.component.extensions.ComponentTreeModelPlugin;
import com.talnoro.ghTester.architectureschool.ui.HTTPLogicalResourceContribution;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.ghTester.recordingstudio.model.AbstractMonitorProvider;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.applicationmodel.compare.HTTPOperationMatcher;
import com.talnoro.http.applicationmodel.compare.HTTPPhysicalResourceMatcher;
import com.talnoro.http.rest.csdl.CsdlResourceFactory;
import com.talnoro.http.observation.HTTPDetailsRendererFactory;
import com.talnoro.http.observation.HTTPObservationModeller;
import com.talnoro.http.observation.HTTPObservedResourceBuilder;
import com.talnoro.http.rest.csdl.CsdlResourceLocationRecognition;
import com.talnoro.http.rest.csdl.CsdlResourceTypeDescriptor;
import com.talnoro.http.rest.csdl.sync.CsdlSyncSourceFactory;
import com.talnoro.http.rest.csdl.sync.CsdlToJsonTransformerFactory;
import com.talnoro.http.rest.openapi.v3.OasResourceFactory;
import com.talnoro.http.rest.openapi.v3.OasResourceLocationRecognition;
import com.talnoro.http.rest.openapi.v3.OasResourceTypeDescriptor;
import com.talnoro.http.rest.openapi.v3.OasSyncSourceFactory;
import com.talnoro.http.rest.openapi.v3.OasToJsonTransformerFactory;
import com.talnoro.http.rest.raml.RamlResourceFactory;
import com.talnoro.http.rest.raml.RamlResourceLocationRecognition;
import com.talnoro.http.rest.raml.RamlResourceTypeDescriptor;
import com.talnoro.http.rest.raml.RamlSyncSourceFactory;
import com.talnoro.http.rest.raml.RamlToJsonTransformerFactory;
import com.talnoro.http.swagger.SwaggerResourceFactory;
import com.talnoro.http.swagger.SwaggerResourceLocationRecognition;
import com.talnoro.http.swagger.SwaggerResourceTypeDescriptor;
import com.talnoro.http.swagger.sync.SwaggerSyncSourceFactory;
import com.talnoro.http.url.schema.WebUrlFieldExpanderFactory;
import com.talnoro.http.url.schema.model.WebURLSchemaSource;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceTemplate;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaSourceTransformerFactory;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.tags.context.DynamicTagTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypePlugin;
import com.ibm.rational.rit.observation.model.AbstractObservationModeller;
import com.ibm.rational.rit.observation.model.AbstractObservationResourceBuilder;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;

import java.util.Arrays;

/**
 * Plugin entry point for HTTP support: a fixed extension table plus a factory switch keyed on the
 * same IDs, and a localized description.
 */
public class HttpPlugin extends A3Plugin {

	/**
	 * Static, so the REST node formatter, the REST schema type plugin and the REST editable
	 * resource all receive this same descriptor object and therefore show one name, icon,
	 * description and category.
	 */
	private static final SchemaTypeDescriptor WEBURL_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor("Web URL", "com/talnoro/ghTester/images/server_earth.png", GHMessages.HttpPlugin_thisGroupContainsAllTheRESTSchemas, SchemaTypeDescriptor.SchemaCategory.Web);

	/**
	 * Although written in constant style, this is an instance field, so the localized text is read
	 * from GHMessages each time a plugin object is constructed.
	 */
	private final String DESCRIPTION = GHMessages.HttpPlugin_SupportForHttp;

	/**
	 * The order here is the order getExtensions() reports. Most entries name their extension point
	 * by an EXTENSION_POINT_ID constant, while the CSDL, RESTful, RAML and OpenAPI groups pass the
	 * interface class instead. Each second argument is the key that getInstance must recognise.
	 */
	private final A3Extension[] m_extensions = { new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.http.HttpTransportTemplate"), //$NON-NLS-1$
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "http.transport.resource"), //$NON-NLS-1$
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "http.transport.item"), //$NON-NLS-1$
			new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.http"), //$NON-NLS-1$
			new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.http.gui.HttpGUIFactory"), //$NON-NLS-1$
			new A3Extension(MonitorableSourcePlugin.EXTENSION_POINT_ID, "monitorable.source.http"), //$NON-NLS-1$
			new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.http"), //$NON-NLS-1$
			new A3Extension(TypePlugin.EXTENSION_POINT_ID, "com.talnoro.a3.http.MimeTypeSupportedTypePlugin"), //$NON-NLS-1$
			new A3Extension(DynamicTagTypePlugin.EXTENSION_POINT_ID, "com.talnoro.http.MultipartRelatedPartTag.toplevel"), //$NON-NLS-1$
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.http.httpMessageFormatter"), //$NON-NLS-1$
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.http.MimeTypeMessageFormatter"), //$NON-NLS-1$
			new A3Extension(ProxyExtension.EXTENSION_POINT_ID, "http.proxy.default"), //$NON-NLS-1$

			// Recording and observation plugins
			new A3Extension(RecordingStudioEventImporter.EXTENSION_POINT_ID, "http.har.importer"), //$NON-NLS-1$
			new A3Extension(AbstractMonitorProvider.EXTENSION_POINT_ID, "http.automationserver.monitorprovider"), //$NON-NLS-1$
			new A3Extension(AbstractObservationModeller.EXTENSION_POINT_ID, "http.observation.modeller"), //$NON-NLS-1$
			new A3Extension(AbstractObservationResourceBuilder.EXTENSION_POINT_ID, "http.observation.resourcebuilder"), //$NON-NLS-1$
			new A3Extension(ObservationResourceRendererFactory.EXTENSION_POINT_ID, "http.observation.renderer"), //$NON-NLS-1$
			new A3Extension(OperationMatcher.EXTENSION_POINT_ID, "http.operation.matcher"), //$NON-NLS-1$
			new A3Extension(PhysicalResourceMatcher.EXTENSION_POINT_ID, "http.physical.matcher"), //$NON-NLS-1$
			new A3Extension(RecordingStudioWizardExtensionFactory.EXTENSION_POINT_ID, "http.rsw.extension"), //$NON-NLS-1$
			new A3Extension(LogicalResourceUIContribution.EXTENSION_POINT_ID, "http.logical.recordingstudio.page"), //$NON-NLS-1$

			// MIME support plugins
			new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "mime.nodeformatter.plugin"), //$NON-NLS-1$
			new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "mime.fieldexpander.plugin"), //$NON-NLS-1$
			new A3Extension(SchemaSource.EXTENSION_POINT_ID, "mime.schemasource.plugin"), //$NON-NLS-1$
			new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, "mime.contentrecognition.plugin"), //$NON-NLS-1$
			new A3Extension(NodeProcessorPlugin.EXTENSION_POINT_ID, "mime.nodeprocessor.plugin"), //$NON-NLS-1$
			new A3Extension(AttachmentProcessorPlugin.EXTENSION_POINT_ID, "mime.attachmentprocessor.plugin"), //$NON-NLS-1$
			new A3Extension(DynamicTagTypePlugin.EXTENSION_POINT_ID, "com.talnoro.http.MultipartRelatedPartTag"), //$NON-NLS-1$

			// DIME support plugins
			new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "dime.nodeformatter.plugin"), //$NON-NLS-1$
			new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "dime.fieldexpander.plugin"), //$NON-NLS-1$
			new A3Extension(SchemaSource.EXTENSION_POINT_ID, "dime.schemasource.plugin"), //$NON-NLS-1$
			new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, "dime.contentrecognition.plugin"), //$NON-NLS-1$
			new A3Extension(AttachmentProcessorPlugin.EXTENSION_POINT_ID, "dime.attachmentprocessor.plugin"), //$NON-NLS-1$

			// REST support plugins
			new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "rest.nodeformatter.plugin"), //$NON-NLS-1$
			new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "rest.fieldexpander.plugin"), //$NON-NLS-1$
			new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, "rest.schema.source.plugin"), //$NON-NLS-1$
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "rest.resource"), //$NON-NLS-1$
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "rest.item"), //$NON-NLS-1$
			new A3Extension(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "rest.logical"), //$NON-NLS-1$

			// CSDL plugins
			new A3Extension(SyncExtension.class, "csdl.sync.source"), //$NON-NLS-1$
			new A3Extension(ComponentTreeModelPlugin.class, "csdl.component.node.type"), //$NON-NLS-1$
			new A3Extension(EditableResourcePlugin.class, "csdl.component.resource"), //$NON-NLS-1$
			new A3Extension(DomainModelLogicalItemPlugin.class, "logical.csdl.component"), //$NON-NLS-1$
			new A3Extension(ApplicationModelPlugin.class, "csdl.component.item"), //$NON-NLS-1$
			new A3Extension(SchemaSourceTransformerFactory.EXTENSION_POINT_ID, "csdl.json.transformer"), //$NON-NLS-1$

			// RESTful plugins
			new A3Extension(SyncExtension.class, "restful.sync.source"), //$NON-NLS-1$
			new A3Extension(ComponentTreeModelPlugin.class, "restful.component.node.type"), //$NON-NLS-1$
			new A3Extension(EditableResourcePlugin.class, "restful.component.resource"), //$NON-NLS-1$
			new A3Extension(DomainModelLogicalItemPlugin.class, "logical.restful.component"), //$NON-NLS-1$
			new A3Extension(ApplicationModelPlugin.class, "restful.component.item"), //$NON-NLS-1$

			// RAML plugins
			new A3Extension(SyncExtension.class, "raml.sync.source"), //$NON-NLS-1$
			new A3Extension(ComponentTreeModelPlugin.class, "raml.component.node.type"), //$NON-NLS-1$
			new A3Extension(EditableResourcePlugin.class, "raml.component.resource"), //$NON-NLS-1$
			new A3Extension(DomainModelLogicalItemPlugin.class, "logical.raml.component"), //$NON-NLS-1$
			new A3Extension(ApplicationModelPlugin.class, "raml.component.item"), //$NON-NLS-1$
			new A3Extension(SchemaSourceTransformerFactory.EXTENSION_POINT_ID, "raml.json.transformer"), //$NON-NLS-1$

			// OpenApi plugins
			new A3Extension(SyncExtension.class, "openapi.sync.source"), //$NON-NLS-1$
			new A3Extension(ComponentTreeModelPlugin.class, "openapi.component.node.type"), //$NON-NLS-1$
			new A3Extension(EditableResourcePlugin.class, "openapi.component.resource"), //$NON-NLS-1$
			new A3Extension(DomainModelLogicalItemPlugin.class, "logical.openapi.component"), //$NON-NLS-1$
			new A3Extension(ApplicationModelPlugin.class, "openapi.component.item"), //$NON-NLS-1$
			new A3Extension(SchemaSourceTransformerFactory.EXTENSION_POINT_ID, "openapi.json.transformer"), //$NON-NLS-1$

			// URLEncodedForm support plugins
			new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "webfrom.urlencoded.nodeformatter"), //$NON-NLS-1$
			new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "webfrom.urlencoded.fieldexpander"), //$NON-NLS-1$
			new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, "webfrom.urlencoded.contentrecognition"), //$NON-NLS-1$
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "webfrom.urlencoded.resource"), //$NON-NLS-1$
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "webfrom.urlencoded.item"), //$NON-NLS-1$
			new A3Extension(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "webfrom.urlencoded.logical"), //$NON-NLS-1$
			new A3Extension(SchemaSource.EXTENSION_POINT_ID, "webfrom.urlencoded.schemasource.base"), //$NON-NLS-1$
			new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, "webfrom.urlencoded.schemasource.extension") //$NON-NLS-1$

	};

	/**
	 * Returns a fixed-size List view over m_extensions rather than a copy, so callers cannot add
	 * or remove entries.
	 */
	@Override
	public Iterable<A3Extension> getExtensions() {
		// Arrays.asList wraps the array directly, so the list has exactly the length and order of
		// m_extensions.
		return Arrays.asList(m_extensions);
	}

	/**
	 * Builds a new object on every call for the given ID; repeated calls with one ID give distinct
	 * objects, except that the two attachment processors come from their getInstance() methods.
	 */
	@Override
	public Object getInstance(String extensionID) {
		// A switch on a String compares with equals and throws NullPointerException when
		// extensionID is null, so callers must pass a non-null ID.
		switch (extensionID) {
		case "com.talnoro.a3.http.HttpTransportTemplate": //$NON-NLS-1$
			return new HttpTransportTemplate();
		case "http.transport.resource": //$NON-NLS-1$
			// Wraps a new HttpTransportTemplate in an editable resource template, passing null as
			// the first argument, and hands it to the transport-style factory method rather than
			// the schema-style one used by the REST and form cases.
			return EditableResourcePlugin.createPluginTransport(new HttpTransportEditableResourceTemplate(null, new HttpTransportTemplate()), "htt"); //$NON-NLS-1$
		case "http.transport.item": //$NON-NLS-1$
			// "http_transport" is the item type name that this case, the physical domain mapping
			// and the network model plugin all use; renaming it in one place breaks the link to
			// the others.
			return new ApplicationModelPlugin("http_transport", ApplicationModelRoot.PHYSICAL); //$NON-NLS-1$
		case "physical.http": //$NON-NLS-1$
			// Maps the physical item "http_transport" to the single resource type
			// "infrastructure_component_resource".
			return DomainModelPhysicalItemPlugin.createSingleMapping("http_transport", "infrastructure_component_resource"); //$NON-NLS-1$ //$NON-NLS-2$
		case "monitorable.source.http": //$NON-NLS-1$
			// The monitor editor factory is bound to the source key "_com.talnoro.tibco.http", which
			// is kept exactly as written.
			return new MonitorableSourcePlugin("_com.talnoro.tibco.http", new HttpMonitorEditorFactory()); //$NON-NLS-1$
		case "com.talnoro.a3.http.gui.HttpGUIFactory": //$NON-NLS-1$
			return new HttpGUIFactory();
		case "net.model.http": //$NON-NLS-1$
			// Pairs the same "http_transport" type with a translator from HTTP transport settings
			// to physical hosts.
			return new NetworkModelPlugin("http_transport", new HTTPTransportPhysicalHostTranslator()); //$NON-NLS-1$
		case "com.talnoro.a3.http.MimeTypeSupportedTypePlugin": //$NON-NLS-1$
			return new MimeTypeSupportedTypePlugin();
		case "com.talnoro.http.MultipartRelatedPartTag.toplevel": //$NON-NLS-1$
			return new MimeMultipartRelatedTagTypePlugin();
		case "com.talnoro.a3.http.httpMessageFormatter": //$NON-NLS-1$
			return new HttpTransportMessageFormatter();
		case "com.talnoro.a3.http.MimeTypeMessageFormatter": //$NON-NLS-1$
			return new MimeTypeFormatter();
		case "http.proxy.default": //$NON-NLS-1$
			return new DefaultHttpProxyExtension();

		// Recording and observation plugins
		case "http.har.importer": //$NON-NLS-1$
			return new HARFileEventImporter();
		case "http.automationserver.monitorprovider": //$NON-NLS-1$
			return new AutomationServerHTTPMonitorProvider();
		case "http.observation.modeller": //$NON-NLS-1$
			return new HTTPObservationModeller();
		case "http.observation.resourcebuilder": //$NON-NLS-1$
			return new HTTPObservedResourceBuilder();
		case "http.observation.renderer": //$NON-NLS-1$
			return new HTTPDetailsRendererFactory();
		case "http.operation.matcher": //$NON-NLS-1$
			return new HTTPOperationMatcher();
		case "http.physical.matcher": //$NON-NLS-1$
			return new HTTPPhysicalResourceMatcher();
		case "http.rsw.extension": //$NON-NLS-1$
			return new HTTPRecordingStudioWizardExtensionFactory();
		case "http.logical.recordingstudio.page": //$NON-NLS-1$
			return new HTTPLogicalResourceContribution();

		// MIME support plugins
		case "mime.nodeformatter.plugin": { //$NON-NLS-1$
			// The braces scope mime_std to this case so it cannot clash with dime_std or other
			// locals in the shared switch block.
			SchemaTypeDescriptor mime_std = new SchemaTypeDescriptor("MIME", "com/talnoro/ghTester/http/mime.png", GHMessages.HttpPlugin_mimeFormattedMessages, SchemaTypeDescriptor.SchemaCategory.Web); //$NON-NLS-1$ //$NON-NLS-2$
			// The name strings given here must match the names the companion plugins register
			// under. For example, "mime_fieldexpander" is the name the next case passes to its
			// FieldExpanderPlugin. BYTE_ARRAY is the primary native type, with STRING as the only
			// additional type.
			return new NodeFormatterFeature("mime_nodeformatter", mime_std, "mime_nodeprocessor", "mime_contentrecognisor", "mime_fieldexpander", null, "mime_attachmentprocessor", NativeTypes.BYTE_ARRAY.getInstance(), new Type[] { NativeTypes.STRING.getInstance() }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		case "mime.fieldexpander.plugin": //$NON-NLS-1$
			// The name and schema type registered here must agree with the "mime_fieldexpander"
			// reference in the MIME node formatter above.
			return new FieldExpanderPlugin("mime_fieldexpander", new MIMEFieldExpanderFactory(), MIMEConstants.SCHEMA_TYPE); //$NON-NLS-1$
		case "mime.schemasource.plugin": { //$NON-NLS-1$
			// Returns the schema source directly; the braces add no scope, since no local is
			// declared.
			return new MIMESchemaSource();
		}
		case "mime.contentrecognition.plugin": //$NON-NLS-1$
			return new ContentRecognitionPlugin(new MIMEContentRecognition());
		case "mime.nodeprocessor.plugin": //$NON-NLS-1$
			// Supplies the node processor factory and its UI factory, with null for the two
			// remaining arguments.
			return new NodeProcessorPlugin(new MIMENodeProcessorFactory(), new MIMENodeProcessorUIFactory(), null, null);
		case "mime.attachmentprocessor.plugin": //$NON-NLS-1$
			// Passes the object returned by MIMEAttachmentProcessor.getInstance() instead of
			// constructing a new one, so every call hands out whatever that method supplies.
			return new AttachmentProcessorPlugin(MIMEAttachmentProcessor.getInstance());
		case "com.talnoro.http.MultipartRelatedPartTag": //$NON-NLS-1$
			return new MIMEMultipartTagTypePlugin();

		// DIME support plugins
		case "dime.nodeformatter.plugin": { //$NON-NLS-1$
			// Same descriptor shape as MIME, with the DIME name, icon and localized description.
			SchemaTypeDescriptor dime_std = new SchemaTypeDescriptor("DIME", "com/talnoro/ghTester/http/dime.png", GHMessages.HttpPlugin_dimeFormattedMessages, SchemaTypeDescriptor.SchemaCategory.Web); //$NON-NLS-1$ //$NON-NLS-2$
			// Unlike MIME, the node processor name is null and the additional types array is
			// empty. This matches the DIME group in m_extensions, which has no node processor
			// entry.
			return new NodeFormatterFeature("dime_nodeformatter", dime_std, null, "dime_contentrecognisor", "dime_fieldexpander", null, "dime_attachmentprocessor", NativeTypes.BYTE_ARRAY.getInstance(), new Type[0]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		case "dime.fieldexpander.plugin": //$NON-NLS-1$
			return new FieldExpanderPlugin("dime_fieldexpander", new DIMEFieldExpanderFactory(), DIMEConstants.SCHEMA_TYPE); //$NON-NLS-1$
		case "dime.schemasource.plugin": { //$NON-NLS-1$
			// As with MIME, the schema source is returned as is, without a wrapping plugin object.
			return new DIMESchemaSource();
		}
		case "dime.contentrecognition.plugin": //$NON-NLS-1$
			return new ContentRecognitionPlugin(new DIMEContentRecognition());
		case "dime.attachmentprocessor.plugin": //$NON-NLS-1$
			// Like the MIME case, reuses the processor returned by
			// DIMEAttachmentProcessor.getInstance().
			return new AttachmentProcessorPlugin(DIMEAttachmentProcessor.getInstance());

		// REST support plugins
		case "rest.nodeformatter.plugin": //$NON-NLS-1$
			// Reverses the MIME type pairing: STRING is primary and BYTE_ARRAY is the additional
			// type. Only a field expander name is given. The value returned is whatever
			// binder(...) returns after attaching the RestCompileTypeBinder, not the bare
			// NodeFormatterFeature.
			return new NodeFormatterFeature("rest_nodeformatter", WEBURL_SCHEMA_TYPE_DESCRIPTOR, null, null, //$NON-NLS-1$
					"rest_fieldexpander", null, null, NativeTypes.STRING.getInstance(), new Type[] { NativeTypes.BYTE_ARRAY.getInstance() }) //$NON-NLS-1$
							.binder(new RestCompileTypeBinder());
		case "rest.fieldexpander.plugin": //$NON-NLS-1$
			// The "rest_fieldexpander" name here must match the one passed to the REST node
			// formatter above.
			return new FieldExpanderPlugin("rest_fieldexpander", new WebUrlFieldExpanderFactory(), WebURLSchemaSource.SCHEMA_TYPE); //$NON-NLS-1$
		case "rest.schema.source.plugin": { //$NON-NLS-1$
			// Registers the Web URL schema type with the shared static descriptor, passing true
			// and null for the remaining arguments.
			return new SchemaTypePlugin(WebURLSchemaSource.SCHEMA_TYPE, WEBURL_SCHEMA_TYPE_DESCRIPTOR, true, null);
		}
		case "rest.resource": //$NON-NLS-1$
			// Builds the editable resource from a new WebURL schema source definition, with null
			// as its first argument, and reuses WEBURL_SCHEMA_TYPE_DESCRIPTOR.
			return EditableResourcePlugin.createPluginSchema(new WebURLSchemaSourceDefinition(null, new WebURLSchemaSourceTemplate()), WEBURL_SCHEMA_TYPE_DESCRIPTOR, "uss"); //$NON-NLS-1$
		case "rest.item": //$NON-NLS-1$
			// "parameterized_url_schema" links this logical application model entry to the domain
			// model entry in the next case.
			return new ApplicationModelPlugin("parameterized_url_schema", ApplicationModelRoot.LOGICAL); //$NON-NLS-1$
		case "rest.logical": //$NON-NLS-1$
			return new DomainModelLogicalItemPlugin("parameterized_url_schema"); //$NON-NLS-1$

		// CSDL plugins
		case "csdl.sync.source": //$NON-NLS-1$
			// "csdl_definition" is repeated in the sync, component tree, domain model and
			// application model cases for CSDL, so all of them describe the same item type.
			return new SyncExtension("csdl_definition", new CsdlSyncSourceFactory());//$NON-NLS-1$
		case "csdl.component.node.type": //$NON-NLS-1$
			return new ComponentTreeModelPlugin("csdl_definition", ComponentNodeType.CompositeItem);//$NON-NLS-1$
		case "csdl.component.resource":  //$NON-NLS-1$
			// This case has no braces, so its locals are in scope for the rest of the switch
			// block. That is why the Swagger case below has to use different names
			// (resourceFactory, resourceDescriptor, instance); reusing these names would not
			// compile.
			EditableResourceFactory csdlResourceFactory = new CsdlResourceFactory();
			EditableResourceTypeDescriptor csdlResourceDescriptor = new CsdlResourceTypeDescriptor();
			// Creates the plugin with the logical-view edit strategy and a recogniser that
			// identifies CSDL resource locations.
			EditableResourcePlugin csdlInstance = new EditableResourcePlugin(csdlResourceFactory, csdlResourceDescriptor, "csdl", //$NON-NLS-1$
					EditStrategy.LOGICAL_VIEW, new CsdlResourceLocationRecognition());
			return csdlInstance;
		case "logical.csdl.component": //$NON-NLS-1$
			return new DomainModelLogicalItemPlugin("csdl_definition");//$NON-NLS-1$
		case "csdl.component.item": //$NON-NLS-1$
			return new ApplicationModelPlugin("csdl_definition", ApplicationModelRoot.LOGICAL); //$NON-NLS-1$
		case "csdl.json.transformer": //$NON-NLS-1$
			return new CsdlToJsonTransformerFactory();
		case "csdl.restful.component": //$NON-NLS-1$
			return new DomainModelLogicalItemPlugin("csdl_definition");//$NON-NLS-1$

		//RESTful plugins
		case "restful.sync.source": //$NON-NLS-1$
			// The "RESTful" group is built on the Swagger classes and uses "swagger_definition" as
			// its shared type name, not "restful".
			return new SyncExtension("swagger_definition", new SwaggerSyncSourceFactory());//$NON-NLS-1$
		case "restful.component.node.type": //$NON-NLS-1$
			return new ComponentTreeModelPlugin("swagger_definition", ComponentNodeType.CompositeItem);//$NON-NLS-1$
		case "restful.component.resource":  //$NON-NLS-1$
			EditableResourceFactory resourceFactory = new SwaggerResourceFactory();
			EditableResourceTypeDescriptor resourceDescriptor = new SwaggerResourceTypeDescriptor();
			// Same construction as CSDL but with the Swagger factory, descriptor and location
			// recognition.
			EditableResourcePlugin instance = new EditableResourcePlugin(resourceFactory, resourceDescriptor, "swag", //$NON-NLS-1$
					EditStrategy.LOGICAL_VIEW, new SwaggerResourceLocationRecognition());
			return instance;
		case "logical.restful.component": //$NON-NLS-1$
			return new DomainModelLogicalItemPlugin("swagger_definition");//$NON-NLS-1$
		case "restful.component.item": //$NON-NLS-1$
			return new ApplicationModelPlugin("swagger_definition", ApplicationModelRoot.LOGICAL); //$NON-NLS-1$

		//RAML plugins
		case "raml.sync.source": //$NON-NLS-1$
			return new SyncExtension("raml_definition", new RamlSyncSourceFactory()); //$NON-NLS-1$
		case "raml.component.node.type": //$NON-NLS-1$
			return new ComponentTreeModelPlugin("raml_definition", ComponentNodeType.CompositeItem); //$NON-NLS-1$
		case "raml.component.resource":  //$NON-NLS-1$
			// Same pattern as the CSDL and Swagger resources, written inline without locals, so it
			// declares no names in the switch scope.
			return new EditableResourcePlugin(new RamlResourceFactory(), new RamlResourceTypeDescriptor(), "rml", //$NON-NLS-1$
					EditStrategy.LOGICAL_VIEW, new RamlResourceLocationRecognition());
		case "logical.raml.component": //$NON-NLS-1$
			return new DomainModelLogicalItemPlugin("raml_definition"); //$NON-NLS-1$
		case "raml.component.item": //$NON-NLS-1$
			return new ApplicationModelPlugin("raml_definition", ApplicationModelRoot.LOGICAL); //$NON-NLS-1$
		case "raml.json.transformer": //$NON-NLS-1$
			return new RamlToJsonTransformerFactory();

		//OpenApi plugins
		case "openapi.sync.source": //$NON-NLS-1$
			// "openapi_definition" is the type name shared by the five OpenAPI cases, matching the
			// pattern of the other definition groups.
			return new SyncExtension("openapi_definition", new OasSyncSourceFactory()); //$NON-NLS-1$
		case "openapi.component.node.type": //$NON-NLS-1$
			return new ComponentTreeModelPlugin("openapi_definition", ComponentNodeType.CompositeItem); //$NON-NLS-1$
		case "openapi.component.resource": //$NON-NLS-1$
			// Builds the OpenAPI resource plugin from the Oas factory, descriptor and location
			// recognition, with the logical-view edit strategy.
			return new EditableResourcePlugin(new OasResourceFactory(), new OasResourceTypeDescriptor(), "oapi", //$NON-NLS-1$
					EditStrategy.LOGICAL_VIEW, new OasResourceLocationRecognition());
		case "logical.openapi.component": //$NON-NLS-1$
			return new DomainModelLogicalItemPlugin("openapi_definition"); //$NON-NLS-1$
		case "openapi.component.item": //$NON-NLS-1$
			return new ApplicationModelPlugin("openapi_definition", ApplicationModelRoot.LOGICAL); //$NON-NLS-1$
		case "openapi.json.transformer": //$NON-NLS-1$
			return new OasToJsonTransformerFactory();

		// URLEncodedForms support plugins
		case "webfrom.urlencoded.nodeformatter": //$NON-NLS-1$
			// "form_urlencoded" is used both as this formatter's name and, in the next two
			// arguments, as the content recognisor and field expander names. The field expander
			// case below registers under the same string. STRING is primary and there are no
			// additional types.
			return new NodeFormatterFeature("form_urlencoded", WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE_DESCRIPTOR, //$NON-NLS-1$
					null, "form_urlencoded", "form_urlencoded", null, null, NativeTypes.STRING.getInstance(), new Type[0]); //$NON-NLS-1$ //$NON-NLS-2$
		case "webfrom.urlencoded.fieldexpander": //$NON-NLS-1$
			return new FieldExpanderPlugin("form_urlencoded", new WebFormUrlEncodedFieldExpanderFactory(), //$NON-NLS-1$
					WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE);
		case "webfrom.urlencoded.resource": //$NON-NLS-1$
			// Uses the schema-style factory method, like the REST resource, with the descriptor
			// taken from the web form field expander factory.
			return EditableResourcePlugin.createPluginSchema(new WebFormUrlEncodedSchemaSourceDefinition(null, new WebFormUrlEncodedSchemaSourceTemplate()),
					WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE_DESCRIPTOR, "form"); //$NON-NLS-1$
		case "webfrom.urlencoded.item": //$NON-NLS-1$
			return new ApplicationModelPlugin("form_urlencoded", ApplicationModelRoot.LOGICAL); //$NON-NLS-1$
		case "webfrom.urlencoded.logical": //$NON-NLS-1$
			return new DomainModelLogicalItemPlugin("form_urlencoded"); //$NON-NLS-1$
		case "webfrom.urlencoded.schemasource.base": //$NON-NLS-1$
			// Returns a fixed schema source directly, in the same way the MIME and DIME schema
			// source cases do.
			return new WebFormUrlEncodedFixedSchemaSource();
		case "webfrom.urlencoded.schemasource.extension": //$NON-NLS-1$
			// Mirrors the REST schema type registration, taking the schema type and descriptor
			// from the web form field expander factory.
			return new SchemaTypePlugin(WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE, WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE_DESCRIPTOR, true, null);
		case "webfrom.urlencoded.contentrecognition": //$NON-NLS-1$
			return new ContentRecognitionPlugin(new WebFormUrlEncodedContentRecognition());
		// Any ID not matched above, including a typo in a registered ID, falls through to the null
		// returned after the switch.
		default:
			break; // Intentionally null
		}
		// Reached only from the default branch, since every matched case returns.
		return null;
	}

	/**
	 * Returns the localized text captured in DESCRIPTION when the plugin was constructed.
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

}
