/*
 * Downloads one building image in the background and shows it in an ImageView once decoded. The
 * constructor captures the view's layout width and height. loadBitmap sends the request and
 * decodes the bytes, scaled to those bounds, through
 * TabletSearchBuildingDetailFragment.decodeSampledBitmap. showBitmap sets the result on the view
 * if the view still exists. A missing response or an unparsable body gives null, which leaves the
 * view untouched.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.BinaryModel;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.lang.ref.WeakReference;

public class BuildingImageLoadTask extends TaskBase {
    final TabletSearchBuildingDetailFragment fragment;
    /**
     * Held weakly so a pending download does not keep a discarded view alive.
     */
    private final WeakReference imageViewRef;
    private String url;
    private int width = 0;
    private int height = 0;
    private int minWidth = 0;
    private int minHeight = 0;
    private boolean signed;

    public BuildingImageLoadTask(TabletSearchBuildingDetailFragment fragment, Context context, String aUrl, ImageView imageView, boolean isSigned, int aMinWidth, int aMinHeight) {
        this.fragment = fragment;
        imageViewRef = new WeakReference(imageView);
        // Sizes are read once, here; MATCH_PARENT and WRAP_CONTENT are negative, so they fall
        // through to the minimums below.
        width = imageView.getLayoutParams().width;
        height = imageView.getLayoutParams().height;
        minWidth = aMinWidth;
        minHeight = aMinHeight;
        signed = isSigned;
        url = aUrl;
    }

    protected Bitmap loadBitmap(Object... params) {
        HttpRequest req = new HttpRequest(url);

        if(signed)
            req.setCredentials(AuthProvider.create());
        req.setState(2007);
        req.setRetries(1);
        req.setMode(2);

        NetworkResponse transaction = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT * 3L);

        if(null == transaction)
            return null;

        BinaryModel binary = BinaryModel.from(transaction.getValue());

        if(null == binary)
            return null;

        byte[] bytes = binary.getData();

        // A positive layout size wins; otherwise the minimum is used, or 100 when that is also
        // below 1. Width -1 with minWidth 0 gives 100, and width -2 with minWidth 64 gives 64.
        int safeWidth = width < 1 ? (minWidth < 1 ? 100 : minWidth) : width;

        int safeHeight = height < 1 ? (minHeight < 1 ? 100 : minHeight) : height;

        return TabletSearchBuildingDetailFragment.decodeSampledBitmap(bytes, safeWidth, safeHeight);
    }

    protected void showBitmap(Bitmap image) {
        if ((imageViewRef == null) || (image == null)) return;
        // The view may have been collected while the download ran, in which case nothing is shown.
        final ImageView imageView = (ImageView)imageViewRef.get();
        if (imageView != null) {
            imageView.setImageBitmap(image);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showBitmap((Bitmap)result);
    }
}
