/*
 * Reads an organization's contact lists from its table. Emails are read from the list under
 * Constants.LABEL and phones from the list under Constants.TITLE. Each list is filtered to its
 * table elements, which are wrapped as OrganizationContact. The primary getters return the first
 * contact's address line, or else the raw value under the same key when no contact table is found.
 */
package com.school.model;

import com.norsarix.loader.Constants;
import com.net.http.util.ObjectList;

import java.util.Hashtable;

public class Organization extends DataObject {
    public Organization() {
        super(new Hashtable());
    }

    public Organization(Hashtable table) {
        super(table);
    }

    public OrganizationContact[] getEmails() {
        OrganizationContact[] emails = new OrganizationContact[0];
        // Only an ObjectList value is read; a missing value or one of any other type gives an
        // empty array.
        Object value = getValue(Constants.LABEL);
        if (value != null && value instanceof ObjectList) {
            Object[] emailsArray = getArray(Constants.LABEL);
            if (emailsArray.length > 0) {
                int totalCount = 0;
                OrganizationContact[] temp = new OrganizationContact[emailsArray.length];
                Object obj;
                // Elements that are null or not tables are skipped, and the others are packed to
                // the front of temp.
                for (int i = 0; i < emailsArray.length; i++) {
                    obj = emailsArray[i];
                    if (obj != null && obj instanceof Hashtable) {
                        temp[totalCount] = new OrganizationContact((Hashtable) obj);
                        totalCount++;
                    }
                }
                // Trims to the tables found: a list of [table, "x", table] gives a temp array of
                // length 3 and a result of length 2.
                emails = new OrganizationContact[totalCount];
                System.arraycopy(temp, 0, emails, 0, totalCount);
            }
        }
        return emails;
    }

    /**
     * Same filtering as getEmails, applied to the list under Constants.TITLE.
     */
    public OrganizationContact[] getPhones() {
        OrganizationContact[] phones = new OrganizationContact[0];
        Object value = getValue(Constants.TITLE);
        if (value != null && value instanceof ObjectList) {
            Object[] phonesArray = getArray(Constants.TITLE);
            if (phonesArray.length > 0) {
                int totalCount = 0;
                OrganizationContact[] temp = new OrganizationContact[phonesArray.length];
                Object obj;
                for (int i = 0; i < phonesArray.length; i++) {
                    obj = phonesArray[i];
                    if (obj != null && obj instanceof Hashtable) {
                        temp[totalCount] = new OrganizationContact((Hashtable) obj);
                        totalCount++;
                    }
                }
                phones = new OrganizationContact[totalCount];
                System.arraycopy(temp, 0, phones, 0, totalCount);
            }
        }
        return phones;
    }

    public String getPrimaryEmail() {
        OrganizationContact[] emails = getEmails();
        // With no contact tables it returns the raw value's string form, such as a plain string
        // stored under the key, or null if the key is absent.
        return (emails.length > 0) ? emails[0].getAddressLine() : getString(Constants.LABEL);
    }

    public String getPrimaryPhone() {
        OrganizationContact[] phones = getPhones();
        // Falls back the same way as getPrimaryEmail, using the value under Constants.TITLE.
        return (phones.length > 0) ? phones[0].getAddressLine() : getString(Constants.TITLE);
    }
}
