/*
 * Typed view over a DataObject table that reads a code from the "Code" key and its text from the
 * "Descr" key.
 */
package com.school.model;

import java.util.Hashtable;

public class CodeDescription extends DataObject {
    public CodeDescription() {
        super(new Hashtable());
    }

    public CodeDescription(Hashtable table) {
        super(table);
    }

    public String getCode() {
        return getString("Code");
    }

    public String getDescription() {
        return getString("Descr");
    }
}
