/*
 * Grid adapter that shows the app's shared photo list as center-cropped image views. It copies
 * AppState.photos into an array on each notifyDataSetChanged, so callers must update that list and
 * then notify. The grid layout listener sets the column count and item height; a new height
 * rebuilds the shared layout params, passes the height to the image fetcher and notifies again.
 * Each cell's content description is the photo's title, and the fragment's image fetcher loads its
 * image from the photo's url.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.Photo;

class ImageGridAdapter extends BaseAdapter {

    final ImageGridFragment fragment;

    private final Context context;
    private int itemHeight = 0;
    /**
     * Zero means the columns have not been computed yet; the layout listener checks for this.
     */
    private int columnCount = 0;
    /**
     * Null until the first notify, during which time getCount returns 0.
     */
    private Photo[] images = null;
    /**
     * Shared by all cells and replaced, not mutated, when the height changes; cells compare
     * heights to detect stale params.
     */
    private android.widget.AbsListView.LayoutParams layoutParams;

    public ImageGridAdapter(ImageGridFragment fragment, Context context) {
        super();
        this.fragment = fragment;

        this.context = context;
        // Until a height is set, cells fill their parent.
        layoutParams = new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public int getColumnCount() {
        return columnCount;
    }

    // Set the item height. Also update the LayoutParams so the children can be created correctly.
    public void setItemHeight(int height) {
        // Setting the same height again is a no-op, so repeated layout passes do not trigger extra
        // refreshes.
        if (height == itemHeight) {
            return;
        }
        itemHeight = height;
        layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        fragment.imageFetcher.setImageHeight(height);
        notifyDataSetChanged();
    }

    public void setColumnCount(int numColumns) {
        columnCount = numColumns;
    }

    @Override
    public int getCount() {
        return (images != null) ?
                images.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Reads the array snapshot rather than the live list, so it stays consistent with getCount
        // between notifications.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, which is what hasStableIds reports.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {

        ImageView image;

        // Recycled views keep whatever params they were given earlier, which is why the height
        // check below is needed.
        if (convertView == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(layoutParams);
        } else {
            image = (ImageView) convertView;
        }

        // Check the height matches our calculated column width
        if (image.getLayoutParams().height != itemHeight) {

            // A recycled view created before a height change receives the current params.
            image.setLayoutParams(layoutParams);
        }

        //Get the title to display as part of content description
        String title = ((Photo) getItem(position)).getString("title");

        // Photos without a title get their description cleared.
        if (title != null) {
            image.setContentDescription(title);
        } else {
            image.setContentDescription(null);
        }
        //load the image
        fragment.imageFetcher.loadImage(
                ((Photo) getItem(position)).getString("url"), image);

        return image;
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is taken before the base notify, so observers see the new count.
        images = (Photo[]) AppState.photos.toArray(new Photo[0]);
        super.notifyDataSetChanged();
    }
}
