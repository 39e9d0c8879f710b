/*
 * Reads a person's name parts from a table and builds one display string. Equality and hashing
 * both go through that string, ignoring case.
 */
package com.school.model;

import com.norsarix.loader.Constants;

import java.util.Hashtable;

public class Name extends DataObject {
    public static String NAME = "name";

    public Name(Hashtable table) {
        super(table);
    }

    public String getPrefix() {
        return getString("prefix");
    }

    public String getFirstName() {
        return getString(Constants.FIRST_NAME);
    }

    public String getLastName() {
        return getString(Constants.LAST_NAME);
    }

    /**
     * A stored "formatted" value wins over the parts. Otherwise prefix, first and last name are
     * joined with single spaces: "Dr", "Ann", "Lee" gives "Dr Ann Lee", "Lee" alone gives "Lee",
     * and no parts give "".
     */
    public String getFormattedName() {
        String name = getString("formatted");
        if (name == null) {
            String prefix = getPrefix();
            String firstName = getFirstName();
            String lastName = getLastName();
            if (lastName == null) {
                lastName = "";
            } else {
                // The leading space is added only when a first name precedes the last name, so
                // there is never a leading space.
                lastName = (firstName != null) ? (" " + lastName) : lastName;
            }
            if (firstName == null) {
                firstName = "";
            } else {
                firstName = (prefix != null) ? (" " + firstName) : firstName;
            }
            if (prefix == null) prefix = "";
            name = prefix + firstName + lastName;
        }
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        boolean val = false;
        if (obj != null && obj instanceof Name) {
            // Two names with no parts are equal, since both format to "".
            val = (((Name) obj).toString().equalsIgnoreCase(toString()));
        }
        return val;
    }

    @Override
    public int hashCode() {
        String text = toString();
        int h = 0;
        for (int i = 0; i < text.length(); i++) {
            // Folding each char through upper and then lower case matches equalsIgnoreCase, so
            // names equal ignoring case get the same hash.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        return getFormattedName();
    }
}
