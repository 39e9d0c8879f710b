package com.school.model;

import java.util.Hashtable;

/**
 * A person or place with contact details: name, photos, phone numbers, e-mail addresses, postal
 * addresses and organizations, each list kept in this object's own table.
 */
public class Contact extends DataObject {

    public Contact(Hashtable table) {
        super(table);
    }

    public Contact(DataObject dataObject) {
        super(dataObject);
    }

    public Name getName() {
        return new Name(getTable(Name.NAME));
    }

    /**
     * The stored "displayName", otherwise the formatted name.
     */
    public String getDisplayName() {
        String displayName = getString("displayName");
        return displayName != null ? displayName : getName().getFormattedName();
    }

    public Photos getPhotos() {
        return new Photos(this);
    }

    public PhoneNumbers getPhoneNumbers() {
        return new PhoneNumbers(this);
    }

    public ItemList getEmailList() {
        return new ItemList(this);
    }

    public ItemList getEmails() {
        return getEmailList();
    }

    public ItemList getEmailAddresses() {
        return getEmailList();
    }

    public AddressList getAddressList() {
        return new AddressList(this);
    }

    public Organizations getOrganizations() {
        return new Organizations(this);
    }

    public PostalAddress[] getAddresses() {
        return getAddressList().getAddresses();
    }
}
