/*
 * Wraps a response whose "SectionMeetings" list holds meeting tables, returning them as
 * SectionMeeting objects. fromDataNode returns null for non-DataObject nodes, and the wrapper
 * shares the node's table.
 */
package com.school.model;

import java.util.Hashtable;

public class SectionMeetings extends DataObject {
    public SectionMeetings(DataObject dataObject) {
        super(dataObject);
    }

    public static SectionMeetings fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new SectionMeetings((DataObject) dataNode) : null;
    }

    public SectionMeeting[] getSectionMeetings() {
        SectionMeeting[] sectionMeetings = new SectionMeeting[0];
        if (getData() != null) {
            // A missing or non-list value gives an empty array. Each element must be a Hashtable,
            // or the cast throws ClassCastException.
            Object[] sectionMeetingsArray = getArray("SectionMeetings");
            if (sectionMeetingsArray != null) {
                sectionMeetings = new SectionMeeting[sectionMeetingsArray.length];
                for (int i = 0; i < sectionMeetingsArray.length; i++) {
                    sectionMeetings[i] = new SectionMeeting((Hashtable) sectionMeetingsArray[i]);
                }
            }
        }
        return sectionMeetings;
    }

    public SectionMeeting[] getMeetings() {
        return getSectionMeetings();
    }
}
