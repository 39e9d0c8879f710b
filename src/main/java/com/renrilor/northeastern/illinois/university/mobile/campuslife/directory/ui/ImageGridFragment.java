/*
 * Shows AppState.photos as a thumbnail grid and opens the full-screen pager when a cell is tapped.
 * onCreate builds the adapter and a thumbnail ImageLoader, onCreateView wires the GridView to
 * both, and onActivityCreated starts a load only while the shared photo list is empty. Refreshes
 * from the options menu or the activity header call loadImages(true). The loader's work is paused
 * in onPause and resumed in onResume, and its cache is cleared in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCacheParams;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;

/**
 * The main fragment that powers the ImagesScreen.
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    ImageGridAdapter imageAdapter;
    /**
     * Static, so it can be reached without a fragment reference; each onCreate replaces it with a
     * new loader.
     */
    public static ImageLoader imageFetcher;
    int thumbSize;
    int thumbSpacing;
    ProgressBar progressBar = null;

    /**
     * Reads the gallery url from the module config. When the url is non-empty, it starts an
     * ImageGridLoadTask that fills imageAdapter and passes forceRefresh through unchanged. With no
     * config or an empty url, nothing happens.
     */
    protected void loadImages(boolean forceRefresh) {
        final ConfigNode node = ContentLookup.imagesGalleryModule.getConfig();
        final String gUrl = node != null ? node.getAttribute("url") : null;

        if (!HttpUtil.isEmpty(gUrl)) {
            final ConfigNode authNode = ContentLookup.imagesGalleryModule.getConfig();
            String privateContent = authNode != null ? authNode.getAttribute("private") : null;

            // Private only when a config exists and its "private" attribute is non-empty and
            // equals "true" ignoring case. For example, "TRUE" gives true, while a missing
            // attribute, "" or "yes" give false.
            boolean isPrivate = authNode != null ? !(HttpUtil.isEmpty(privateContent) || !privateContent.equalsIgnoreCase("true")) : false;
            // getActivity() is cast to ImagesScreen, so this fragment must be hosted by that
            // activity or the cast throws.
            new ImageGridLoadTask(this, gUrl, forceRefresh, isPrivate, imageAdapter, (ImagesScreen) getActivity()).execute();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressBar = (ProgressBar) getActivity().findViewById(R.id.header_progress_id);
        // A filled list is shown as is when the screen comes back, since photos stay in AppState
        // between visits; reloading it needs the refresh action.
        if (AppState.photos.isEmpty()) {
            loadImages(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A menu is contributed only without the action header; with it, refresh comes from the
        // header icon that ImagesScreen.onClick handles.
        if (!AppState.useActionHeader) {
            setHasOptionsMenu(true);
        }

        thumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        imageAdapter = new ImageGridAdapter(this, getActivity());

        // The "thumbs" name keeps these thumbnails apart from the "images" cache that
        // ImageDetailActivity uses for full-size pages.
        ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "thumbs");
        cacheParams.setCachePercent(getActivity(), 0.25f); // Set memory cache to 25% of app memory

        // The ImageLoader takes care of loading images into our GridView's children
        imageFetcher = new ImageLoader(getActivity(), thumbSize);
        imageFetcher.setLoadingImage(R.drawable.empty_photo);
        imageFetcher.setImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!AppState.useActionHeader) {
            // Item id 100 is the only item added; onOptionsItemSelected does not check the id and
            // reloads for any item.
            menu.add(Menu.NONE, 100, Menu.NONE, R.string.refresh).setIcon(android.R.drawable.ic_popup_sync);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_images, container, false);
        final GridView gridView = (GridView) v.findViewById(R.id.gridView);
        gridView.setAdapter(imageAdapter);
        gridView.setEmptyView(v.findViewById(R.id.frag_images_empty_id));
        gridView.setOnItemClickListener(this);

        gridView.setOnScrollListener(new GridScrollListener(this));
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this, gridView));

        return v;
    }

    @Override
    public void onDestroy() {
        if (imageFetcher != null) {
            imageFetcher.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        final Intent i = new Intent(getActivity(), ImageDetailActivity.class);

        // A null title makes ImageDetailActivity fall back to R.string.detail. This screen's own
        // banner title becomes the back label in the detail header.
        i.putExtra(IntentExtras.bannerTitle, (String)null);
        i.putExtra(IntentExtras.bannerButtonLabel, getActivity().getIntent().getStringExtra(IntentExtras.bannerTitle));
        // The grid position doubles as the pager index into AppState.photos.
        i.putExtra(IntentExtras.index, position);
        startActivity(i);

        Tracker.getInstance().track(Tracker.IMAGE_DETAILS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        loadImages(true);
        return true;
    }

    @Override
    public void onPause() {
        if (imageFetcher != null) {
            // Paused before super so no thumbnail work runs while the fragment is in the
            // background; onResume lifts the pause.
            imageFetcher.setPauseWork(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageFetcher != null) {
            imageFetcher.setPauseWork(false);
        }

        if (imageAdapter != null) {
            // Redraws the grid in case AppState.photos changed while this screen was away.
            imageAdapter.notifyDataSetChanged();
        }
    }
}
