/*
 * Wraps a response whose "Instructors" list holds instructor tables; the wrapper shares the given
 * object's table.
 */
package com.school.model;

import java.util.Hashtable;

public class Instructors extends DataObject {
    public Instructors(DataObject dataObject) {
        super(dataObject);
    }

    public Instructor[] getInstructors() {
        Instructor[] instructors = new Instructor[0];
        if (getData() != null) {
            // A missing or non-list value gives an empty array. Each element must be a Hashtable,
            // or the cast throws.
            Object[] instructorsArray = getArray("Instructors");
            if (instructorsArray != null) {
                instructors = new Instructor[instructorsArray.length];
                for (int i = 0; i < instructorsArray.length; i++) {
                    instructors[i] = new Instructor((Hashtable) instructorsArray[i]);
                }
            }
        }
        return instructors;
    }
}
