/*
 * Read-only view of one grade table: a label read under Constants.LABEL, plus the raw "grade" and
 * "averagegrade" strings, with getName returning the label.
 */
package com.school.model;

import com.norsarix.loader.Constants;

import java.util.Hashtable;

public class Grade extends DataObject {
    public Grade() {
        super(new Hashtable());
    }

    public Grade(Hashtable table) {
        super(table);
    }

    public String getLabel() {
        return getString(Constants.LABEL);
    }

    public String getGrade() {
        return getString("grade");
    }

    public String getAverageGrade() {
        return getString("averagegrade");
    }

    public String getName() {
        return getLabel();
    }
}
