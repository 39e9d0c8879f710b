// Stand-in for the renamed vCard library's photo (PHOTO): ez-vcard's Photo, given by URL.
package vcard.property;

import ezvcard.property.Photo;
import vcard.parameter.VCardPhotoType;

public class VCardPhoto {
    public final Photo photo;

    public VCardPhoto(String url, VCardPhotoType type) {
        photo = new Photo(url, null);
    }
}
