// Stand-in for a renamed vCard library class: e-mail types (ez-vcard's EmailType).
package a.b;

import ezvcard.parameter.EmailType;

public enum b_2 {
    a_3(EmailType.INTERNET), n(EmailType.HOME), o(EmailType.WORK);

    public final EmailType type;

    b_2(EmailType type) {
        this.type = type;
    }
}
