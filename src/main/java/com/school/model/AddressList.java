/*
 * Turns the "addresses" entry of a DataObject into PostalAddress objects, one per stored table.
 * from() adapts a generic DataNode, and getAddresses() rebuilds the array on every call.
 */
package com.school.model;

import java.util.Hashtable;

public class AddressList extends DataObject {

  /**
   * getAddresses() reads the address array under this key.
   */
  public static String addressesKey = "addresses";

  public AddressList() {
    super(new Hashtable());
  }

  public AddressList(DataObject dataObject) {
    super(dataObject);
  }

  public static AddressList from(final DataNode node) {

    // instanceof is false for null, so a null node yields null just as a non-DataObject node does.
    return node instanceof DataObject ? new AddressList((DataObject) node) : null;
  }

  public PostalAddress[] getAddresses() {

    PostalAddress[] userAddresses = new PostalAddress[0];

    if (getData() != null) {
      final Object[] result = getArray(addressesKey);

      if (result != null) {

        // Sized to the source, so element i of the stored array becomes address i.
        userAddresses = new PostalAddress[result.length];

        for (int index = 0; index < result.length; index++) {

          // Each element must be a Hashtable or this cast throws ClassCastException.
          userAddresses[index] = new PostalAddress((Hashtable) result[index]);
        }
      }
    }

    return userAddresses;
  }

}
