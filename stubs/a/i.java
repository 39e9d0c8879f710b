// Stand-in for a renamed vCard library class: the vCard versions (ez-vcard's VCardVersion).
package a;

public enum i {
    V3_0(ezvcard.VCardVersion.V3_0);

    final ezvcard.VCardVersion version;

    i(ezvcard.VCardVersion version) {
        this.version = version;
    }
}
