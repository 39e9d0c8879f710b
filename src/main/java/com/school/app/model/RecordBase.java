package com.school.app.model;

import com.school.model.DataObject;

import java.util.Hashtable;

/**
 * Base of the record types kept in a DTO collection.
 */
public class RecordBase extends DataObject {

    public RecordBase(Hashtable table) {
        super(table);
    }

    public RecordBase(DataObject obj) {
        super(obj);
    }
}
