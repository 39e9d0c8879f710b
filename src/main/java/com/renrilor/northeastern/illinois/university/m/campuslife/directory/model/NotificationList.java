/*
 * Wraps a notifications payload and turns its array of Hashtables into NotificationItem objects.
 * It accepts the array under either of two list keys.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.model;

import com.school.model.DataNode;
import com.school.model.DataObject;

import java.util.Hashtable;

public class NotificationList extends DataObject {

    public NotificationList(DataObject data) {
        super(data);
    }



    public static NotificationList wrap(DataNode node) {
        return (node instanceof DataObject) ? new NotificationList((DataObject) node) : null;
    }

    /**
     * Reads "items" first and reads "NotificationList" only when "items" is absent; items from
     * "NotificationList" get action "n". Returns an empty array, never null, when there is no data
     * or neither key is present. Each element must be a Hashtable or the cast throws.
     */
    public NotificationItem[] getNotifications() {
        NotificationItem[] items = new NotificationItem[0];
        if (getData() != null) {
            Object[] objs = getArray("items");
            if (objs != null) {
                items = new NotificationItem[objs.length];
                for (int i = 0; i < objs.length; i++) {
                    items[i] = new NotificationItem((Hashtable) objs[i]);
                }
            } else {
                objs = getArray("NotificationList");
                if (objs != null) {
                    items = new NotificationItem[objs.length];
                    for (int i = 0; i < objs.length; i++) {
                        items[i] = new NotificationItem((Hashtable) objs[i]);
                        items[i].setString("action", "n");
                    }
                }
            }
        }
        return items;
    }

}
