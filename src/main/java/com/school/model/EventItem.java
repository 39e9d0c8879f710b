package com.school.model;

import java.util.Hashtable;

/**
 * One calendar event (a VEVENT) as read from an ICS feed: DTSTART, DTEND and DURATION in
 * milliseconds, SUMMARY, DESCRIPTION, LOCATION, URL and the recurrence rule lines.
 */
public class EventItem extends DataObject {
    private static final String RULES = "RULES";

    public EventItem() {
        super(new Hashtable());
    }

    public EventItem(Hashtable table) {
        super(table);
    }

    /**
     * A copy with its own table, so changing it leaves the original as it was.
     */
    public static EventItem copy(EventItem event) {
        return new EventItem(new Hashtable(event.getData()));
    }

    public void putString(String name, String value) {
        setString(name, value);
    }

    public void putLong(String name, long value) {
        setLong(name, value);
    }

    public long getStart() {
        return getLong("DTSTART");
    }

    public long getEnd() {
        return getLong("DTEND");
    }

    public long getDuration() {
        return getLong("DURATION");
    }

    public long getStartTime() {
        return getStart();
    }

    public long getEndTime() {
        return getEnd();
    }

    /**
     * The RRULE, EXRULE, RDATE and EXDATE lines, each ended by "\n", or null.
     */
    public String getRules() {
        return getString(RULES);
    }

    public void addRule(String line) {
        String rules = getRules();
        setString(RULES, (rules == null ? "" : rules) + line + "\n");
    }

    public String getTitle() {
        return getString("SUMMARY");
    }

    public String getName() {
        return getTitle();
    }

    public String getDescription() {
        return getString("DESCRIPTION");
    }

    public String getLocation() {
        return getString("LOCATION");
    }

    public String getUrl() {
        return getString("URL");
    }

    public int getCount() {
        return getInt("PRIORITY");
    }

    public String getTermName() {
        return getTitle();
    }
}
