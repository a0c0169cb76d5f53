/*
 * Copies each variable of an OpenAPI server into the VariableInfo base as its name, default value
 * and description; a server with no variables map adds nothing.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.http.rest.sync.VariableInfo;

import io.swagger.v3.oas.models.servers.Server;

final class OasVariableInfo extends VariableInfo {

    public OasVariableInfo(Server server) {
        if (server.getVariables() != null) {
            server.getVariables().forEach((name, variable) -> addVariable(name, variable.getDefault(), variable.getDescription()));
        }
    }
}
