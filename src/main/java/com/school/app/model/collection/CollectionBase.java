/*
 * Finds the n-th entry of one type in the DTO collection array of this object's data and wraps
 * that entry's content string in a new DataObject. Subclasses walk entries through loadEntry.
 */
package com.school.app.model.collection;

import com.norsarix.loader.Constants;
import com.school.model.DataObject;

import java.util.Hashtable;

public class CollectionBase extends DataObject
  {
    // Returns the index-th entry of the given type from the DTO collection, or null
    DataObject loadEntry (int index, String type)
    {
      DataObject result = null;
      Hashtable data = getData ();

      if ((data != null)
          && data.containsKey (DtoCollection.dtoCollectionType))
        {
          Object[] entries = getArray (DtoCollection.dtoCollectionType);

          if (entries != null)
            {
              int count = 0;

              for (int i = 0; i < entries.length; i++)
                {
                  Hashtable entry = (Hashtable) entries[i];

                  // Only entries of the matching type are counted, from zero: for types A, B, A
                  // and index 1, position 0 raises count to 1, B is skipped, and position 2 is
                  // returned.
                  if (type.equals (entry.get (Constants.TYPE_KEY)))
                    {
                      if (count == index)
                        {
                          result = new DataObject ((String) entry.get (Constants.CONTENT_KEY));

                          break;
                        }

                      count++;
                    }
                }
            }
        }

      return result;
    }

    protected CollectionBase ()
    {
      super ((DataObject) null);
    }

  }
