/*
 * Lets a listener react when a notification result at a given position is picked, or run a search
 * for query text.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;

public interface ResultCallback {
    void onResultSelected(NotificationItem result, Integer position);

    void search(String searchQuery);
}
