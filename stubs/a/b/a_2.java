// Stand-in for a renamed vCard library class: address types (ez-vcard's AddressType).
package a.b;

import ezvcard.parameter.AddressType;

public enum a_2 {
    a_3(AddressType.HOME), b(AddressType.WORK);

    public final AddressType type;

    a_2(AddressType type) {
        this.type = type;
    }
}
