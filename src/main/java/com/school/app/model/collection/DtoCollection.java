/*
 * Holds the data key under which CollectionBase looks for entry arrays.
 */
package com.school.app.model.collection;

public class DtoCollection extends CollectionBase
{
    public DtoCollection ()
    {
    }

    public static String dtoCollectionType = "DTOCollection";
}
