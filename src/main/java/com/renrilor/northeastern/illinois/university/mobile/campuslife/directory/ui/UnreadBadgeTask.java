package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BadgeView;

class UnreadBadgeTask extends TaskBase {
    private BadgeView badge = null;
    private String itemId = null;
    private Context context = null;
    private View view = null;
    private String description = null;

    UnreadBadgeTask(BadgeView badge, String itemId, Context parent, View view,
            String description) {
        this.badge = badge;
        this.itemId = itemId;
        this.context = parent;
        this.view = view;
        this.description = description;
    }

    /**
     * Runs in the background and returns the new badge count for this module.
     */
    protected Integer queryUnreadCount(Void... navProperties) {
        return CampusLifeBadges.countNewBadgeCount(this.itemId, this.context);
    }

    protected void showUnreadCount(Integer result) {
        // A count of zero or less hides the badge and clears its tag.
        if (result.intValue() > 0) {
            // Announces the unread count along with the title to accessibility services.
            this.view.setContentDescription(
                    this.description + " ? " + result + this.context.getString(
                            R.string.talkback_global_unread_notitication_string)
                            + " ? " + this.context
                            .getString(R.string.double_tap_to_open_content_desc));
            // The tag holds the last count shown, so a visible badge is only rewritten when the
            // count changes.
            if (this.badge.isShown()) {
                Integer curr = (Integer) this.badge.getTag();
                if (curr != null) {
                    if (!curr.equals(result)) {
                        this.badge.setText(result + "");
                    }
                } else {
                    this.badge.setText(result + "");
                }
            } else {
                // A hidden badge gets its text before it is shown, so it never appears with stale
                // text.
                this.badge.setText(result + "");
                this.badge.show();
            }
            this.badge.setTag(result);
            return;
        }
        this.badge.hide();
        this.badge.setTag(null);
    }

    @Override
    protected Object doInBackground(Object[] properties) {
        return queryUnreadCount((Void[]) properties);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is unboxed, so it must be a non-null Integer.
        showUnreadCount((Integer) result);
    }
}
