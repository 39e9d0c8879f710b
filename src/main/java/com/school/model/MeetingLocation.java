/*
 * Read-only view over a meeting location table that returns the building id and name, location
 * name and room id as raw strings.
 */
package com.school.model;

import java.util.Hashtable;

public class MeetingLocation extends DataObject {
    public MeetingLocation(Hashtable table) {
        super(table);
    }

    public String getBuildingId() {
        return getString("BuildingId");
    }

    public String getBuildingName() {
        return getString("BuildingName");
    }

    public String getLocationName() {
        return getString("LocationName");
    }

    public String getRoomId() {
        return getString("RoomId");
    }

    public String getRoom() {
        // Returns the "RoomId" value itself, not a separate room field.
        return getRoomId();
    }
}
