// Stand-in for the renamed vCard library's card builder: fills an ez-vcard VCard.
package vcard;

import ezvcard.VCard;
import vcard.parameter.VCardEmailType;
import vcard.parameter.VCardPhoneType;
import vcard.property.VCardAddressEntry;
import vcard.property.VCardName;
import vcard.property.VCardPhoto;

public class VCardBuilder {
    final VCard card = new VCard();

    public void setName(VCardName name) {
        card.setStructuredName(name.name);
    }

    public void setFormattedName(String name) {
        card.setFormattedName(name);
    }

    public void setPhoto(VCardPhoto photo) {
        card.addPhoto(photo.photo);
    }

    public void setOrganization(String organization) {
        card.setOrganization(organization);
    }

    public void addAddress(VCardAddressEntry address) {
        card.addAddress(address.address);
    }

    public void addEmail(String email, VCardEmailType type) {
        card.addEmail(email, type.type);
    }

    public void addPhone(String number, VCardPhoneType type) {
        card.addTelephoneNumber(number, type.type);
    }
}
