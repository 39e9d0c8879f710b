// Stand-in for the renamed vCard library's photo kinds: URL means the photo is given by its address.
package vcard.parameter;

public enum VCardPhotoType {
    URL
}
