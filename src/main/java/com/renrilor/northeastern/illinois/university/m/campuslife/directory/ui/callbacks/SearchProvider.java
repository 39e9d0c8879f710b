package com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks;

import java.util.ArrayList;

/**
 * Returns a raw ArrayList, so callers cast the elements they read.
 */
public interface SearchProvider {

    /**
     * Directory element searching
     *
     * @param searchQuery the text to search for
     */
    ArrayList search(String searchQuery);
}
