/*
 * Registers URL-encoded web-form support with the plugin framework. Four extensions are declared,
 * each pairing a framework extension-point id with an id built from the webform.urlencoded root.
 * getInstance builds the matching object on request: a field-expander feature, a schema source, a
 * text node formatter or a content recogniser. The ids in m_extensions and the checks in
 * getInstance must agree, or a declared extension resolves to null.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.http.webforms.urlencoded.content.WebFormUrlEncodedContentRecognition;
import com.talnoro.a3.http.webforms.urlencoded.expander.WebFormUrlEncodedFieldExpanderFactory;
import com.talnoro.a3.http.webforms.urlencoded.schema.WebFormUrlEncodedSchemaSource;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.Arrays;

public class WebFormUrlEncodedPlugin extends A3Plugin {

	private static final String DESCRIPTION = GHMessages.WebFormUrlEncodedPlugin_supportURLEncoded;
	private static final String ID_ROOT = "webform.urlencoded";

	/**
	 * getExtensions wraps this array without copying it, so every call reports the same four
	 * entries in this order.
	 */
	private final A3Extension[] m_extensions = {
			new A3Extension(SchemaSource.EXTENSION_POINT_ID, ID_ROOT + ".schemasource.plugin"),
			new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, ID_ROOT + ".fieldexpander.plugin"),
			new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, ID_ROOT + ".nodeformatter.plugin.text"),
			new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, ID_ROOT + ".contentrecognition.plugin") };

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public Iterable<A3Extension> getExtensions() {
		return Arrays.asList(m_extensions);
	}

	@Override
	public Object getInstance(String extensionId) {
		// A null id returns null instead of failing on equals.
		if (extensionId == null) {
			return null;
		}

		if (extensionId.equals(ID_ROOT + ".fieldexpander.plugin")) {
			// Each call builds a new feature tying the expander factory to the URL-encoded schema
			// type and naming the default preview factory.
			FieldExpanderPlugin feFeature = new FieldExpanderPlugin(ID_ROOT + ".fieldexpander", new WebFormUrlEncodedFieldExpanderFactory(),
					WebFormUrlEncodedSchemaSource.WEBFORM_URLENCODED_SCHEMA_TYPE, "default.previewfactory");

			return feFeature;
		} else if (extensionId.equals(ID_ROOT + ".schemasource.plugin")) {
			return new WebFormUrlEncodedSchemaSource();
		} else if (extensionId.equals(ID_ROOT + ".nodeformatter.plugin.text")) {
			// The formatter turns byte arrays into strings under a Web-category descriptor, and
			// links the format to the recogniser and expander ids held in the constants interface.
			NodeFormatterFeature nfFeature = new NodeFormatterFeature(WebFormUrlEncodedPluginConstants.WEBFORM_TEXT_NODE_FORMAT_ID,
					new SchemaTypeDescriptor(GHMessages.WebFormUrlEncodedPlugin_webForm, null, GHMessages.WebFormUrlEncodedPlugin_urlEncodedWebForm, SchemaTypeDescriptor.SchemaCategory.Web),
					NativeTypes.STRING.getInstance(), new Type[] { NativeTypes.BYTE_ARRAY.getInstance() })
							.contentRecogniserId(WebFormUrlEncodedPluginConstants.WEBFORM_CONTENT_RECOGNITION_ID).fieldExpanderId(
									WebFormUrlEncodedPluginConstants.WEBFORM_FIELD_EXPANDER_ID)
							.build();

			return nfFeature;
		} else if (extensionId.equals(ID_ROOT + ".contentrecognition.plugin")) {
			return new ContentRecognitionPlugin(new WebFormUrlEncodedContentRecognition());
		}

		// Any unrecognised id returns null.
		return null;
	}
}
