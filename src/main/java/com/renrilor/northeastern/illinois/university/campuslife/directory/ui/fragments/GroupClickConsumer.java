/*
 * Returning true from onGroupClick marks every group click as handled, so the list does not expand
 * or collapse a group when its header is tapped.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickConsumer
implements ExpandableListView.OnGroupClickListener
{

    final NotificationActionFragment fragment;

    GroupClickConsumer(NotificationActionFragment actionFragment)
    {
        super();
    	fragment = actionFragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
    {
        return true;
    }
}
