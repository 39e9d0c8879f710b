// Stand-in for the renamed vCard library's structured name (N): ez-vcard's StructuredName.
package vcard.property;

import ezvcard.property.StructuredName;

public class VCardName {
    public final StructuredName name = new StructuredName();

    public void setLastName(String lastName) {
        name.setFamily(lastName);
    }

    public void setFamilyName(String familyName) {
        setLastName(familyName);
    }

    public void setFirstName(String firstName) {
        name.setGiven(firstName);
    }

    public void setPrefix(String prefix) {
        name.getPrefixes().add(prefix);
    }
}
