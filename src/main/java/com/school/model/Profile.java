/*
 * Contact whose serialize writes empty lists for address, item, phone-number and URL keys that
 * have no value.
 */
package com.school.model;

import com.net.http.util.ObjectList;

import java.util.Hashtable;

public class Profile extends Contact {
    public Profile() {
        super(new Hashtable());
    }

    public Profile(Hashtable table) {
        super(table);
    }

    // Empty lists are written out for list fields that are missing.
    @Override
    public String serialize() {
        // The empty lists are put into this object's own table, so they stay after serializing.
        // toString, and HttpRequest.setBody, also trigger this. A key holding a non-null value of
        // another type is left as it is.
        if (getValue(AddressList.addressesKey) == null)
            setList(AddressList.addressesKey, new ObjectList());
        if (getValue(ItemList.itemsKey) == null)
            setList(ItemList.itemsKey, new ObjectList());
        if (getValue(PhoneNumbers.PHONE_NUMBERS) == null)
            setList(PhoneNumbers.PHONE_NUMBERS, new ObjectList());
        if (getValue(Urls.urlsKey) == null)
            setList(Urls.urlsKey, new ObjectList());
        return super.serialize();
    }
}
