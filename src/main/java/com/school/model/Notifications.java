/*
 * Wraps a response whose "NotificationList" list holds notification tables, returning them as
 * NotificationListEntry objects. The static factories accept any DataNode, return null for
 * non-DataObject nodes, and share the node's table.
 */
package com.school.model;

import java.util.Hashtable;

public class Notifications extends DataObject {
    public Notifications(DataObject dataObject) {
        super(dataObject);
    }

    public static Notifications fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new Notifications((DataObject) dataNode) : null;
    }

    public NotificationListEntry[] getNotifications() {
        NotificationListEntry[] notifications = new NotificationListEntry[0];
        if (getData() != null) {
            // A missing or non-list value gives an empty array. Each element must be a Hashtable,
            // or the cast throws ClassCastException.
            Object[] notificationsArray = getArray("NotificationList");
            if (notificationsArray != null) {
                notifications = new NotificationListEntry[notificationsArray.length];
                for (int i = 0; i < notificationsArray.length; i++) {
                    notifications[i] = new NotificationListEntry((Hashtable) notificationsArray[i]);
                }
            }
        }
        return notifications;
    }

    public static Notifications parse(DataNode dataNode) {
        return fromDataNode(dataNode);
    }
}
