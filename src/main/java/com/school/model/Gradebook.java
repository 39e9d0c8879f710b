/*
 * Wraps a response whose "Grades" list holds grade tables and returns them as Grade objects. The
 * factory returns null for DataNodes that are not DataObjects, and the wrapper shares the node's
 * table.
 */
package com.school.model;

import java.util.Hashtable;

public class Gradebook extends DataObject {
    public Gradebook(DataObject dataObject) {
        super(dataObject);
    }

    public static Gradebook fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new Gradebook((DataObject) dataNode) : null;
    }

    public Grade[] getGrades() {
        Grade[] grades = new Grade[0];
        if (getData() != null) {
            // A missing or non-list "Grades" value yields an empty array. Every element must be a
            // Hashtable, or the cast throws ClassCastException.
            Object[] gradesArray = getArray("Grades");
            if (gradesArray != null) {
                grades = new Grade[gradesArray.length];
                for (int i = 0; i < gradesArray.length; i++) {
                    grades[i] = new Grade((Hashtable) gradesArray[i]);
                }
            }
        }
        return grades;
    }

    public static Gradebook parse(DataNode dataNode) {
        return fromDataNode(dataNode);
    }
}
