/*
 * Full-screen release-note image that, when closed, marks the note as seen and opens the sidebar
 * home screen with a chosen start module. openSideBar picks that module from PreferenceStore. If
 * the changed flag is set it uses the plist default; otherwise it uses the user's choice and then
 * the plist default. If nothing is stored, it falls back to news, maps or info depending on the
 * layout and the home module list, and records the result through saveLayout. onStart picks the
 * image and the screen orientation by device type.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.BitmapUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.school.model.ConfigNode;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

public class ReleaseNoteActivity extends Activity {

    /**
     * Null unless the intent carried a non-blank designLayout; a null value or the home grid
     * layout makes openSideBar return after setting the flags.
     */
    String layoutName = null;

    /**
     * Open Sidebar Activity
     */
    final void openSideBar(){
        // The flags are set before the early return, so the note counts as seen even in the grid
        // layout.
        AppState.showReleaseNote = false;
        AppState.releaseNoteSeen = true;

        if (layoutName == null || layoutName.equalsIgnoreCase(getString(R.string.home_grid_layout))) {
            return;
        }

        String lastLayoutFromRemoteDesign;

        boolean defaultHomeModuleChanged = false;
        // The flag is stored as a string; only "true", in any case, counts as set.
        String defaultModuleChanged = PreferenceStore.getInstance().get(IntentExtras.defaultHomeModuleChanged);
        if(!HttpUtil.isBlank(defaultModuleChanged)){
            defaultHomeModuleChanged = "true".equalsIgnoreCase(defaultModuleChanged);
        }

        // A set flag is reset to "false" and the plist default is used, so a changed remote
        // default wins once over the user's choice.
        if (defaultHomeModuleChanged) {
            PreferenceStore.getInstance().put(IntentExtras.defaultHomeModuleChanged, "false");
            lastLayoutFromRemoteDesign = PreferenceStore.getInstance().get(IntentExtras.defaultHomeModuleByPlist);
        } else {
            lastLayoutFromRemoteDesign = PreferenceStore.getInstance().get(IntentExtras.defaultHomeModuleByUser);
            if (HttpUtil.isBlank(lastLayoutFromRemoteDesign)) {
                lastLayoutFromRemoteDesign = PreferenceStore.getInstance().get(IntentExtras.defaultHomeModuleByPlist);
            }
        }
        // Nothing is stored, so the start module is derived from the configuration.
        if (HttpUtil.isBlank(lastLayoutFromRemoteDesign)) {
            ConfigNode homeNode = ContentLookup.homeModule.get();
            ConfigNode[] modules = null;
            if (homeNode != null) {
                modules = homeNode.getChildren("moduleList");
            }

            // In a non-sidebar layout with a news module, NEWS_LIST is chosen only if news is in
            // the home moduleList; otherwise the value stays blank.
            if (!ReleaseNoteActivity.isSidebarLayout(this, ContentLookup.homeModule.get() != null ? ContentLookup.homeModule.get().getString("designLayout") : null)
                    && ContentLookup.newsModule.get() != null) {
                if (ContentLookup.newsModule.get() != null)
                    if (ContentLookup.findModule(modules, NewsModule.moduleName, NewsModule.rootVcName) != null) {
                        lastLayoutFromRemoteDesign = Tracker.NEWS_LIST;
                        saveLayout(Tracker.NEWS_LIST);
                    }
            } else {
                // In a sidebar layout, or without news, maps is used if it is in the module list
                // and INFO otherwise, and the choice is saved.
                if (HttpUtil.isBlank(lastLayoutFromRemoteDesign)) {
                    if (ContentLookup.mapsModule.get() != null)
                        if (ContentLookup.findModule(modules, MapsModule.moduleName, MapsModule.rootVcName) != null) {
                            lastLayoutFromRemoteDesign = Tracker.MAPS_LIST;
                        }
                    if (HttpUtil.isBlank(lastLayoutFromRemoteDesign))
                        lastLayoutFromRemoteDesign = Tracker.INFO;
                }
                saveLayout(lastLayoutFromRemoteDesign);
            }

        }
        Intent intent1 = new Intent();
        intent1.setClass(this, SideBarActivity.class);
        // Tablets get TabletSideBarActivity in place of SideBarActivity.
        if(DeviceUtils.isTablet(this))
            intent1.setClass(this, TabletSideBarActivity.class);
        intent1.putExtra(IntentExtras.defaultHomeModuleByUser, lastLayoutFromRemoteDesign) ;
        // CLEAR_TOP clears any activities above an existing instance of the target from the back
        // stack.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent1);

    }

    /**
     * Records the module as the new plist default and sets the user choice only if none is stored.
     * With a previous plist default A and a new value B, the user choice becomes B and the changed
     * flag becomes "true"; a new value equal to A sets the flag to "false"; no previous default
     * sets it to "true".
     */
    private void saveLayout ( String lastLayoutFromRemoteDesign ) {

        String defaultModuleByUser = PreferenceStore.getInstance().get(IntentExtras.defaultHomeModuleByUser);
        if(HttpUtil.isBlank(defaultModuleByUser)) {
            PreferenceStore.getInstance().put(IntentExtras.defaultHomeModuleByUser, lastLayoutFromRemoteDesign);
        }
        String defaultHomeModuleByPlist = PreferenceStore.getInstance().get(IntentExtras.defaultHomeModuleByPlist);
        if(!HttpUtil.isBlank(defaultHomeModuleByPlist)) {
            if (!lastLayoutFromRemoteDesign.equalsIgnoreCase(defaultHomeModuleByPlist)) {
                PreferenceStore.getInstance().put(IntentExtras.defaultHomeModuleByUser, lastLayoutFromRemoteDesign);
                PreferenceStore.getInstance().put(IntentExtras.defaultHomeModuleChanged, "true");
            } else {
                PreferenceStore.getInstance().put(IntentExtras.defaultHomeModuleChanged, "false");
            }
        } else {
            PreferenceStore.getInstance().put(IntentExtras.defaultHomeModuleChanged, "true");
        }
        PreferenceStore.getInstance().put(IntentExtras.defaultHomeModuleByPlist, lastLayoutFromRemoteDesign);

    }

    /**
     * Tablets always count as sidebar. Phones use the designLayoutUser setting when it is
     * non-blank, else the remote name, and count as sidebar only for "SidebarLayout" in any case.
     */
    protected static boolean isSidebarLayout(Context context, String remoteDesignLayoutName) {
        String designLayout = remoteDesignLayoutName;
        boolean sidebar = true;
        if (!DeviceUtils.isTablet(context)) {
            String designLayoutUser = AppState.getSetting(context, IntentExtras.designLayoutUser);
            if (!HttpUtil.isBlank(designLayoutUser)) {
                designLayout = designLayoutUser;
            }

            if (designLayout == null || !designLayout.equalsIgnoreCase("SidebarLayout")) {
                sidebar = false;
            }
        }
        return sidebar;

    }

    @Override
	public void onBackPressed() {
        // The sidebar is started first, then super finishes this activity.
        openSideBar();

        super.onBackPressed();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release_note);
        // The local variable shadows the field, which is assigned only for a non-blank value so
        // that it stays null otherwise.
        String layoutName= getIntent().getStringExtra(IntentExtras.designLayout);
        if(!HttpUtil.isBlank(layoutName))
            this.layoutName = layoutName;

        ImageView btnCancel = (ImageView)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new ReleaseNoteClickListener(this));
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The note image is decoded against the screen's pixel width and height.
		ImageView imgReleaseNote = (ImageView)findViewById(R.id.imgReleaseNote);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
        // Tablets get the landscape image and sensor-landscape orientation; phones get the
        // portrait image and fixed portrait orientation.
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            imgReleaseNote.setImageBitmap(BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.notes_landscape, width, height));
        }else {
            imgReleaseNote.setImageBitmap(BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.notes, width, height));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}
}
