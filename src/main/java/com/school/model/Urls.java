/*
 * DataObject subclass exposing the key name "urls".
 */
package com.school.model;

public class Urls extends DataObject {

  public static String urlsKey = "urls";

  protected Urls() {
    // The cast picks the DataObject overload of the parent constructor, since a bare null would
    // match both it and the Hashtable one.
    super((DataObject) null);
  }

}
