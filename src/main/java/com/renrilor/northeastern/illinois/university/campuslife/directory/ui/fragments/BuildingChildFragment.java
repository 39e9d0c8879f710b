package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.BaseAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.Vector;

/**
 * Displays the list of buildings passed in the fragment arguments
 */
public class BuildingChildFragment extends ListFragment {

    /**
     * The buildings to display
     */
    protected Vector buildings;

    /**
     * The adapter for this fragment's views
     */
    private BaseAdapter adapter;

    /**
     * Called to create the basic UI once the Activity is created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The adapter is only set when there is at least one building; a null or empty list shows
        // the empty text instead.
        if (buildings != null && buildings.size() > 0) {//IF/ELSE that sets the appropriate adapter
            adapter = new BuildingAdapter(this, getActivity().getLayoutInflater());// Making a new adapter for the fragment
            setListAdapter(adapter);
        } else {//When there are no buildings do display in the list
            setEmptyText(getString(R.string.msg_no_buildings));//Setting a default empty text
        }

    }

    /**
     * Called when the Fragment is created
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Only phones keep this instance across configuration changes; tablets recreate it.
        if (DeviceUtils.isTablet(getActivity()))
            setRetainInstance(false);
        else
            setRetainInstance(true);
        // Arguments must have been set before onCreate, or this line throws.
        buildings = (Vector) getArguments().getSerializable(IntentExtras.extraBuildingDetailKey);
        // The key is removed after reading, so a recreated instance that reads the same arguments
        // gets null and shows the empty text.
        getArguments().remove(IntentExtras.extraBuildingDetailKey);
    }

    /**
     * Called whenever this Fragment is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
