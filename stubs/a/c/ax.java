// Stand-in for a renamed vCard library class: a structured name (ez-vcard's StructuredName).
package a.c;

import ezvcard.property.StructuredName;

public class ax {
    public final StructuredName name = new StructuredName();

    /** Family name. */
    public void a(String family) {
        name.setFamily(family);
    }

    /** Given name. */
    public void b(String given) {
        name.setGiven(given);
    }

    /** Prefix. */
    public void c(String prefix) {
        name.getPrefixes().add(prefix);
    }
}
