// Stand-in for the renamed vCard library's address types: ez-vcard's AddressType.
package vcard.parameter;

import ezvcard.parameter.AddressType;

public enum VCardAddressType {
    HOME(AddressType.HOME), WORK(AddressType.WORK);

    public final AddressType type;

    VCardAddressType(AddressType type) {
        this.type = type;
    }
}
