/*
 * Holds the resource path, optional singleton path, HTTP method and parent sync item that describe
 * where an operation runs. The public constructors take the method as text and convert it to an
 * HTTPMethod before delegating to the private constructors. Every setter is private, so fields are
 * set only during construction and an instance does not change afterwards.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.utils.http.HTTPMethod;

/**
 * Details about the context in which an operation can run.
 */
final class CsdlOperationContext {

  private String resourcePath = null;
  private String singletonPath = null;
  private HTTPMethod method = null;
  private SyncSourceItem parent = null;

  public CsdlOperationContext(String resourcePath, String method, SyncSourceItem parent) {
    // This form never sets singletonPath, so getSingletonPath returns null.
    this(resourcePath, translated(method), parent);
  }

  public CsdlOperationContext(String singletonPath, String resourcePath, String method, SyncSourceItem parent) {
    this(singletonPath, resourcePath, translated(method), parent);
  }
  
  /**
   * Compares the text with each constant's name, ignoring case. Null or an unrecognised verb gives
   * null rather than an exception, so getMethod can return null.
   */
  private static HTTPMethod translated(String method) {
    for (HTTPMethod httpMethod : HTTPMethod.values()) {
      if (httpMethod.name().equalsIgnoreCase(method)) {
        return httpMethod;
      }
    }
    return null;
  }

  private CsdlOperationContext(String resourcePath, HTTPMethod method, SyncSourceItem parent) {
    setResourcePath(resourcePath);
    setMethod(method);
    setParent(parent);
  }
  
  private CsdlOperationContext(String singletonPath, String resourcePath, HTTPMethod method, SyncSourceItem parent) {
    setSingletonPath(singletonPath);
    setResourcePath(resourcePath);
    setMethod(method);
    setParent(parent);
  }

  /**
   * @return the resourcePath
   */
  public String getResourcePath() {
    return resourcePath;
  }

  /**
   * @param resourcePath
   *          the resourcePath to set
   */
  private void setResourcePath(String resourcePath) {
    this.resourcePath = resourcePath;
  }

  /**
   * Null when the method text passed to the constructor matched no HTTPMethod constant.
   */
  public HTTPMethod getMethod() {
    return method;
  }

  private void setMethod(HTTPMethod method) {
    this.method = method;
  }

  public SyncSourceItem getParent() {
    return parent;
  }

  private void setParent(SyncSourceItem parent) {
    this.parent = parent;
  }

  /**
   * @return the singletonPath
   */
  public String getSingletonPath() {
    return singletonPath;
  }

  /**
   * @param singletonPath the singletonPath to set
   */
  private void setSingletonPath(String singletonPath) {
    this.singletonPath = singletonPath;
  }

}
