// Stand-in for a renamed vCard library class: writes a card as vCard text with ez-vcard.
package a;

import ezvcard.Ezvcard;

public class a_2 {
    private final f card;
    private i version = i.V3_0;

    private a_2(f card) {
        this.card = card;
    }

    public static a_2 a(f card) {
        return new a_2(card);
    }

    public a_2 a(i version) {
        this.version = version;
        return this;
    }

    public String a() {
        return Ezvcard.write(card.card).version(version.version).go();
    }
}
