/*
 * Status wrapper sharing a node's table; fromDataNode returns null for non-DataObject nodes, and
 * STATUS holds the key name "status".
 */
package com.school.model;

import java.util.Hashtable;

public class Status extends DataObject {
    public static String STATUS = "status";

    public Status() {
        super(new Hashtable());
    }

    public Status(DataObject dataObject) {
        super(dataObject);
    }

    public static Status fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new Status((DataObject) dataNode) : null;
    }
}
