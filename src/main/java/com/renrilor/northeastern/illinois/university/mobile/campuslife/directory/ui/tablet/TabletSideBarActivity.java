/*
 * Adds tablet behaviour to the sidebar activity. Menu badges are refreshed when the sidebar opens
 * and on resume, but only while a notifications module is set. On resume, the menu is rebuilt if
 * AppState.menuDirty is set, and the flag is then cleared. Track intents are started directly on
 * tablets when they carry a screen name, or rerouted to a tablet screen first. A dim overlay is
 * shown by refreshVisibleTracks and hidden by buildMenu.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;

public class TabletSideBarActivity extends SideBarActivity
{
    
    @Override
    public void onSideBarOpened()
    {
        if (ContentLookup.notificationsModule != null)
        {
            updateMenuBadges();
            // The adapter may not exist yet, so the list is redrawn only once it does.
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    
    @Override
    public void openTrackIntent(Intent intent)
    {
        boolean tablet = DeviceUtils.isTablet((Context) this);

        if (tablet)
        {
            // on tablets, start the intent directly when it can be handled,
            // otherwise resolve it to the tablet screen first
            if (DeviceUtils.containsScreenName(intent)) 
            {
                startActivity(intent);
                return;
            }
            
            // The intent is replaced by the routed one, and the superclass opens that instead of
            // the original.
            intent = DeviceUtils.routeToTabletScreen(this, intent);
        }

        super.openTrackIntent(intent);
    }

    @Override
    public void initViews() {
        super.initViews();
        DeviceUtils.isTablet(this);
        DeviceUtils.setSideBarActivity(this);  // CampusScreen opens the picked campus's maps or dining track through it
    }

    public void refreshVisibleTracks()
    {
        //lock screen
        //by showing front container
        View lockBGButton = findViewById(R.id.tablet_modal_dim);
        // Layouts without the dim overlay return null here, so the call does nothing on them.
        if (lockBGButton != null) 
        {
            lockBGButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide and unlock screen
     */
    public void buildMenu()
    {
        //hide front container
        View lockBGButton = findViewById(R.id.tablet_modal_dim);
        if (lockBGButton != null) 
        {
            lockBGButton.setVisibility(View.GONE);
        }
    }   
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // The flag is cleared only after a rebuild, so while the adapter is null it stays set for
        // a later resume.
        if (adapter != null && AppState.menuDirty)
        {
            rebuildMenu();
            
            AppState.menuDirty = false;
        }
        
        if (ContentLookup.notificationsModule != null)
        {
            updateMenuBadges();
        }
    }
    
}
