/*
 * Read-only view of one class meeting. Start and end dates, days and times are returned as stored
 * strings without parsing. The location comes from a nested table.
 */
package com.school.model;

import java.util.Hashtable;

public class SectionMeeting extends DataObject {
    public SectionMeeting() {
        super(new Hashtable());
    }

    public SectionMeeting(Hashtable table) {
        super(table);
    }

    public String getDateEnd() {
        return getString("DateEnd");
    }

    public String getDateStart() {
        return getString("DateStart");
    }

    public String getDays() {
        return getString("Days");
    }

    public String getTimeEnd() {
        return getString("TimeEnd");
    }

    public String getTimeStart() {
        return getString("TimeStart");
    }

    public MeetingLocation getLocation() {
        Hashtable table = getTable("Location");
        // Null when "Location" is missing or not a table; otherwise the location shares the nested
        // table.
        return (table == null) ? null : new MeetingLocation(table);
    }

    public String getStartTime() {
        return getTimeStart();
    }

    public String getEndTime() {
        return getTimeEnd();
    }

    public String getStartDate() {
        return getDateStart();
    }

    public String getEndDate() {
        return getDateEnd();
    }
}
