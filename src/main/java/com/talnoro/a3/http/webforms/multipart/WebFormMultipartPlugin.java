/*
 * Registers the multipart web-form support as a plugin that advertises four extensions, each
 * pairing an extension point with an id under the webform.multipart prefix. getInstance turns each
 * id into a freshly built object. The field expander, node formatter and content recogniser refer
 * to each other through these derived ids, which must stay equal to the strings in
 * WebFormMultipartPluginConstants.
 */
package com.talnoro.a3.http.webforms.multipart;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.http.webforms.multipart.content.WebFormMultipartContentRecognition;
import com.talnoro.a3.http.webforms.multipart.expander.WebFormMultipartFieldExpanderFactory;
import com.talnoro.a3.http.webforms.multipart.schema.WebFormMultipartSchemaSource;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.Arrays;

public class WebFormMultipartPlugin extends A3Plugin {

    private static final String DESCRIPTION = GHMessages.WebFormMultipartPlugin_supportMultipartWebForm;

    private static final String ID_ROOT = "webform.multipart";

    /**
     * These ids are the same strings getInstance compares against; an extension added here also
     * needs a branch there, or requests for it get null.
     */
    private final A3Extension[] m_extensions = {
        new A3Extension(SchemaSource.EXTENSION_POINT_ID, ID_ROOT + ".schemasource.plugin"),
        new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, ID_ROOT + ".fieldexpander.plugin"),
        new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, ID_ROOT + ".nodeformatter.plugin"),
        new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, ID_ROOT + ".contentrecognition.plugin")
    };

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        // Arrays.asList returns a fixed-size list view over the array, so callers cannot add or
        // remove extensions through it.
        return Arrays.asList(m_extensions);
    }

    @Override
    public Object getInstance(String extensionID) {
        // A null id, like any unrecognised id, yields null rather than an exception.
        if (extensionID == null) {
            return null;

        }

        if (extensionID.equals(ID_ROOT + ".fieldexpander.plugin")) {
            // Ties the multipart expander factory to the multipart schema type, together with the
            // default preview factory id.
            FieldExpanderPlugin plugin = new FieldExpanderPlugin(ID_ROOT + ".fieldexpander",
                    new WebFormMultipartFieldExpanderFactory(),
                    WebFormMultipartSchemaSource.WEBFORM_MULTIPART_SCHEMA_TYPE,
                    "default.previewfactory");
            return plugin;
        }
        else if (extensionID.equals(ID_ROOT + ".schemasource.plugin")) {
            return new WebFormMultipartSchemaSource();
        }
        else if (extensionID.equals(ID_ROOT + ".nodeformatter.plugin")) {
            // The formatter is declared on the byte-array type, with a string type also passed,
            // and names the content recogniser and field expander it works with by their ids.
            NodeFormatterFeature feature = new NodeFormatterFeature(ID_ROOT + ".node.format",
                    new SchemaTypeDescriptor(GHMessages.WebFormMultipartPlugin_weFormMultipart,
                            null,
                            GHMessages.WebFormMultipartPlugin_multipartWebForm,
                            SchemaTypeDescriptor.SchemaCategory.Web),
                    NativeTypes.BYTE_ARRAY.getInstance(),
                    new Type[] { NativeTypes.STRING.getInstance() })
            .contentRecogniserId(ID_ROOT + ".content.recognition")
            .fieldExpanderId(ID_ROOT + ".fieldexpander").build();

            return feature;
        }
        else if (extensionID.equals(ID_ROOT + ".contentrecognition.plugin")) {
            return new ContentRecognitionPlugin(new WebFormMultipartContentRecognition());

        }
        return null;
    }

}
