/*
 * Computes the unread count for one dashboard tile in the background and then shows it on the
 * tile's badge. doInBackground picks a CampusLifeBadges counter from the tile's module name.
 * onPostExecute then hides the tile's progress spinner, shows or hides the badge, stores the count
 * in the badge's tags, and updates the tile's spoken description when accessibility is on.
 * showCount casts the context to TabletDashboardScreen, so the context passed in must be that
 * screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

class BadgeCountTask extends TaskBase {
    private Context context = null;
    private View tileView = null;
    private TextView badge = null;
    private String tileName = null;
    /**
     * Spoken tile title, set only by the five-argument constructor and null when the four-argument
     * one is used.
     */
    private String contentLabel;


    BadgeCountTask(View view, TextView badgeView, String name, Context context) {
        this.badge = badgeView;
        this.tileName = name;
        this.context = context;
        this.tileView = view;

    }

    BadgeCountTask(View view, TextView badgeView, String name, FragmentActivity context, String label) {
        this.badge = badgeView;
        this.tileName = name;
        this.context = context;
        this.tileView = view;
        this.contentLabel = label;

    }

    /**
     * The assignments name is compared case-sensitively, while the other names ignore case, and
     * any unknown name yields 0. Discussions use the threaded counter when AppState.discussionsV2
     * is set.
     */
    protected Integer computeCount(Void... params) {
        int i = 0;
        if (this.tileName.equals("Dashboard Assignments"))
            i = CampusLifeBadges.countAllNewAssignments(this.context);
        else if (this.tileName.equalsIgnoreCase("Dashboard Grades"))
            i = CampusLifeBadges.countAllNewGrades(this.context);
        else if (this.tileName.equalsIgnoreCase("Dashboard Discussions"))
            if (AppState.discussionsV2)
                i = CampusLifeBadges.countAllNewDiscussionsThreaded(this.context);
            else
                i = CampusLifeBadges.countAllNewDiscussions(this.context);
        else if (this.tileName.equalsIgnoreCase("Dashboard Announcements"))
            i = CampusLifeBadges.countAllNewAnnouncements(this.context);
        return i;
    }

    protected void showCount(Integer count) {

        tileView.findViewById(R.id.gridview_progress).setVisibility(View.GONE);
        if (count.intValue() > 0) {
            if (this.badge.isShown()) {
                // The plain tag holds the last count shown. The text is rewritten only when the
                // new count differs or no count was stored, e.g. tag 3 and new count 3 leaves the
                // text as is.
                Integer previousCount = (Integer) this.badge.getTag();
                if (previousCount != null) {
                    if (!previousCount.equals(count))
                        this.badge.setText("" + count);
                } else
                    this.badge.setText("" + count);
            } else {
                this.badge.setText("" + count);
                this.badge.setVisibility(View.VISIBLE);
            }
            // DashboardGridAdapter restyles the badge only while the show_label tag is null, so
            // setting it here stops restyling on later binds.
            this.badge.setTag(count);
            this.badge.setTag(R.string.show_label, count);
            // A positive announcements count calls loadNotifications whenever the screen's
            // notificationsLoaded flag is still false.
            if ((this.tileName.equalsIgnoreCase("Dashboard Announcements")) && (!((TabletDashboardScreen) this.context).notificationsLoaded)) {
                ((TabletDashboardScreen) this.context).loadNotifications();
            }
            if (((TabletDashboardScreen) this.context).accessibilityEnabled) {
                this.tileView.setContentDescription(contentLabel + " ? " + count + " ? " + this.context.getString(R.string.talkback_global_unread_notitication_string) + " ? " + this.context.getString(R.string.talkback_global_open_string));
            }
        } else {
            // A zero or negative count hides the badge and clears both tags, so the next bind in
            // the grid adapter styles it again.
            this.badge.setVisibility(View.GONE);
            this.badge.setTag(null);
            this.badge.setTag(R.string.show_label, null);
            if (((TabletDashboardScreen) this.context).accessibilityEnabled) {
                this.tileView.setContentDescription(contentLabel + " ? " + this.context.getString(R.string.talkback_global_open_string));
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return computeCount((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showCount((Integer) result);
    }
}
