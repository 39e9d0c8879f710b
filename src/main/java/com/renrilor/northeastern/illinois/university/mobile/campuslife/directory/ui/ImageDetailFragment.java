package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageRecycler;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TouchImageView;
import com.school.model.Photo;

/**
 * This fragment will populate the children of the ViewPager from {@link ImageDetailActivity}.
 */
public class ImageDetailFragment extends Fragment {
    static String imageUrl;
    private static String imageTitle;
    private TextView titleView = null;

    private ImageLoader imageFetcher;
    private TouchImageView imageView;
    private String loadedUrl;

    /**
     * Factory method to generate a new instance of the fragment given a photo.
     *
     * @param photo
     * @return A new instance of ImageDetailFragment with the photo's url and title as arguments
     */
    public static ImageDetailFragment newInstance(Photo photo) {
        // A null photo yields a fragment with no arguments. onCreate then stores null for both url
        // and title.
        final ImageDetailFragment f = new ImageDetailFragment();

        if (photo != null) {
            final Bundle args = new Bundle();
            args.putString(IntentExtras.webUrl, photo.getAttribute("url"));
            // A missing title is stored as "". When arguments exist, the title read back is never
            // null.
            args.putString(IntentExtras.bannerTitle, photo.getAttribute("title") != null ? photo.getAttribute("title") : "");
            f.setArguments(args);
        }

        return f;
    }

    /**
     * Return the Image View.
     *
     * @return TouchImageView
     */
    public TouchImageView getImageView() {
        return imageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pager creates its neighbouring pages before their views come up, so each page reads
        // its own url and title here, right before showing them.
        final Bundle args = getArguments();
        imageUrl = args != null ? args.getString(IntentExtras.webUrl) : null;
        imageTitle = args != null ? args.getString(IntentExtras.bannerTitle) : null;

        // titleView and imageView are set in onCreateView, which runs before onActivityCreated.
        titleView.setText(imageTitle != null ? imageTitle : "");
        if (imageTitle != null) {
            imageView.setContentDescription(imageTitle);
        }

        // The image is loaded only when hosted by ImageDetailActivity. Under any other host the
        // view stays empty and loadedUrl stays null.
        if (ImageDetailActivity.class.isInstance(getActivity())) {
            imageFetcher = ((ImageDetailActivity) getActivity()).getImageFetcher();
            imageFetcher.loadImage(imageUrl, imageView);
            loadedUrl = imageUrl;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and locate the main ImageView
        final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        imageView = (TouchImageView) v.findViewById(R.id.imageView);
        titleView = (TextView) v.findViewById(R.id.frag_img_detail_title_id);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (imageView != null) {
            // Recycled while the view still holds the drawable, then detached, so nothing keeps
            // drawing the recycled bitmap.
            ImageRecycler.recycle(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
