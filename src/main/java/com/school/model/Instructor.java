/*
 * Plain DataObject over one instructor table, built by Instructors from its list.
 */
package com.school.model;

import java.util.Hashtable;

public class Instructor extends DataObject {
    public Instructor() {
        super(new Hashtable());
    }

    public Instructor(Hashtable table) {
        super(table);
    }
}
