/*
 * Pages one BuildingChildFragment per location title, using the screen's filterNames read once at
 * construction. For each page, the DiningHall set stored under that title in
 * screen.contactsByLocation is copied in the set's order into a Vector. That Vector is passed to
 * the child as a serializable argument. Each created fragment is also recorded by its title.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.BuildingChildFragment;
import com.school.model.DiningHall;

import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.Vector;

public class BuildingPagerAdapter extends FragmentPagerAdapter {

    final BuildingScreenNew screen;

    /**
     * The titles of the locations, in order
     */
    private final String[] titles;

    /**
     * Filled by getItem; a second fragment for the same title replaces the earlier entry.
     */
    private LinkedHashMap fragments = new LinkedHashMap();

    public BuildingPagerAdapter(final BuildingScreenNew buildingScreenNew,
                                FragmentManager fragmentManager) {
        super(fragmentManager);

        screen = buildingScreenNew;

        // The array is captured here, so the page count and titles follow this array; a null array
        // gives no pages.
        this.titles = screen.filterNames;
    }


    @Override
    public int getCount() {
        return titles != null ? titles.length : 0;
    }

    @Override
    public Fragment getItem(int position) {
        BuildingChildFragment fragment = new BuildingChildFragment();
        Bundle args = new Bundle();
        // The TreeSet's sorted order becomes the order of rows in the child page.
        DiningHall[] contactObjects = (DiningHall[]) ((TreeSet) screen.contactsByLocation.get(titles[position]))
                .toArray(new DiningHall[0]);
        // Copied into a Vector so the rows can travel in the Bundle as one Serializable.
        Vector temp = new Vector();
        for (DiningHall contactObject : contactObjects) {
            temp.add(contactObject);
        }
        args.putSerializable(IntentExtras.extraBuildingDetailKey, temp);

        fragment.setArguments(args);
        fragments.put(titles[position], fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
