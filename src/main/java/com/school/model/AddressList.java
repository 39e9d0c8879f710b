package com.school.model;

import java.util.Hashtable;

public class AddressList extends DataObject {

  /**
   * Public and not final: reassigning it changes the key getAddresses() reads for every list.
   */
  public static String addressesKey = "addresses";

  public AddressList() {
    super(new Hashtable());
  }

  public AddressList(DataObject dataObject) {
    super(dataObject);
  }

  public static AddressList from(final DataNode node) {

    return node instanceof DataObject ? new AddressList((DataObject) node) : null;
  }

  /**
   * Never null: no data or no array under addressesKey gives an empty array. Each element must be
   * a Hashtable.
   */
  public Address3[] getAddresses() {

    Address3[] userAddresses = new Address3[0];

    if (getData() != null) {
      final Object[] result = getArray(addressesKey);

      if (result != null) {

        userAddresses = new Address3[result.length];

        for (int index = 0; index < result.length; index++) {

          userAddresses[index] = new Address3((Hashtable) result[index]);
        }
      }
    }

    return userAddresses;
  }

}
