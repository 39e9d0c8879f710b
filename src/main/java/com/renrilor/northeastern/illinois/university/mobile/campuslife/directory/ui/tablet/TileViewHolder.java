/*
 * Plain holder for two view references, with no logic of its own.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

public class TileViewHolder {
    View primaryView;
    View secondaryView;
}
