// Stand-in for the renamed vCard library's version constants: hands on to ez-vcard's VCardVersion.
package vcard;

public enum VCardVersion {
    V3_0(ezvcard.VCardVersion.V3_0);

    final ezvcard.VCardVersion version;

    VCardVersion(ezvcard.VCardVersion version) {
        this.version = version;
    }
}
