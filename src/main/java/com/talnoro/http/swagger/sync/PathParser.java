package com.talnoro.http.swagger.sync;

import com.talnoro.ghTester.architectureschool.model.ServiceComponentDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPMethod;

import io.swagger.models.Operation;
import io.swagger.models.Path;

import java.util.Map;

public class PathParser extends SwaggerParser {

    private final Path path;
    private final String resourcePath;

    /**
     * @param resourcePath resource path, must be non-null {@link Path resource
     *            path}
     * @param path the swagger Path object containing operation details
     * @param sync the SwaggerSync parent, See {@link SwaggerParser#getSwaggerSync()}, must
     *            be non-null.
     */
    public PathParser(String resourcePath, Path path, SwaggerSync sync) {
        super(sync);

        // Fields are assigned before the null checks; a null argument still throws before the
        // object is used.
        this.resourcePath = resourcePath;
        this.path = path;

        if (resourcePath == null) {
            throw new IllegalArgumentException("@resourcePath must be non null.");
        }
        if (path == null) {
            throw new IllegalArgumentException("@path must be non null.");
        }
    }

    /**
     * The created service component will be maintained in the synchronised
     * architecture hierarchy.
     */
    @Override
    public void parse() {
        SyncSourceItem serviceComponentItem = createServiceComponent();
        parseOperations(serviceComponentItem);
    }

    /**
     * @param serviceComponentItem the virtual service component item
     */
    private void parseOperations(SyncSourceItem serviceComponentItem) {
        // Each HTTP method gets its own OperationParser, and path-level parameters are passed
        // along so every operation sees them.
        for (Map.Entry<HTTPMethod, Operation> entry : SwaggerSyncUtils.getOperationMap(path).entrySet()) {
            new OperationParser(entry.getValue(), new OperationParser.OperationContext(resourcePath, entry
                    .getKey(), serviceComponentItem, path.getParameters()), getSwaggerSync()).parse();

        }
    }

    /**
     * Creates a virtual Service Component representing the whole resource path
     * of this Path object. All operations for this Path object fall under the
     * created service component.
     * <p>
     * Virtual components are added to the provided path in order to create the
     * Service Component structure. All of the path elements, except blank ones
     * and those made up of {}, map directly to a Service Component. Service
     * Component resources are added to the sync results to reflect this.
     * 
     * @return the sync source item that represents the created service
     *         component.
     */
    private SyncSourceItem createServiceComponent() {
        // Stays null if every segment is blank or a template, so operations are then parented to
        // no component.
        SyncSourceItem parent = null;
        StringBuilder pathBuilder = new StringBuilder();
        // "/pets/{id}/owner" yields components "pets" and "pets/owner"; the leading empty segment
        // and "{id}" are skipped.
        for (String segment : resourcePath.split("/")) {
            // Skips segments wholly wrapped in braces, such as path templates.
            if (!StringUtils.isBlankOrNull(segment) && !segment.matches("^\\{.*\\}$")) {

                pathBuilder.append(segment);
                // The id is built from the accumulated path, so equal segment names under
                // different parents get different ids.
                String id = generateId(pathBuilder.toString(), "service_component_resource");
                SyncSourceItem existing = getSwaggerSync().getResults().getSyncTargetItem(id);
                // Reuses a component created by an earlier path with the same prefix instead of
                // adding a duplicate.
                if (existing != null) {
                    parent = existing;
                } else {
                    ServiceComponentDefinition resource =
                            (ServiceComponentDefinition) createResource("service_component_resource");
                    resource.setID(id);

                    SyncSourceItem syncItem =
                            createSyncItem(segment, id, new String[] {}, pathBuilder.toString());
                    syncItem.setTargetType("service_component_resource");

                    addLogicalItem(parent, resource, syncItem);
                    parent = syncItem;
                }
                // The separator is appended after the id is made, so ids never end with "/".
                pathBuilder.append("/");
            }
        }
        return parent;
    }

}
