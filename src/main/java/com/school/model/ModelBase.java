/*
 * A DataObject subclass with both the table and the DataObject constructors, used as Term's
 * parent.
 */
package com.school.model;

import java.util.Hashtable;

public class ModelBase extends DataObject {

  public ModelBase(DataObject dataObject) {
    super(dataObject);

  }

  public ModelBase(Hashtable hashtable) {
    super(hashtable);
  }

}
