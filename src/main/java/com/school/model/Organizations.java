/*
 * Wraps a response listing organizations and returns each table as an Organization. The factory
 * returns null for non-DataObject nodes, and the wrapper shares the node's table.
 */
package com.school.model;

import java.util.Hashtable;

public class Organizations extends DataObject {
    public static String ORGANIZATIONS = "organizations";

    public Organizations() {
        super(new Hashtable());
    }

    public Organizations(DataObject dataObject) {
        super(dataObject);
    }

    public static Organizations fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new Organizations((DataObject) dataNode) : null;
    }

    public Organization[] getOrganizations() {
        Organization[] organizations = new Organization[0];
        if (getData() != null) {
            Object[] organizationsArray = getArray(ORGANIZATIONS);
            // The singular "organization" key is read only when "organizations" is missing or not
            // a list.
            if (organizationsArray == null) {
                organizationsArray = getArray("organization");
            }
            if (organizationsArray != null) {
                organizations = new Organization[organizationsArray.length];
                for (int i = 0; i < organizationsArray.length; i++) {
                    // Each element must be a Hashtable, or the cast throws ClassCastException.
                    organizations[i] = new Organization((Hashtable) organizationsArray[i]);
                }
            }
        }
        return organizations;
    }
}
