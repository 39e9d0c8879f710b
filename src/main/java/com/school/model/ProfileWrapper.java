/*
 * Wraps a response whose "entry" value holds a profile table; the wrapper shares the node's table.
 */
package com.school.model;

import java.util.Hashtable;

public class ProfileWrapper extends DataObject {
    public ProfileWrapper() {
        super(new Hashtable());
    }

    public ProfileWrapper(DataObject dataObject) {
        super(dataObject);
    }

    public static ProfileWrapper fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new ProfileWrapper((DataObject) dataNode) : null;
    }

    public Profile getProfile() {
        // Returned as is when "entry" is missing, so callers always get a Profile, never null.
        Profile entry = new Profile((Hashtable) null);
        if (getData() != null) {
            Object obj = getValue("entry");
            if (obj != null) {
                // The profile shares the nested table, and a non-table "entry" value throws
                // ClassCastException.
                entry = new Profile((Hashtable) obj);
            }
        }
        return entry;
    }

    public static ProfileWrapper parse(DataNode dataNode) {
        return fromDataNode(dataNode);
    }
}
