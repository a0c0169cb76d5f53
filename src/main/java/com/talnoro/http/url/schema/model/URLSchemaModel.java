/*
 * Mutable holder for a schema name, a base path and an ordered list of ParameterizedURLs.
 * saveState writes "name" and "basePath" plus one "url" child per URL, and restoreState reads them
 * back in the same shape.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class URLSchemaModel implements ConfigSerializable {
    private String schemaName;
    private String basePath;
    private final List<ParameterizedURL> urls = new ArrayList<>();

    public URLSchemaModel() {
        super();
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public List<ParameterizedURL> getURLs() {
        // Read-only view; callers change the list through setURLs.
        return Collections.unmodifiableList(urls);
    }

    /**
     * Returns the first URL whose name matches, or null if none does. The name must be non-null
     * because equals is called on it.
     */
    public ParameterizedURL getURL(String name) {
        for(ParameterizedURL url: urls) {
            if(name.equals(url.getName())) {
                return url;
            }
        }

        return null;
    }

    @Override
    public void saveState(Config config) {
        config.set("name", this.schemaName);
        config.set("basePath", this.basePath);
        for (ParameterizedURL url : urls) {
            Config urlConfig = config.createNew("url");
            url.saveState(urlConfig);
            config.addChild(urlConfig);
        }
    }

    @Override
    public void restoreState(Config config) {
        this.schemaName = config.getString("name");
        this.basePath = config.getString("basePath");

        for (Config urlConfig : config.getChildrenCalled("url")) {
            // basePath is read before the loop because each URL is built with it, so the order of
            // these reads matters.
            ParameterizedURL url = new ParameterizedURL(this.getBasePath());
            url.restoreState(urlConfig);
            urls.add(url);
        }
    }

    public void setURLs(Collection<? extends ParameterizedURL> urls) {
        this.urls.clear();

        Set<String> names = new HashSet<>(urls.size());

        // Each name is made unique against the names accepted earlier in this loop and written
        // back onto the passed-in object, so callers' URLs are renamed in place.
        for(ParameterizedURL url: urls) {
            // make sure the names are unique
            String name = GeneralUtils.uniqueId(url.getName(), names);

            names.add(name);
            url.setName(name);
            this.urls.add(url);
        }
    }

}
