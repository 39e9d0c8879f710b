/*
 * Wraps a parsed vCard table and turns each table under "entries" into a DiningHall. parse gives
 * null for any node that is not a DataObject. getHalls and getDiningHalls both return getEntries.
 */
package com.school.model;

import java.util.Hashtable;

/**
 * A parsed vCard file: {"entries": [one table per card]}.
 */
public class VCardContent extends DataObject {
    public static String ENTRIES = "entries";

    public VCardContent(DataObject dataObject) {
        super(dataObject);
    }

    public static VCardContent parse(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new VCardContent((DataObject) dataNode) : null;
    }

    /**
     * Empty array, never null, when there are no entries.
     */
    public DiningHall[] getEntries() {
        Object[] entries = getArray(ENTRIES);
        DiningHall[] halls = new DiningHall[entries == null ? 0 : entries.length];
        for (int i = 0; i < halls.length; i++) {
            // Each array element is cast to Hashtable, so an element of any other type throws
            // ClassCastException.
            halls[i] = new DiningHall((Hashtable) entries[i]);
        }
        return halls;
    }

    public DiningHall[] getHalls() {
        return getEntries();
    }

    public DiningHall[] getDiningHalls() {
        return getEntries();
    }
}
