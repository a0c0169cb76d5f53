package com.talnoro.http.rest.csdl.sync;

import com.talnoro.ghTester.architectureschool.model.ServiceComponentDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.utils.StringUtils;

import java.util.List;

/**
 * 
 * This parser analyse a resource path. It creates all logical objects link to a serviceComponent and 
 * delegates parsing of operations.
 * Segments enclosed in "{...}" or "(...)", blank segments and segments containing "http" are skipped.
 * F.i. the path below "entries/{id}/hello" will create two serviceComponent:
 * <ul>
 * <li> serviceComponent "entries"</li>
 * <li> serviceComponent "hello" which is a child of "entries"</li>
 * </ul>
 * All operations of the resource path will be attach to the last serviceComponent "hello".
 * 
 *
 */
final class CsdlPathParser extends CsdlParser {

	private final List<CsdlPath> paths;

	private final String resourcePath;

	private final String key;

	private String targetForTheKey = null;

	private String singletonPath = null;
	
	private final Object edmTarget;
	
	public CsdlPathParser(final Object edmTarget,final String singletonPath, final String resourcePath, final String key, final List<CsdlPath> subPath, final CsdlSync csdlSync, final String targetForTheKey) {
		this(edmTarget,resourcePath, key, subPath, csdlSync);
		this.targetForTheKey = targetForTheKey;
		this.singletonPath = singletonPath;
	}

	/**
	 * Sets only the key target; singletonPath stays null, so operations get no singleton context.
	 */
	public CsdlPathParser(final Object edmTarget,final String resourcePath, final String key, final List<CsdlPath> subPath, final CsdlSync csdlSync, final String targetForTheKey) {
		this(edmTarget,resourcePath, key, subPath, csdlSync);
		this.targetForTheKey = targetForTheKey;
	}

	/**
	 * Both optional fields are cleared here, so the wider constructors must assign them after
	 * delegating.
	 */
	public CsdlPathParser(final Object edmTarget,final String resourcePath, final String key, final List<CsdlPath> subPath, final CsdlSync csdlSync) {
		super(csdlSync);

		this.resourcePath = resourcePath;
		this.paths = subPath;
		this.key =  key;
		this.edmTarget = edmTarget;
		targetForTheKey = null;
		singletonPath = null;

		if (this.resourcePath == null) {
			throw new IllegalArgumentException("@resourcePath must be non null.");
		}

		if (this.paths == null) {
			throw new IllegalArgumentException("@paths must be non null.");
		}
	}

	@Override
	public void parse() {
		// Components must exist first: operations attach to the returned component, which is null
		// when every segment is skipped.
		final SyncSourceItem serviceComponentItem = createServiceComponent();
		parseOperations(serviceComponentItem);
	}

	private void parseOperations(final SyncSourceItem serviceComponentItem) {

		for (final CsdlPath path : paths) {

			final var operation = CsdlSyncUtils.getOperation(edmTarget, path);

			final CsdlOperationParser operationParser = new CsdlOperationParser(operation, new CsdlOperationContext(singletonPath,resourcePath, path.getHttpMethod(), serviceComponentItem), getCsdlSync());
			operationParser.parse();
		}
	}

	private SyncSourceItem createServiceComponent() {

		SyncSourceItem parent = null;

		final StringBuilder path = new StringBuilder();

		// split drops trailing empty strings but keeps a leading one, so "/entries/{id}" gives
		// ["", "entries", "{id}"] with the last index 2.
		final String[] allSegment = resourcePath.split("/");

		int index = 0;
		// The key is appended only when the literal last segment survives; for "entries/{id}" the
		// "{id}" is skipped, so without a targetForTheKey no segment gets the key.
		final int indexLastSegment = (allSegment.length - 1);

		for (String segement : allSegment) {
			
			if (StringUtils.isBlankOrNull(segement)) {
				index++;
				continue;
			}
			
			//segments which start and end by "{" and "}" or by "(" and ")" are skipped
			if(segement.matches("^\\{.*\\}$") || segement.matches("^\\(.*\\)$")) {
				index++;
				continue;
			}
			
			// Catches URL fragments left in the path, such as a scheme segment "http:".
			if(segement.contains("http") || segement.contains("https")) {
				index++; // here segment is not blank
				continue;
			}
			
			segement = CsdlSyncUtils.removeDynamicalMarker(segement);

			// When targetForTheKey is set, every segment starting with it gets the key, and the
			// last-segment rule is not applied.
			if(targetForTheKey != null && !StringUtils.isEmptyOrNull(key)) {
				
				if(segement.startsWith(targetForTheKey)) {
					segement += key;
				}
			}else if (index == indexLastSegment && !StringUtils.isEmptyOrNull(key)) {
				// concat key with last segment
				segement += key;
			}

			// The id is built from the cumulative path, so "entries" then "entries/hello" give
			// distinct ids and repeated paths reuse existing components.
			path.append(segement);
			final String id = generateId(path.toString(), "service_component_resource");
			final SyncSourceItem exists = getCsdlSync().getResults().getSyncTargetItem(id);

			if (exists != null) {
				// An existing component becomes the parent, so later segments nest under it rather
				// than being created twice.
				parent = exists;
			}
			else {
				final ServiceComponentDefinition serviceComponent = (ServiceComponentDefinition) createResource("service_component_resource");
				serviceComponent.setID(id);
				
				SyncSourceItem serviceComponentSyncItem = createSyncItem(segement, id, new String[0], path.toString());

				serviceComponentSyncItem.setTargetType("service_component_resource");

				addLogicalItem(parent, serviceComponent, serviceComponentSyncItem);
				parent = serviceComponentSyncItem;
			}
			path.append("/");
			index++;
		}

		return parent;
	}

}
