/*
 * Lists campuses and, once one is chosen, sends the user to either the dining-hall screen or the
 * maps screen. The choice is stored in the shared AppState and in the preference store. The
 * launching intent drives the flow: mapDining picks dining over maps, mapName changes the header
 * label and stops the automatic forward in onCreate, and bannerTitle is passed on to dining. On
 * tablets launched with a screen name, onCreate raises a shared active count and onDestroy lowers
 * it under the same test, so the two stay paired.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ListActivity;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;

public class CampusScreen extends ListActivity implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Looked up lazily on the first adjustProgress call rather than in onCreate.
     */
    private ProgressBar progressBar;

    BaseAdapter adapter;

    /**
     * Counts loads in progress; the bar is shown when this rises to 1 and hidden when it falls
     * back to 0.
     */
    private int progressCount;

    /**
     * Copied from the launching intent in onCreate and forwarded unchanged to the dining screen.
     */
    private String bannerTitle;

    private void openMaps() {
        // Tablets hand the intent to the sidebar activity through routeToTabletScreen. Phones copy
        // the satellite-view flag from this screen's own intent, defaulting to false, and start
        // normally, which still passes through the startActivity override below.
        if (DeviceUtils.isTablet(this)) {
            Intent mapIntent = new Intent(this, MapsScreen.class);
            mapIntent.putExtra("track", Tracker.MAPS_LIST);

            DeviceUtils.getSideBarActivity().openTrack(DeviceUtils.routeToTabletScreen(this, mapIntent));
        }
        else {
            Intent mapIntent = new Intent(this, MapsScreen.class);
            mapIntent.putExtra(IntentExtras.isSatelliteView, getIntent()
                    .getBooleanExtra(IntentExtras.isSatelliteView, false));
            mapIntent.putExtra("track", Tracker.MAPS_LIST);

            startActivity(mapIntent);
        }

        // Finishing in both branches closes the chooser once the destination has been opened.
        finish();
    }

    /**
     * Shows the header progress bar while at least one load is running.
     */
    final void adjustProgress (boolean increment) {
        progressCount += (increment ? 1 : -1);

        if (progressBar == null) {
            progressBar = ( ProgressBar ) findViewById (R.id.header_progress_id);
        }

        // Worked example: two overlapping loads move the count 0→1 (shown), 1→2, 2→1, 1→0
        // (hidden), so the bar hides only after the last load ends.
        if (progressCount == 1) {
            this.progressBar.setVisibility (View.VISIBLE);
        }
        else if (progressCount == 0) {
            this.progressBar.setVisibility (View.GONE);
        }
    }

    private void openDining() {
        if (DeviceUtils.isTablet(this)) {
            Intent hallIntent = new Intent(this, DiningHallScreen.class);
            // The index defaults to R.id.dining_open_now_button_id when the launching intent
            // carries none.
            hallIntent.putExtra(IntentExtras.index, getIntent().getIntExtra(IntentExtras.index,
                    R.id.dining_open_now_button_id));
            hallIntent.putExtra(IntentExtras.bannerTitle, bannerTitle);
            hallIntent.putExtra("track", Tracker.DINING_LIST);

            DeviceUtils.getSideBarActivity().openTrack(DeviceUtils.routeToTabletScreen(this, hallIntent));
        }
        else {
            Intent hallIntent = new Intent(this, DiningHallScreen.class);
            hallIntent.putExtra(IntentExtras.index, getIntent().getIntExtra(IntentExtras.index,
                    R.id.dining_open_now_button_id));
            hallIntent.putExtra(IntentExtras.bannerTitle, bannerTitle);
            hallIntent.putExtra("track", Tracker.DINING_LIST);

            startActivity(hallIntent);
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                // On phones, leaving with a campus already chosen forwards to dining or maps
                // according to the intent flags before finishing; tablets just finish.
                if (!DeviceUtils.isTablet(this)) {
                    if (AppState.selectedCampus != null
                            && getIntent().getBooleanExtra(IntentExtras.mapDining, false)) {
                        openDining();
                    }
                    else if (AppState.selectedCampus != null
                            && getIntent().getBooleanExtra(IntentExtras.mapName, false)) {
                        openMaps();
                    }
                }

                finish();
                break;
            case R.id.tablet_modal_frame:
                super.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String leftHeader = getString(R.string.home);
        boolean mapName = getIntent().getBooleanExtra(IntentExtras.mapName, false);

        // With mapName set, the left button reads Back and no forward happens. Otherwise a campus
        // already in AppState forwards straight to maps, which finishes this activity while the
        // rest of onCreate still runs.
        if (mapName) {
            leftHeader = getString(R.string.back);
        }
        else if (AppState.selectedCampus != null) {
            openMaps();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_campus);

        bannerTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);

        // A tablet launch with a screen name counts this screen as active and labels the left
        // button Close.
        if (DeviceUtils.isTablet(this)
                && DeviceUtils.containsScreenName(getIntent())) {
            DeviceUtils.getInstance().increaseActiveCount();
            showActionHeader(getString(R.string.choose_campus_title), getString(R.string.close),
                    this);
        }
        else {
            showActionHeader(getString(R.string.choose_campus_title), leftHeader, this);
        }

        this.adapter = new CampusListAdapter(this);
        setListAdapter(adapter);

        // Halls are loaded only when the shared list is empty; otherwise the cached
        // AppState.campuses is reused.
        if (AppState.campuses.size() == 0) {
            new CampusLoadTask(this).execute();
        }

        getListView().setOnItemClickListener(this);

        // Make sure the empty view stays hidden.
        getListView().getEmptyView().setVisibility(View.GONE);

        View modalFrame = findViewById(R.id.tablet_modal_frame);
        View modalContent = findViewById(R.id.tablet_modal_content);

        // The content also gets this listener, so taps inside it reach onClick, where its id
        // matches no case and nothing happens; only taps on the surrounding frame close the
        // screen.
        if (modalFrame != null && modalContent != null) {
            modalFrame.setOnClickListener(this);
            modalContent.setOnClickListener(this);
        }

        // If the rating dialog is up, it is dismissed and AppRater.showLoveDialog is called with
        // this activity as the context.
        if (AppRater.rateDialogShowing
                && AppRater.currentDialog != null
                && AppRater.currentDialog.isShowing()) {
            AppRater.currentDialog.dismiss();

            AppRater.showLoveDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Same condition as in onCreate, so each increase is matched by exactly one decrease.
        if (DeviceUtils.isTablet(this)
                && DeviceUtils.containsScreenName(getIntent())) {
            DeviceUtils.getInstance().decreaseActiveCount();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // In the sidebar layout a dismissed dialog leaves the screen open; otherwise the screen
        // closes.
        if (!isSidebarLayout()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // position indexes AppState.campuses directly, so the adapter's rows must follow that
        // list's order. The three shared collections are emptied and the new campus id is saved
        // under selectedHallKey before mapDining decides between dining and maps.
        AppState.selectedCampus = AppState.campuses.get(position);
        AppState.buildingList.clear();
        AppState.campusMap.clear();
        AppState.hallsByBuilding.clear();

        PreferenceStore.getInstance().putValue(IntentExtras.selectedHallKey,
                AppState.selectedCampus.getId());

        if (getIntent().getBooleanExtra(IntentExtras.mapDining, false)) {
            openDining();
        }
        else {
            openMaps();
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed; every other key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void startActivity (Intent intent) {
        // In the sidebar layout, each intent started here, including those from openMaps and
        // openDining on phones, is tagged routeViaSideBar and opened by the sidebar activity
        // instead.
        if (isSidebarLayout() && (AppState.sideBarActivity != null)) {
            intent.putExtra("routeViaSideBar", true);

            AppState.sideBarActivity.openTrack(intent);
        }
        else {
            super.startActivity(intent);
        }
    }
}
