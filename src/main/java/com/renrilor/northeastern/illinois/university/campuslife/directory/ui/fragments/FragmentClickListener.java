/*
 * Click listener with an empty onClick, so clicks on its view are taken and ignored; the stored
 * fragment is not read.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;

class FragmentClickListener implements View.OnClickListener
{

    final NotificationActionFragment fragment;

    FragmentClickListener(NotificationActionFragment actionFragment)
    {
        super();
        fragment = actionFragment;
    }

    @Override
    public void onClick(View view)
    {
    }
}
