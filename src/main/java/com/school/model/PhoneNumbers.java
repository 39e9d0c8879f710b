/*
 * Wraps a response whose "phoneNumbers" list holds number tables, returning them as PhoneNumber
 * objects. fromDataNode returns null for non-DataObject nodes, and the wrapper shares the node's
 * table.
 */
package com.school.model;

import java.util.Hashtable;

public class PhoneNumbers extends DataObject {
    public static String PHONE_NUMBERS = "phoneNumbers";

    public PhoneNumbers() {
        super(new Hashtable());
    }

    public PhoneNumbers(DataObject dataObject) {
        super(dataObject);
    }

    public static PhoneNumbers fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new PhoneNumbers((DataObject) dataNode) : null;
    }

    public PhoneNumber[] getPhoneNumbers() {
        PhoneNumber[] phoneNumbers = new PhoneNumber[0];
        if (getData() != null) {
            // A missing or non-list value gives an empty array. Each element must be a Hashtable,
            // or the cast throws.
            Object[] phoneNumbersArray = getArray(PHONE_NUMBERS);
            if (phoneNumbersArray != null) {
                phoneNumbers = new PhoneNumber[phoneNumbersArray.length];
                for (int i = 0; i < phoneNumbersArray.length; i++) {
                    phoneNumbers[i] = new PhoneNumber((Hashtable) phoneNumbersArray[i]);
                }
            }
        }
        return phoneNumbers;
    }

    public PhoneNumber[] getNumbers() {
        return getPhoneNumbers();
    }
}
