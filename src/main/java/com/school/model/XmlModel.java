/*
 * DataNode type whose constructor takes a W3C DOM node; it declares no fields or methods.
 */
package com.school.model;

public class XmlModel implements DataNode {

  public XmlModel(org.w3c.dom.Node node) {

  }

}
