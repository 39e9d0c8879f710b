/*
 * One notification table whose "StartDate" is parsed from "/Date(...)/" text with any zone offset
 * applied.
 */
package com.school.model;

import java.util.Hashtable;

public class NotificationListEntry extends DataObject {
    public NotificationListEntry(Hashtable table) {
        super(table);
    }

    public long getStartDate() {
        return getDate("StartDate");
    }
}
