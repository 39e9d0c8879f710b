/*
 * Contact entry of an organization whose only reader returns the text under
 * Constants.ADDRESS_LINE.
 */
package com.school.model;

import com.norsarix.loader.Constants;

import java.util.Hashtable;

public class OrganizationContact extends DataObject {
    public OrganizationContact() {
        super(new Hashtable());
    }

    public OrganizationContact(Hashtable table) {
        super(table);
    }

    public String getAddressLine() {
        return getString(Constants.ADDRESS_LINE);
    }
}
