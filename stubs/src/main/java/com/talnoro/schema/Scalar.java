// Stand-in for the host product's scalar schema type.
package com.talnoro.schema;

/** A simple value type in a schema, e.g. id "#String". */
public class Scalar extends SchemaElement {
}
