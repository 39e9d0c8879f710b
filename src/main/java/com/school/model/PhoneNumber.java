/*
 * ListItem whose text form is its item type and value joined by a space, compared
 * case-insensitively.
 */
package com.school.model;

import java.util.Hashtable;

public class PhoneNumber extends ListItem {
    public PhoneNumber() {
        super(new Hashtable());
    }

    public PhoneNumber(Hashtable table) {
        super(table);
    }

    @Override
    public boolean equals(Object obj) {
        boolean val = false;
        if (obj != null && obj instanceof PhoneNumber) {
            // A type "home" and value "555" gives "home 555", which matches "HOME 555".
            val = (((PhoneNumber) obj).toString().equalsIgnoreCase(toString()));
        }
        return val;
    }

    @Override
    public String toString() {
        return getItemType() + " " + getItemValue();
    }

    public String getNumber() {
        return getItemValue();
    }

    /**
     * This no-argument getValue overloads the inherited keyed lookup getValue(Object), which still
     * reads the table.
     */
    public String getValue() {
        return getItemValue();
    }
}
