/*
 * Wraps a DataObject for a parsed calendar; getEvents turns its "entries" array into EventItem
 * objects on each call.
 */
package com.school.core.model;

import com.school.model.DataNode;
import com.school.model.DataObject;
import com.school.model.EventItem;

import java.util.Hashtable;

/**
 * A parsed calendar: {"entries": [EventItem...]}.
 */
public class EventList extends DataObject {

    public EventList(Hashtable table) {
        super(table);
    }

    public EventList(DataObject dataObject) {
        super(dataObject);
    }

    public static EventList fromDataNode(DataNode dataNode) {
        // Any node that is not a DataObject gives null.
        return (dataNode instanceof DataObject) ? new EventList((DataObject) dataNode) : null;
    }

    /**
     * Empty array, never null, when there are no entries.
     */
    public EventItem[] getEvents() {
        Object[] entries = getArray("entries");
        EventItem[] events = new EventItem[entries == null ? 0 : entries.length];
        for (int i = 0; i < events.length; i++) {
            // Entries that are already EventItem objects are reused as they are; others are cast
            // to Hashtable and wrapped.
            events[i] = (entries[i] instanceof EventItem) ? (EventItem) entries[i] : new EventItem((Hashtable) entries[i]);
        }
        return events;
    }
}
