/*
 * Reads one directory person's fields from its table. Name parts come from a Name built from the
 * nested name table, while the displayed name prefers the top-level FullName field. getName,
 * getDisplayName and getFormattedName all return that same value. The first e-mail is read by
 * wrapping this entry in an ItemList.
 */
package com.school.model;

import java.util.Hashtable;

/**
 * One person found in the directory (a Portable Contacts entry): id, uid, FullName, nickname,
 * preferredName, name{givenName, familyName}, emails[], organizations[] and photos[].
 */
public class DirectoryEntry extends DataObject {

    public DirectoryEntry() {
        super(new Hashtable());
    }

    public DirectoryEntry(Hashtable table) {
        super(table);
    }

    public DirectoryEntry(DataObject dataObject) {
        super(dataObject);
    }

    public Hashtable getProperties() {
        return getData();
    }

    public void setAttribute(String name, String value) {
        setString(name, value);
    }

    public void setValue(String name, String value) {
        setString(name, value);
    }

    public String getId() {
        return getString("id");
    }

    public String getKey() {
        return getId();
    }

    public String getUid() {
        return getString("uid");
    }

    /**
     * Builds a new Name from the Name.NAME table on each call. It is private, so callers reach it
     * only through the first, last and formatted name getters.
     */
    private Name getStructuredName() {
        return new Name(getTable(Name.NAME));
    }

    public String getFirstName() {
        return getStructuredName().getFirstName();
    }

    public String getGivenName() {
        return getFirstName();
    }

    public String getLastName() {
        return getStructuredName().getLastName();
    }

    public String getFamilyName() {
        return getLastName();
    }

    /**
     * The FullName field, otherwise the name built from its parts.
     */
    public String getFormattedName() {
        // Any non-null FullName is returned as it is, even an empty one. The name built from its
        // parts is used only when FullName is absent.
        String fullName = getString("FullName");
        return fullName != null ? fullName : getStructuredName().getFormattedName();
    }

    public String getName() {
        return getFormattedName();
    }

    public String getDisplayName() {
        return getFormattedName();
    }

    public String getNickname() {
        return getString("nickname");
    }

    public String getPreferredName() {
        return getString("preferredName");
    }

    /**
     * The first e-mail address, or null.
     */
    public String getEmail() {
        // ItemList reads this entry's "emails" array and gives an empty array when the array is
        // missing. The length check therefore covers both a missing list and an empty one.
        ListItem[] emails = new ItemList(this).getEmails();
        return emails.length > 0 ? emails[0].getAddress() : null;
    }
}
