package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Bitmap;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;

/**
 * Loads a module's icon at 96x96 and marks its module entry as downloaded.
 */
public class ModuleIconLoadTask extends ImageLoadTask {
    private DashboardItem item = null;

    public ModuleIconLoadTask(DashboardItem item) {
        super(null, item.imageUrl, 96, 96, false, true);
        this.item = item;
    }

    /**
     * The bitmap is not used here. A module that has no entry in AppState.moduleEntries is
     * ignored.
     */
    protected void onBitmapLoaded(Bitmap bitmap) {
        ModuleEntry entry = AppState.moduleEntries.get(this.item.moduleName);
        if (entry != null) {
            entry.setImageDownloaded(true);
        }
    }

    @Override
    protected void onImageLoaded(Object result) {
        onBitmapLoaded((Bitmap) result);
    }
}
