// Stand-in for a renamed vCard library class: a photo given by its URL (ez-vcard's Photo).
package a.c;

import ezvcard.property.Photo;

public class ak {
    public final Photo photo;

    public ak(String url, a.b.d type) {
        photo = new Photo(url, type.type);
    }
}
