/*
 * Completes the splash screen's menu-building task by choosing the home module to open. When the
 * task returns no choice, a news configuration means only news is tried; without one, maps is
 * tried and info is the fallback, and the pick is saved. SideBarActivity is then started with the
 * chosen module and the splash screen is closed, but only when a module was chosen and the screen
 * is not already finishing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MenuBuilderTask;
import com.school.model.ConfigNode;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

class SplashLoadTask extends MenuBuilderTask {
    private SplashScreen screen;

    public SplashLoadTask(SplashScreen screen) {
        super(screen);
        this.screen = screen;
    }

    protected void handleResult(String result) {

        // Runs the parent's completion step first; the onPostExecute override below routes here,
        // so without this call the parent's work would be skipped.
        super.onPostExecute(result);

        if (HttpUtil.isBlank(result)) {

            ConfigNode node;
            ConfigNode[] modules = null;

            // modules stays null when the home module has no configuration, and that null is
            // passed on to findModule.
            node = com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup.homeModule.getConfig();
            if (node != null)
                modules = node.getChildren("moduleList");

            // A news configuration alone picks this branch; if news is missing from the module
            // list, result stays blank, nothing is saved and no activity is started below.
            if (ContentLookup.newsModule.getConfig() != null) {

                if (ContentLookup.newsModule.getConfig() != null) {
                    node = ContentLookup.findModule(modules, NewsModule.moduleName, NewsModule.rootVcName);
                    if (node != null) {
                        //news module is configured, use it as the home screen
                        result = Tracker.NEWS_LIST;
                        saveHomeScreen(Tracker.NEWS_LIST);
                    }
                }
            } else {

                if (HttpUtil.isBlank(result)) {
                    //news not defined, try maps
                    if (ContentLookup.mapsModule.getConfig() != null) {
                        node = ContentLookup.findModule(modules, MapsModule.moduleName, MapsModule.rootVcName);
                        if (node != null) result = Tracker.MAPS_LIST;
                    }

                    // Info is the fallback when maps has no configuration or is not in the module
                    // list, so this branch always saves some choice.
                    if (HttpUtil.isBlank(result)) {
                        //default to info
                        result = Tracker.INFO;
                    }
                }
                saveHomeScreen(result);
            }
        }

        // Finishing the splash after starting the sidebar removes it from the back stack, so Back
        // does not return to it.
        if ((!screen.isFinishing()) && (!HttpUtil.isBlank(result))) {
            Intent i = new Intent(screen, SideBarActivity.class);
            i.putExtra(IntentExtras.defaultHomeModuleByUser, result);
            screen.startActivity(i);
            screen.finish();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast expects the task to produce a String or null.
        handleResult((String) result);
    }


}
