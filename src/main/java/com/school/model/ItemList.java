package com.school.model;

import java.util.Hashtable;

/**
 * The e-mail addresses of a profile or vCard entry: {"emails": [{"type", "value"}...]}.
 */
public class ItemList extends DataObject {
    public static String itemsKey = "emails";

    public ItemList() {
        super(new Hashtable());
    }

    public ItemList(DataObject dataObject) {
        super(dataObject);
    }

    public static ItemList parse(DataNode node) {
        return node instanceof DataObject ? new ItemList((DataObject) node) : null;
    }

    /**
     * Never null: no list gives an empty array. Each element must be a Hashtable.
     */
    public ListItem[] getItems() {
        Object[] items = getArray(itemsKey);
        ListItem[] result = new ListItem[items == null ? 0 : items.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ListItem((Hashtable) items[i]);
        }
        return result;
    }

    public ListItem[] getEmails() {
        return getItems();
    }

    public ListItem[] getAddresses() {
        return getItems();
    }
}
