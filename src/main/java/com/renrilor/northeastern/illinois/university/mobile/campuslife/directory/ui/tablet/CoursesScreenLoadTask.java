/*
 * Loads the course sections while the screen shows its progress indicator, then sets up the tablet
 * courses screen from the result. A private screen with no stored login key triggers a sync
 * instead. A non-empty result selects the active term and, when sections are visible, starts
 * building matching and the announcements load; otherwise the no-courses or empty layout is shown.
 * Nothing is updated once the screen is finishing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.net.http.util.HttpUtil;
import com.b.a.a.storage.PreferenceStore;
import com.school.app.module.MapsModule;

import java.util.Map;

class CoursesScreenLoadTask extends LoadSectionsTask
{
    private boolean forceReload;
    private TabletCoursesScreen screen;
    
    public CoursesScreenLoadTask(final TabletCoursesScreen screen, final String s, final boolean b, final boolean forceReload) {
        super(s, b, forceReload);
        this.screen = screen;
        this.forceReload = forceReload;
    }
    
    protected void onCoursesReady(final Map map) {
        if (!this.screen.isFinishing()) {
            this.screen.showProgress(false);
            // The login check comes first, so a private screen without a login key never shows
            // courses, even when the map has entries.
            if (TabletCoursesScreen.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.LOGIN_KEY))) {
                screen.syncIfNeeded();
            }
            else if (map != null && map.size() > 0) {
                final String term = CampusLifeBadges.findActiveTermKey();
                screen.selectTerm(term);
                screen.findViewById(R.id.container).setVisibility(View.VISIBLE);
                // Building matching runs only when a maps module or a map is available.
                // Announcements load for every non-empty result with visible sections, using the
                // same forceReload flag as this load.
                if (screen.hasVisibleSections) {
                    if (ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) || CoursesScreen.isMapAvailable()) {
                        new BuildingMatchTask(screen, false).execute(new Object[0]);
                    }
                    new AnnouncementsLoadTask(screen, TabletCoursesScreen.coursesUrl, forceReload).execute(new Object[0]);
                }
                else {
                    // With courses but no visible sections, the optional header view, progress,
                    // refresh button and container are hidden, and the empty container shows the
                    // no-courses message.
                    screen.findViewById(R.id.header_second_optional_view_id).setVisibility(View.GONE);
                    final TextView textView = ((TextView)screen.findViewById(R.id.infoMsg));
                    textView.setVisibility(View.VISIBLE);
                    // The view is shown and then given the no-courses message.
                    textView.setText(screen.getString(R.string.msg_no_courses));
                    screen.findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
                    screen.findViewById(R.id.courseProgress).setVisibility(View.GONE);
                    screen.findViewById(R.id.header_refresh_view_id).setVisibility(View.GONE);
                    screen.findViewById(R.id.container).setVisibility(View.GONE);
                }
            }
            else {
                // A null or empty result shows the empty container and the info message and
                // removes the term view's compound drawables.
                screen.findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
                ((TextView)screen.findViewById(R.id.infoMsg)).setVisibility(View.VISIBLE);
                screen.termView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.onCoursesReady((Map)o);
    }
    
    @Override
    protected void onPreExecute() {
        this.screen.showProgress(true);
    }
    
    @Override
    protected void onProgressUpdate(final Object... array) {
    }
}
