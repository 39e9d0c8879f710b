/*
 * Holds a "photos" list of photo tables that can be added to and read back as Photo objects; the
 * wrapper shares any given object's table.
 */
package com.school.model;

import java.util.Hashtable;

public class Photos extends DataObject {
    public static String PHOTOS = "photos";

    public Photos() {
        super(new Hashtable());
    }

    public Photos(DataObject dataObject) {
        super(dataObject);
    }

    public static Photos fromDataNode(DataNode dataNode) {
        return (dataNode instanceof DataObject) ? new Photos((DataObject) dataNode) : null;
    }

    public void addPhoto(Photo photo) {
        if (photo != null) {
            // Appends the photo's table by reference, creating the list if the key holds none.
            addToList(PHOTOS, photo.getData());
        }
    }

    public Photo[] getPhotos() {
        Photo[] photos = new Photo[0];
        if (getData() != null) {
            // Missing or non-list values give an empty array; each element must be a Hashtable.
            Object[] photosArray = getArray(PHOTOS);
            if (photosArray != null) {
                photos = new Photo[photosArray.length];
                for (int i = 0; i < photosArray.length; i++) {
                    photos[i] = new Photo((Hashtable) photosArray[i]);
                }
            }
        }
        return photos;
    }
}
