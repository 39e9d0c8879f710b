/*
 * Backs the important-numbers screen. onCreateView inflates the layout, and then onActivityCreated
 * binds the views through initViews and starts an ImportantNoLoadTask that is given this fragment
 * in both arguments. The search container and divider start hidden, but the search field and the
 * cancel button still get handlers built around this fragment. setLoading switches the empty view
 * between loading and no-results text and toggles the host activity's header progress view. Clicks
 * on list_item_id views pass their DiningHall tag to the host activity through DirectoryListener.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.DirectoryListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdEditText;
import com.school.model.DiningHall;

/**
 * Fragment listing the important numbers. When the user clicks on an entry,
 * the hosting activity's listener is notified.
 */

public class ImportantNoFragment extends Fragment implements View.OnClickListener {
    ListView listView;
    String searchQuery;


    private ImageView cancelSearchButton;
    private ThresholdEditText searchField;

    /**
     * Assigned in onAttach from the host activity, so it stays null until the fragment is
     * attached.
     */
    DirectoryListener listener = null;
    public ImportantNoFragment() {
        // Required empty public constructor
    }
    /**
     * Every lookup goes through getView(), so this only works after onCreateView has returned the
     * inflated layout. That is why it is called from onActivityCreated.
     */
    private void initViews() {
        listView = (ListView) getView().findViewById(android.R.id.list);//Instantiating the ListView
        listView.setEmptyView(getView().findViewById(R.id.importantnos_empty));//Setting the empty view
        getView().findViewById(R.id.importantnos_search_container_id).setVisibility(View.GONE);
        getView().findViewById(R.id.importantnos_hline_id).setVisibility(View.GONE);
        searchField = (ThresholdEditText) getView().findViewById(R.id.importantnos_search_id);
        searchField.setThresholdMillis(500);
        searchField.setOnThresholdTextChanged(new SearchTextWatcher(this));
        cancelSearchButton = (ImageView) getView().findViewById(R.id.impnos_cancel_search_button);// The Cross button
        cancelSearchButton.setOnClickListener(new ReloadClickListener(this));
        // With black as the multiplier and 0 as the additive color, each red, green and blue
        // channel becomes 0 while alpha is kept, so the icon is drawn solid black.
        LightingColorFilter filter = new LightingColorFilter(getResources().getColor(android.R.color.black), 0);// Setting a filter on that button
        Drawable drawable = getResources().getDrawable(R.drawable.icon_action_cancel);// the cancel icon the filter is applied to
        drawable.setColorFilter(filter);
        cancelSearchButton.setImageDrawable(drawable);

    }
    /**
     * The true case shows the loading text and the progress view, and the false case shows the
     * no-results text and hides it.
     */
    final void setLoading(boolean toggle) {// Sets the Loading title up
        TextView emptyView = (TextView) getView().findViewById(R.id.importantnos_empty);
        // This is looked up in the activity's layout, not this fragment's view, so the host layout
        // must contain this id.
        View hl = getActivity().findViewById(R.id.header_progress_id);
        if (toggle) {
            emptyView.setText(getActivity().getString(R.string.loading));
            hl.setVisibility(View.VISIBLE);
        } else {
            emptyView.setText(getActivity().getString(R.string.no_results));
            hl.setVisibility(View.GONE);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The task starts only after initViews, so the list and empty views are already bound.
        new ImportantNoLoadTask(this,this).execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement DirectoryListener, this cast throws a
        // ClassCastException at attach time.
        listener = (DirectoryListener) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Only a view with list_item_id is handled, and its tag must be a DiningHall for the cast
        // to succeed. Any other id is ignored.
        switch (v.getId()){
            case R.id.list_item_id:
                listener.onItemSelected((DiningHall) v.getTag());
                break;

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_importantnumbers, null);
        // The TalkBack description is set only when accessibility is enabled. Otherwise the cancel
        // button keeps the description from the layout.
        if(((AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled())// Seeing if Accessibility is turned on
            v.findViewById(R.id.impnos_cancel_search_button).setContentDescription(getString(R.string.talkback_cancel_search_button_string));// the TalkBack String
        return v;
    }
}
