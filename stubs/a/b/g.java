// Stand-in for a renamed vCard library class: telephone types (ez-vcard's TelephoneType).
package a.b;

import ezvcard.parameter.TelephoneType;

public enum g {
    e(TelephoneType.HOME), p(TelephoneType.WORK), k(TelephoneType.VOICE), c(TelephoneType.CELL);

    public final TelephoneType type;

    g(TelephoneType type) {
        this.type = type;
    }
}
