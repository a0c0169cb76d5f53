package com.talnoro.http.rest.csdl.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an operation/action generated from a CSDL definition file or path
 */
final class CsdlOperation {

  /**
   * Named constant for readability where a "returns a collection" flag is passed as true.
   */
  public static final boolean COLLECTION_IS_RETURNED = true;

  /**
   * The general type of the operation as it is represented in the CSDL definition or as it is
   * used on a path.
   */
  public enum Kind {
    ENTITY_SET_ACTION, ENTITY_TYPE_ACTION, SINGLETON_ACTION, FUNCTION_IMPORT, ACTION_IMPORT, BATCH, NAVIGATION,  BOUND_FUNCTION, BOUND_ACTION
  }
  
  /**
   * Covers unbound and bound functions plus all actions; entity set, entity type, singleton, batch
   * and navigation kinds return false. A null kind returns false.
   */
  public static final boolean isFunctionOrActionCall(Kind kind) {
    return Kind.FUNCTION_IMPORT.equals(kind) 
        || Kind.BOUND_FUNCTION.equals(kind)
        || isAnAction(kind);
  }
  
  /**
   * Only action imports and bound actions count as actions; ENTITY_SET_ACTION and similar kinds
   * are not included despite their names.
   */
  public static boolean isAnAction(Kind kind) {
    return Kind.ACTION_IMPORT.equals(kind) 
        || Kind.BOUND_ACTION.equals(kind);
  }

  /**
   * The name of the operation.
   */
  private final String name;

  /**
   * The CSDL path for this operation.
   */
  private final CsdlPath path;

  /**
   * The model object that this operation represents.
   */
  private final Object edmTarget;

  /**
   * The general type of the operation.
   */
  private Kind kind;
  
  /**
   * The query parameters for this operation.
   */
  private List<CsdlValuePairOperationParameter> queryParameters = new ArrayList<>();

  /**
   * The Header parameters for this operation.
   */
  private List<CsdlValuePairOperationParameter> headerParameters = new ArrayList<>();

  /**
   * @param edmTarget the target for the operation
   * @param name the name of the operation
   * @param path the path of the operation
   */
  private CsdlOperation(final Object edmTarget, final String name, final CsdlPath path) {
    this.name = name;
    this.path = path;
    this.edmTarget = edmTarget;
    // Kind is taken from the path, so path must not be null or construction throws
    // NullPointerException.
    setKind(path.getKindUnderlyingOp());
  }
  
  /**
   * @param edmTarget the target for the operation
   * @param name the name of the operation
   * @param path the path of the operation
   * @param parameters the query parameters of the operation
   * @param headerParameters the header parameters of the operation
   */
  public CsdlOperation(final Object edmTarget, final String name, final CsdlPath path, final List<CsdlValuePairOperationParameter> parameters, final List<CsdlValuePairOperationParameter> headerParameters) {
    this(edmTarget, name, path);
    // The given lists are stored as passed, replacing the empty defaults; a null argument leaves
    // the field null.
    setQueryParameters(parameters);
    setHeaderParameters(headerParameters);
  }

  public String getName() {
    return name;
  }

  public CsdlPath getPath() {
    return path;
  }
  
  public List<CsdlValuePairOperationParameter> getQueryParameters() {
    return queryParameters;
  }

  private void setQueryParameters(List<CsdlValuePairOperationParameter> valuePairParameters) {
    this.queryParameters = valuePairParameters;
  }

  public Kind getKind() {
    return kind;
  }

  private void setKind(Kind kind) {
    this.kind = kind;
  }

  public List<CsdlValuePairOperationParameter> getHeaderParameters() {
    return headerParameters;
  }

  /**
   * Public unlike the other setters, so header parameters can be replaced after construction.
   */
  public void setHeaderParameters(List<CsdlValuePairOperationParameter> headerParameters) {
    this.headerParameters = headerParameters;
  }

  /**
   * Returns edmTarget; callers use this accessor name as spelled.
   */
  public Object getEmdTarget() {
    return edmTarget;
  }

}
