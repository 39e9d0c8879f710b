/*
 * Wrapper that shares a node's table; fromDataNode returns null for non-DataObject nodes.
 * INSTITUTION holds the key name "institution".
 */
package com.school.model;

import java.util.Hashtable;

public class Institution extends DataObject {
    public static String INSTITUTION = "institution";

    public Institution() {
        super(new Hashtable());
    }

    public Institution(DataObject dataObject) {
        super(dataObject);
    }

    public static Institution fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new Institution((DataObject) dataNode) : null;
    }
}
