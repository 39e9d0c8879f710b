/*
 * Gallery task that fills the image grid. It shows the fragment's progress bar before loading and
 * shows a close-only dialog when a progress update arrives as null. On completion it clears
 * AppState.photos, flushes the image fetcher cache and notifies the adapter; then it adds the
 * loaded photos and notifies again.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.GalleryTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.Photo;

class ImageGridLoadTask extends GalleryTask {

    private Dialog dialog;
    final ImageGridFragment fragment;
    private ImageGridAdapter adapter = null;
    private ImagesScreen screen = null;

    public ImageGridLoadTask(ImageGridFragment fragment, String url, boolean useCacheKey, boolean isConfig, ImageGridAdapter adapter, ImagesScreen screen) {
        super(url, useCacheKey, isConfig);

        this.fragment = fragment;
        this.adapter = adapter;
        this.screen = screen;

    }


    @Override
    protected void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
        // The progress bar is shown before the base task's own preparation runs.
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // A null progress array triggers the dialog, but only when none is already showing and the
        // screen is not finishing, so repeated updates do not stack dialogs.
        if (progress == null && (dialog == null || !dialog.isShowing()) && !screen.isFinishing()) {
            dialog = DialogFactory.createDialog(screen, screen.getString(R.string.unable_images_msg), screen.getString(R.string.close), null, null);

            // Dismissing the dialog notifies the screen through its dismiss listener.
            dialog.setOnDismissListener(screen);

            dialog.show();
        }
    }

    protected void onImagesLoaded(Photo[] images) {

        //remove anything from the cache. We are only using this data
        AppState.photos.clear();
        fragment.imageFetcher.flushCache();
        // This first notify empties the grid, even when images turns out to be null.
        adapter.notifyDataSetChanged();
        fragment.progressBar.setVisibility(View.GONE);
        if (images != null) {

            for (Photo photo : images) {

                AppState.photos.add(photo);
            }
            // The adapter copies AppState.photos only on notify, so this second call is what makes
            // the new photos appear.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        onImagesLoaded((Photo[]) o);
    }


}
