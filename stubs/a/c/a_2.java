// Stand-in for a renamed vCard library class: a postal address (ez-vcard's Address).
package a.c;

import ezvcard.property.Address;

public class a_2 {
    public final Address address = new Address();

    /** Street. */
    public void a(String street) {
        address.setStreetAddress(street);
    }

    /** City. */
    public void b(String city) {
        address.setLocality(city);
    }

    /** State or region. */
    public void c(String region) {
        address.setRegion(region);
    }

    /** Postal code. */
    public void d(String postalCode) {
        address.setPostalCode(postalCode);
    }

    /** Country. */
    public void e(String country) {
        address.setCountry(country);
    }

    /** Home or work. */
    public void a(a.b.a_2 type) {
        address.getTypes().add(type.type);
    }
}
