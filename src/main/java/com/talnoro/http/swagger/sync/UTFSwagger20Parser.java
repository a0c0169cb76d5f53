package com.talnoro.http.swagger.sync;

import io.swagger.parser.Swagger20Parser;

/**
 * The Swagger 2.0 reader SwaggerSyncSourceParser tries first. The library's Swagger20Parser already
 * reads files and URLs as UTF-8, so this subclass adds nothing to it.
 */
public class UTFSwagger20Parser extends Swagger20Parser {
}
