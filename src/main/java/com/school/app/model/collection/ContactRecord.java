/*
 * Record type for contact entries, built either empty over a new Hashtable or over an existing
 * DataObject.
 */
package com.school.app.model.collection;

import com.school.model.DataObject;
import com.school.app.model.RecordBase;

import java.util.Hashtable;

public class ContactRecord extends RecordBase
{
   public ContactRecord ()
   {
      super (new Hashtable ());
   }

   public ContactRecord (DataObject obj)
   {
      super (obj);
   }
}
