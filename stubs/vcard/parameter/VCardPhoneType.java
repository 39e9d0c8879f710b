// Stand-in for the renamed vCard library's telephone types: ez-vcard's TelephoneType.
package vcard.parameter;

import ezvcard.parameter.TelephoneType;

public enum VCardPhoneType {
    HOME(TelephoneType.HOME), WORK(TelephoneType.WORK), MAIN(TelephoneType.get("main")), MOBILE(TelephoneType.CELL);

    public final TelephoneType type;

    VCardPhoneType(TelephoneType type) {
        this.type = type;
    }
}
