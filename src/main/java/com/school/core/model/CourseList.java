/*
 * Wraps a DataObject for a term's courses; getCourses builds a new CourseInfo for each "sections"
 * item on every call.
 */
package com.school.core.model;

import com.school.model.CourseInfo;
import com.school.model.DataNode;
import com.school.model.DataObject;

import java.util.Hashtable;

/**
 * The user's course sections for a term: {"sections": [CourseInfo...], "financialaid", "holds",
 * "discussionsVersion"}.
 */
public class CourseList extends DataObject {

    public CourseList(DataObject dataObject) {
        super(dataObject);
    }

    public static CourseList from(DataNode node) {
        // Any node that is not a DataObject gives null.
        return node instanceof DataObject ? new CourseList((DataObject) node) : null;
    }

    public static CourseList parse(DataNode node) {
        return from(node);
    }

    /**
     * Never null: no list gives an empty array.
     */
    public CourseInfo[] getCourses() {
        Object[] items = getArray("sections");
        // A missing array gives length 0, so the loop is skipped.
        CourseInfo[] courses = new CourseInfo[items == null ? 0 : items.length];
        for (int i = 0; i < courses.length; i++) {
            // Each item is cast to Hashtable before wrapping.
            courses[i] = new CourseInfo((Hashtable) items[i]);
        }
        return courses;
    }

    public CourseInfo[] getSections() {
        return getCourses();
    }
}
