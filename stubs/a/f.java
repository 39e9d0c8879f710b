// Stand-in for a renamed vCard library class: the card builder, filling an ez-vcard VCard.
package a;

import ezvcard.VCard;

public class f {
    final VCard card = new VCard();

    /** Formatted name (FN). */
    public void a(String formattedName) {
        card.setFormattedName(formattedName);
    }

    /** Structured name (N). */
    public void a(a.c.ax name) {
        card.setStructuredName(name.name);
    }

    /** Organization (ORG). */
    public void b(String organization) {
        card.setOrganization(organization);
    }

    /** Address (ADR). */
    public void a(a.c.a_2 address) {
        card.addAddress(address.address);
    }

    /** Photo (PHOTO). */
    public void a(a.c.ak photo) {
        card.addPhoto(photo.photo);
    }

    /** E-mail address (EMAIL). */
    public void a(String email, a.b.b_2 type) {
        card.addEmail(email, type.type);
    }

    /** Telephone number (TEL). */
    public void a(String number, a.b.g type) {
        card.addTelephoneNumber(number, type.type);
    }
}
