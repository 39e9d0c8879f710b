/*
 * Lists the buildings of the selected campus in category tabs. onCreate looks up the campus's
 * "X-D-LOC" value in AppState.buildingsByLocation, and groupByCategory turns that set into a
 * sorted map from category to buildings. The map keys become filterNames. When filterNames exists,
 * a BuildingPagerAdapter is placed in the ViewPager and the SlidingTabLayout is bound to it;
 * otherwise the pager and tabs are hidden and the no-data text is shown.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.SlidingTabLayout;
import com.net.http.util.HttpUtil;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Shows buildings grouped by category in tabs
 *
 */
public class BuildingScreenNew extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Maps each category name to a TreeSet of buildings. Stays null when the campus has no
     * building set.
     */
    Map contactsByLocation;
    /**
     * Static, so it is shared across instances. Each onCreate overwrites it with the localized
     * search_by text plus a trailing space.
     */
    private static String searchPrefix = "Search ";
    /**
     * Category names in the map's sorted key order. When null, the filter icon, pager and tabs are
     * hidden.
     */
    String[] filterNames;
    public static boolean filterVisible = false;

    /**
     * A building whose type lists several comma-separated categories lands in each, so type
     * "Dining,Library" adds it to both sets. Parts are not trimmed, so " Library" would be a
     * separate key. A blank type uses the localized other string. Each set is ordered by
     * NameComparator, and the TreeMap orders keys as strings.
     */
    private Map groupByCategory(TreeSet contacts) {
        Map retMap = new TreeMap();
        String other = getString(R.string.other);
        String[] otherString = new String[] { other };
        for (Object dObj : contacts) {
            com.school.model.DiningHall d = (com.school.model.DiningHall) dObj;

            String[] cats = HttpUtil.isBlank(d.getType()) ? otherString : d
                    .getType().split(",");
            for (String cat : cats) {
                TreeSet elms = (TreeSet) retMap.get(cat);
                if (elms == null) {
                    elms = new TreeSet(new NameComparator());
                    retMap.put(cat, elms);
                }
                elms.add(d);
            }

        }
        return retMap;
    }

    @Override
    public void onBackPressed() {
        this.hideKeyboard();
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through, so both header controls hide the keyboard and finish.
            case R.id.action_header_navigation_id:


            case R.id.header_button_left_id:
                this.hideKeyboard();
                this.finish();
        }

    }

    private BuildingPagerAdapter mBuildingPagerAdapter;


    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchPrefix = getString(R.string.search_by) + " ";

        // Window features must be requested before setContentView, which throws otherwise.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.screen_tabs_building);

        String bannerTitleStr = getIntent().getStringExtra(
                IntentExtras.bannerTitle);

        if (bannerTitleStr == null) {
            bannerTitleStr = getString(R.string.buildings);
        }

        this.setHeaderWithActions(bannerTitleStr, getString(R.string.home), this);
        TreeSet contacts = null;
        // Buildings are looked up by the campus's X-D-LOC value. A missing campus, a blank value
        // or an absent entry leaves contacts null.
        if (AppState.selectedCampus != null
                && !HttpUtil.isBlank(AppState.selectedCampus.getString("X-D-LOC"))) {
            contacts = (TreeSet) AppState.buildingsByLocation.get(AppState.selectedCampus
                    .getString("X-D-LOC"));
        }

        if (contacts != null) {
            contactsByLocation = groupByCategory(contacts);
        }
        // An empty grouping still gives a zero-length, non-null array, so the tab branch runs with
        // no categories.
        if (contactsByLocation != null) {
            Set keys = contactsByLocation.keySet();
            filterNames = new String[keys.size()];
            int i = 0;
            for (Object strObj : keys) {
                String str = (String) strObj;
                filterNames[i] = new String(str);
                i++;
            }
        }

        if (filterNames == null) {
            findViewById(R.id.header_optional_view_id).setVisibility(View.GONE);

        }


        if (filterNames != null ) {
            int overflowColor = ThemeColors.getSecondaryActionBarOverflowColor(this);

            LightingColorFilter overflowLightingFilter = new LightingColorFilter(overflowColor, 0);
            ImageView optional = (ImageView) findViewById(R.id.header_optional_view_id);
            Drawable optionalDrawable = getResources().getDrawable(R.drawable.ic_action_filter);
            optionalDrawable.setColorFilter(overflowLightingFilter);
            optional.setImageDrawable(optionalDrawable);
            // The adapter gets this activity and the support fragment manager. setViewPager is
            // called last, after the tab layout is styled and the pager has its adapter.
            mBuildingPagerAdapter = new BuildingPagerAdapter(this, getSupportFragmentManager());
            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(mBuildingPagerAdapter);


            mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setTextColor(overflowColor);


            mSlidingTabLayout.setDistributeEvenly(true);    // Center tabs

            // Set Background Color
            mSlidingTabLayout.setBackgroundDrawable(BackgroundLayout.getCornerBackground(this));

            // Set selection indicator color
            mSlidingTabLayout.setCustomTabColorizer(new ConstantValueProvider(this, overflowColor));

            mSlidingTabLayout.setViewPager(mViewPager);

        }
        else
        {
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setVisibility(View.GONE);
            mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setVisibility(View.GONE);
            findViewById(R.id.no_data_txt).setVisibility(View.VISIBLE);
        }



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.getId();
    }


}
