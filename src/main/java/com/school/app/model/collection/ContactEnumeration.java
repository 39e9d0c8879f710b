/*
 * Enumerates ContactData entries as ContactRecord objects, one per nextElement call, with index
 * holding the next position to load.
 */
package com.school.app.model.collection;

import com.school.model.DataObject;

import java.util.Enumeration;

public class ContactEnumeration extends CollectionBase implements Enumeration
{
    public ContactEnumeration ()
    {
    }

    public boolean hasMoreElements ()
    {
        // A contact entry at the current position means at least index + 1 of them.
        if (loadEntry (index, contactDataType) != null)
            count = index + 1;

        // With two contacts, index reaches 2 after two nextElement calls, so loadEntry returns
        // null, count stays 2, and 2 < 2 ends the enumeration.
        return (index < count);
    }

    public Object nextElement ()
    {
        DataObject dto = loadEntry (index++, contactDataType);

        return new ContactRecord (dto);
    }

    public static String contactDataType = "ContactData";

    private int index;
    private int count;
}
