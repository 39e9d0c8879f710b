/*
 * Wraps one postal address table and renders it as multi-line text. Several fields try two keys,
 * such as "city" then "locality", to accept either naming. toString() returns the formatted text,
 * and equals() compares those texts ignoring case.
 */
package com.school.model;

import com.norsarix.loader.Constants;
import com.net.http.util.HttpUtil;

import java.util.Hashtable;

public class PostalAddress extends DataObject {

  public PostalAddress() {
    super(new Hashtable());
  }

  public PostalAddress(Hashtable data) {
    super(data);
  }

  /**
   * Builds a multi-line address from the individual fields, used when no
   * formatted address is stored.
   */
  private String buildFormatted() {

    // A non-blank street address is used as the first line and the address1 to address3 fields are
    // skipped.
    String formatted = getStreetAddress();

    if (HttpUtil.isBlank(formatted)) {

      String address1 = getAddress1();
      String address2 = getAddress2();
      String address3 = getAddress3();

      // Each blank part is dropped and each kept part except address3 ends with a newline.
      formatted = (HttpUtil.isBlank(address1) ? "" : address1 + "\n") + //
          (HttpUtil.isBlank(address2) ? "" : address2 + "\n") + //
          (HttpUtil.isBlank(address3) ? "" : address3);
    }

    String city = getCity();
    String stateOrProvince = getStateOrProvince();
    String postalCode = getPostalCode();
    String country = getCountry();

    // Example: street "12 Elm St", city "Springfield", blank state, postal "62701", country "USA"
    // gives "12 Elm St\nSpringfield 62701\nUSA".
    formatted += "\n" + (HttpUtil.isBlank(city) ? "" : city + " ");
    formatted += (HttpUtil.isBlank(stateOrProvince) ? "" : stateOrProvince + " ");
    formatted += (HttpUtil.isBlank(postalCode) ? "" : postalCode);
    formatted += (HttpUtil.isBlank(country) ? "" : "\n" + country);

    return formatted;
  }

  public String getAddress1() {

    return getString("address1");
  }

  public String getAddress2() {

    return getString("address2");
  }

  public String getAddress3() {

    return getString("address3");
  }

  /**
   * Only a null "formatted" value triggers building; a stored empty string is returned as it is.
   */
  public String getFormatted() {
    final String formatted = getString("formatted");
    return formatted == null ? buildFormatted() : formatted;
  }

  public String getStreetAddress() {

    return getString("streetAddress");
  }

  @Override
  public boolean equals(Object address) {

    // Two addresses are equal when their formatted texts match ignoring case, so different field
    // splits that render the same text compare equal.
    return address == null || !(address instanceof PostalAddress) ? false
        : ((PostalAddress) address).toString().equalsIgnoreCase(toString());
  }

  public String getCity() {

    final String city = getString("city");
    // Falls back to "locality" only when "city" is null, not when it is empty.
    return city == null ? getString("locality") : city;
  }

  public String getCountry() {

    final String country = getString("countryname");
    // "countryname" comes first and "country" is the fallback.
    return country == null ? getString("country") : country;
  }

  public String getPostalCode() {

    final String postalCode = getString("postalcode");
    // The lowercase key is tried first, then the camel-case one.
    return postalCode == null ? getString("postalCode") : postalCode;
  }

  public String getStateOrProvince() {

    final String stateOrProvince = getString("stateorprovince");
    // Falls back to "region" when "stateorprovince" is null.
    return stateOrProvince == null ? getString("region") : stateOrProvince;
  }

  public String getCountryCode() {

    return getString(Constants.COUNTRY_CODE);
  }

  @Override
  public String toString() {

    // Same text that equals() compares, so any change here changes equality too.
    return getFormatted();
  }

    public String getStreet() {
        return getStreetAddress();
    }

    public String getState() {
        return getStateOrProvince();
    }

    public String getFullAddress() {
        return getFormatted();
    }

    public String getType() {
        return getString(com.norsarix.loader.Constants.TYPE);
    }
}
