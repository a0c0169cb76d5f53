/*
 * Collects a schema name, an optional base path and an ordered list of parameterized URLs, then
 * writes them into a URL schema resource. The resource and its ID are created in the constructor,
 * so getSchemaSourceId works before build. build copies the gathered state into a fresh
 * URLSchemaModel and saves it onto that same resource, which it returns.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;

import java.util.ArrayList;
import java.util.List;

public class WebUrlSchemaBuilder {
    private final String name;
    private final List<ParameterizedURL> urls = new ArrayList<>();
    private String basePath;
    private final WebURLSchemaSourceDefinition source;

    public WebUrlSchemaBuilder(String name, String description, String sourcePathString, String syncSourceID, SyncSourceParserContext parserContext) {
        // The parser context creates the resource from its type string, and the cast expects that
        // type to yield a WebURLSchemaSourceDefinition.
        this.source = (WebURLSchemaSourceDefinition) parserContext.createResource("parameterized_url_schema");
        this.source.setID(SyncUtils.generateUniqueID(syncSourceID, sourcePathString, "parameterized_url_schema"));
        this.source.getDocumentation().setDescription(description);
        this.name = name;
    }

    protected String getSchemaSourceId() {
        return this.source.getID();
    }

    public String getName() {
        return this.name;
    }

    public WebUrlSchemaBuilder url(final ParameterizedURL url) {
        urls.add(url);
        return this;
    }

    public WebUrlSchemaBuilder basePath(final String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * Matches by exact, case-sensitive name against the URLs added so far. A null argument throws
     * NullPointerException.
     */
    public boolean contains(final String UrlName) {
        for(ParameterizedURL url: urls) {
            if (UrlName.equals(url.getName())) {
                return true;
            }
        }
        return false;
    }

    public WebURLSchemaSourceDefinition build() {
        final URLSchemaModel model = new URLSchemaModel();
        model.setSchemaName(name);
        // basePath is still null here if basePath() was never called.
        model.setBasePath(basePath);
        model.setURLs(urls);

        WebURLSchemaSourceDefinition.saveModel(source, model);
        return source;
    }

}
