// Stand-in for the renamed vCard library's writer: writes the card as vCard text with ez-vcard.
package vcard;

import ezvcard.Ezvcard;

public class VCardWriter {
    private final VCardBuilder builder;
    private VCardVersion version = VCardVersion.V3_0;

    private VCardWriter(VCardBuilder builder) {
        this.builder = builder;
    }

    public static VCardWriter create(VCardBuilder builder) {
        return new VCardWriter(builder);
    }

    public static VCardWriter write(VCardBuilder builder) {
        return create(builder);
    }

    public VCardWriter setVersion(VCardVersion version) {
        this.version = version;
        return this;
    }

    public VCardWriter version(VCardVersion version) {
        return setVersion(version);
    }

    public String build() {
        return Ezvcard.write(builder.card).version(version.version).go();
    }
}
