package com.school.model;

import com.norsarix.loader.Constants;

import java.util.Hashtable;

/**
 * One typed entry of a profile list (a phone number, photo, e-mail address or url): {"type", "value"}.
 */
public class ListItem extends DataObject {

    public ListItem() {
        super(new Hashtable());
    }

    public ListItem(Hashtable table) {
        super(table);
    }

    public String getItemType() {
        return getString(Constants.TYPE);
    }

    public String getItemValue() {
        return getString(Constants.VALUE);
    }

    public String getType() {
        return getItemType();
    }

    public String getAddress() {
        return getItemValue();
    }
}
