/*
 * Collects the operations defined on a Swagger Path into a map keyed by HTTPMethod, with only the
 * methods that actually have an operation.
 */
package com.talnoro.http.swagger.sync;

import com.talnoro.utils.http.HTTPMethod;

import io.swagger.models.Operation;
import io.swagger.models.Path;

import java.util.HashMap;
import java.util.Map;

public class SwaggerSyncUtils {
	private SwaggerSyncUtils(){}
	
	/**
	 * Walks every HTTPMethod value; those other than the six listed fall to default and are never
	 * added. A path with no operations gives an empty map, and the HashMap keeps no order.
	 */
	public static Map<HTTPMethod,Operation> getOperationMap(final Path pathDef){
		Map<HTTPMethod,Operation> ret=new HashMap<HTTPMethod,Operation>();
		for (HTTPMethod method:HTTPMethod.values()){
			Operation operation=null;
			switch (method){
				case GET :{
					operation=pathDef.getGet();
					break;
				}
				case POST :{
					operation=pathDef.getPost();
					break;
				}
				case OPTIONS:{
					operation=pathDef.getOptions();
					break;
				}
				case PUT :{
					operation=pathDef.getPut();
					break;
				}
				case DELETE :{
					operation=pathDef.getDelete();
					break;
				}            
				case PATCH :{
					operation=pathDef.getPatch();
					break;
				}            
				default: break;
			}
			if (operation!=null){
				ret.put(method, operation);
			}			
		}
		return ret;
	}

}
