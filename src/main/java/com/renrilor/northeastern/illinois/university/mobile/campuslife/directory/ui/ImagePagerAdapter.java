/*
 * State-saving pager adapter that builds one image detail fragment per photo on demand. It keeps
 * the pager's touch image pointed at the fragment currently in front. The page count is passed
 * separately from the photo list and must not exceed the list size, because getItem indexes the
 * array directly.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.GalleryViewPager;
import com.school.model.Photo;

import java.util.List;

class ImagePagerAdapter extends FragmentStatePagerAdapter {

    final ImageDetailActivity activity;

    private final int count;

    private Photo[] images = null;

    public ImagePagerAdapter(ImageDetailActivity activity, FragmentManager fm, int count, List images) {
        super(fm);
        this.activity = activity;
        this.count = count;
        // The list is copied into an array once, so later changes to the list are not seen.
        this.images = (Photo[]) images.toArray(new Photo[0]);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = ImageDetailFragment.newInstance(images[position]);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container,
                               int position, Object object) {
        // After the base call, the container is cast to a gallery view pager, so this adapter only
        // works inside one.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).touchImage = ((ImageDetailFragment) object).getImageView();
    }
}
