package com.talnoro.a3.http.webforms;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.utils.throwable.GHException;

/**
 * Service provider for web forms which are of different types such as multipart or just application/x-www-form-urlencoded
 * <p>
 * Implementations of this service provider interface will be able to decompile the contents of a web form parameter and compile a parameter from the parsed node hierarchy. The node hierarchy will have fixed nodes with the specific schema definitions.
 * </p>
 */
public interface WebFormNodeProcessor {

    public String compile(MessageFieldNode target, boolean setValues) throws GHException;

    public void decompile(String expression, MessageFieldNode target, boolean setValues) throws GHException;

}
