// Stand-in for the host product's expansion context information.
package com.talnoro.a3.a3utils.fieldexpander.api;

/** Where an expansion takes place; handed on to the template build, which reads nothing from it. */
public class ContextInfo {
}
