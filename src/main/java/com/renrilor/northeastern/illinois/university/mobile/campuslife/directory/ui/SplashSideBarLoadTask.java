/*
 * Splash-screen variant that opens TabletSideBarActivity. onPreExecute runs first and reads the
 * home module's designLayout setting; any non-blank value other than SidebarLayout clears
 * defaultLayout and stores SidebarLayout in shared preferences. After the menu task finishes,
 * openNextScreen picks a home module when none was returned, trying news only when defaultLayout
 * is false and otherwise maps then info, passes it to the tablet sidebar activity and closes the
 * splash screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MenuBuilderTask;
import com.school.model.ConfigNode;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

class SplashSideBarLoadTask extends MenuBuilderTask {
    /**
     * Changed only in onPreExecute, which runs before onPostExecute, so openNextScreen sees the
     * final value.
     */
    private boolean defaultLayout = true;
    private SplashScreen screen;

    public SplashSideBarLoadTask(SplashScreen screen) {
        super(screen);
        this.screen = screen;
    }

    private void saveDesignLayout(Context ctx, String layoutName) {
        // MODE_MULTI_PROCESS makes other processes of the app reread this file; commit writes the
        // change before returning.
        SharedPreferences pref = ctx.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(IntentExtras.designLayout, layoutName);
        edit.commit();
    }

    protected void openNextScreen(String result) {

        // Unlike SplashLoadTask, the activity is started even when result stays blank; only a
        // finishing splash screen stops it.
        if (!screen.isFinishing()) {

            ConfigNode node;
            ConfigNode[] modules = null;

            node = com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup.homeModule.getConfig();
            if (node != null)
                modules = node.getChildren("moduleList");

            if (HttpUtil.isBlank(result)) {

                // News needs both a non-default layout and a news configuration; when news is
                // configured but absent from the module list, result stays blank and is passed on
                // as it is.
                if (!defaultLayout && ContentLookup.newsModule.getConfig() != null) {

                    if (ContentLookup.newsModule.getConfig() != null) {
                        node = ContentLookup.findModule(modules, NewsModule.moduleName, NewsModule.rootVcName);
                        if (node != null) {
                            result = Tracker.NEWS_LIST;
                            saveHomeScreen(Tracker.NEWS_LIST);
                        }
                    }
                } else {

                    if (HttpUtil.isBlank(result)) {
                        //try maps
                        if (ContentLookup.mapsModule.getConfig() != null) {
                            node = ContentLookup.findModule(modules, MapsModule.moduleName, MapsModule.rootVcName);
                            if (node != null) result = Tracker.MAPS_LIST;
                        }

                        if (HttpUtil.isBlank(result)) {
                            //default to info
                            result = Tracker.INFO;
                        }
                    }
                    saveHomeScreen(result);
                }
            }

            Intent i = new Intent(screen, TabletSideBarActivity.class);
            i.putExtra(IntentExtras.defaultHomeModuleByUser, result);
            screen.startActivity(i);
            screen.finish();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        openNextScreen((String) result);
    }

    @Override
    protected void onPreExecute() {

        String newDesignLayout = null;
        // A missing home configuration leaves newDesignLayout null, which keeps defaultLayout
        // true.
        if (com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup.homeModule.getConfig() != null)
            newDesignLayout = com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup.homeModule.getConfig().getString("designLayout");
        // Example: a value such as GridLayout clears defaultLayout and saves SidebarLayout;
        // SidebarLayout in any letter case, an empty value or a missing one changes nothing.
        if (!HttpUtil.isBlank(newDesignLayout) && !newDesignLayout.equalsIgnoreCase("SidebarLayout")) {
            defaultLayout = false;
            saveDesignLayout(screen.getBaseContext(), "SidebarLayout");
        }
    }
}
