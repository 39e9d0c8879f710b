/*
 * Wraps a response object whose "entries" list holds entry tables, and turns each one into a
 * FeedEntry. The static factories accept any DataNode but return null for nodes that are not
 * DataObjects, and the wrapper shares the node's table.
 */
package com.school.model;

import java.util.Hashtable;

public class Entries extends DataObject {
    public Entries(DataObject dataObject) {
        super(dataObject);
    }

    public static Entries fromDataNode(DataNode dataNode) {
        // Null input, or a node of another DataNode type, yields null.
        return (dataNode instanceof DataObject) ? new Entries((DataObject) dataNode) : null;
    }

    public FeedEntry[] getEntries() {
        FeedEntry[] entries = new FeedEntry[0];
        if (getData() != null) {
            // A missing or non-list "entries" value leaves the empty array. Each element must be a
            // Hashtable, or the cast below throws ClassCastException.
            Object[] entriesArray = getArray("entries");
            if (entriesArray != null) {
                entries = new FeedEntry[entriesArray.length];
                for (int i = 0; i < entriesArray.length; i++) {
                    entries[i] = new FeedEntry((Hashtable) entriesArray[i]);
                }
            }
        }
        return entries;
    }

    public static Entries parse(DataNode dataNode) {
        return fromDataNode(dataNode);
    }

    public static Entries from(DataNode dataNode) {
        return fromDataNode(dataNode);
    }
}
