/*
 * Lets the user pick a value from the recent searches kept in AppState.recentSearches and returns
 * it to the caller. onCreate reads the title and option extras and picks a centered or standard
 * layout. It keeps any previous selection in the static selectedValue and wires up the list, the
 * search box and its cancel button. Tapping a row takes the value from the row view's tag and
 * finishes with result code 1001, carrying the value as "newSelection" when it is not blank. On a
 * tablet modal, onCreate starts the modal and onDestroy decreases its active count under the same
 * test.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdEditText;
import com.net.http.util.HttpUtil;

public class SearchSelectorScreen extends AbstractScreen
        implements View.OnClickListener
        , AdapterView.OnItemClickListener {
    private ImageView cancelButton;
    private ResultsAdapter adapter = null;

    private String screenTitle;
    private String[] items;
    ThresholdEditText searchBox;
    ListView listView;
    String filterText;
    /**
     * Static, so one value is shared by all instances; onCreate resets it to null before reading
     * the previous selection.
     */
    static String selectedValue;
    /**
     * Read from the selectorSkipAllOption extra, defaulting to true.
     */
    boolean showAllOption;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tablets only
            case R.id.tablet_modal_frame:
                super.finish();
                break;

            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
        boolean hideSearch = getIntent().getBooleanExtra(IntentExtras.selectorHideSearch, Boolean.FALSE);
        showAllOption = getIntent().getBooleanExtra(IntentExtras.selectorSkipAllOption, Boolean.TRUE);

        // The centered layout is used only when the caller asks for it and the screen is a tablet
        // modal; every other case uses the standard layout.
        if (getIntent().getBooleanExtra(IntentExtras.selectorCenterWindowOption, Boolean.FALSE) &&
                DeviceUtils.isTabletDevice(this) && DeviceUtils.isModalIntent(this.getIntent()))
            setContentView(R.layout.screen_search_selector_center);
        else
            setContentView(R.layout.screen_search_selector);

        if (hideSearch)
            findViewById(R.id.importantnos_search_container_id).setVisibility(View.GONE);

        screenTitle = (screenTitle == null) ? this.getString(R.string.search_selector) : screenTitle;
        selectedValue = null;
        // The previous selection arrives under the refresh extra; a blank value leaves
        // selectedValue null.
        String oldSelection = getIntent().getStringExtra(IntentExtras.refresh);

        if (!HttpUtil.isBlank(oldSelection))
            selectedValue = oldSelection;

        // Tablets only
        if (DeviceUtils.isTabletDevice(this) && DeviceUtils.isModalIntent(this.getIntent())) {
            DeviceUtils.getInstance().startModal();
            setupHeader(screenTitle, this.getString(R.string.close), this);
        }
        // Phones only
        else
            setupHeader(screenTitle, this.getString(R.string.back), this);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(R.id.importantnos_empty));
        listView.setOnItemClickListener(this);

        findViewById(R.id.importantnos_empty).setVisibility(View.GONE);

        searchBox = (ThresholdEditText) findViewById(R.id.importantnos_search_id);
        // Text changes are passed to SearchTextListener with a 500 ms threshold.
        searchBox.setThresholdMillis(500);
        searchBox.setOnThresholdTextChanged(new SearchTextListener(this));

        cancelButton = (ImageView) findViewById(R.id.impnos_cancel_search_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // Multiplying every color channel by black and adding zero draws the cancel icon black
        // while keeping its alpha.
        LightingColorFilter colorFilter = new LightingColorFilter(android.graphics.Color.BLACK, 0);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_action_cancel);
        drawable.setColorFilter(colorFilter);
        cancelButton.setImageDrawable(drawable);

        // With no recent searches no adapter is set, and onItemClick checks for that through
        // listView.getAdapter() before refreshing.
        if (!AppState.recentSearches.isEmpty()) {
            items = (String[]) AppState.recentSearches.toArray(new String[] {});
            adapter = new ResultsAdapter(this, items);
            listView.setAdapter(adapter
            );
            adapter.notifyDataSetChanged();
        }

        View modalFrame = findViewById(R.id.tablet_modal_frame);
        View modalContent = findViewById(R.id.tablet_modal_content);

        if (modalFrame != null && modalContent != null) {
            modalFrame.setOnClickListener(this);
            modalContent.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tablets only
        if (DeviceUtils.isTabletDevice(this) && DeviceUtils.isModalIntent(this.getIntent()))
            DeviceUtils.getInstance().decreaseActiveCount();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        selectedValue = (String) view.getTag();

        if (listView.getAdapter() != null)
            adapter.notifyDataSetChanged();

        Intent intentMessage = new Intent();

        if (!HttpUtil.isBlank(selectedValue))
            intentMessage.putExtra("newSelection", selectedValue);

        // Result code 1001 is returned even when the tag is blank; in that case the intent carries
        // no newSelection extra.
        this.setResult(1001, intentMessage);
        hideKeyboard();

        finish();
    }
}
