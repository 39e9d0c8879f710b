// Stand-in for the renamed vCard library's address (ADR): ez-vcard's Address.
package vcard.property;

import ezvcard.property.Address;
import vcard.parameter.VCardAddressType;

public class VCardAddressEntry {
    public final Address address = new Address();

    public void setStreet(String street) {
        address.setStreetAddress(street);
    }

    public void setCity(String city) {
        address.setLocality(city);
    }

    public void setRegion(String region) {
        address.setRegion(region);
    }

    public void setState(String state) {
        setRegion(state);
    }

    public void setPostalCode(String postalCode) {
        address.setPostalCode(postalCode);
    }

    public void setCountry(String country) {
        address.setCountry(country);
    }

    public void setType(VCardAddressType type) {
        address.getTypes().add(type.type);
    }
}
