/*
 * ListItem whose getUrl returns the item value.
 */
package com.school.model;

import java.util.Hashtable;

public class Photo extends ListItem {
    public Photo() {
        super(new Hashtable());
    }

    public Photo(Hashtable table) {
        super(table);
    }

    public String getUrl() {
        return getItemValue();
    }
}
