// Stand-in for the renamed vCard library's e-mail types: ez-vcard's EmailType.
package vcard.parameter;

import ezvcard.parameter.EmailType;

public enum VCardEmailType {
    HOME(EmailType.HOME), WORK(EmailType.WORK), OTHER(EmailType.get("other"));

    public final EmailType type;

    VCardEmailType(EmailType type) {
        this.type = type;
    }
}
