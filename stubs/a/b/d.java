// Stand-in for a renamed vCard library class: photo image types (ez-vcard's ImageType).
package a.b;

import ezvcard.parameter.ImageType;

public enum d {
    a(ImageType.GIF), b(ImageType.JPEG), c(ImageType.PNG);

    public final ImageType type;

    d(ImageType type) {
        this.type = type;
    }
}
