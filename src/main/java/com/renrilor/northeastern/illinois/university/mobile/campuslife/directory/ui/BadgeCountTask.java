/*
 * Counts new items for one dashboard cell and shows the number as a badge. doInBackground picks a
 * CampusLifeBadges counter by the cell's key. onPostExecute hides the cell's progress view, shows
 * or hides the badge, records the count in the badge's tags and, with accessibility on, rewrites
 * the cell's content description. The activity must be a DashboardScreen, because showCount casts
 * it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

class BadgeCountTask extends TaskBase {
	private TextView countView = null;
	private String countType = null;
	private FragmentActivity activity = null;
	private View itemView = null;
	private String label;

	BadgeCountTask(View view, TextView countView, String countType, FragmentActivity activity,
			String label) {
		this.countView = countView;
		this.countType = countType;
		this.activity = activity;
		this.itemView = view;
		this.label = label;
	}

	/**
	 * Leaves label null; showCount then leaves the label out of content descriptions when
	 * accessibility is on.
	 */
	BadgeCountTask(View view, TextView countView, String countType, FragmentActivity activity) {
		this.countView = countView;
		this.countType = countType;
		this.activity = activity;
		this.itemView = view;
	}

	/**
	 * Assignments match only the exact key "Dashboard Assignments", while grades, discussions and
	 * announcements match in any case. Any other key yields 0, which hides the badge.
	 */
	protected Integer fetchCount(Void... params) {
		int count = 0;
		if (this.countType
				.equals("Dashboard Assignments")) {
			count = CampusLifeBadges.countAllNewAssignments(this.activity);
		}
		else if (this.countType
				.equalsIgnoreCase("Dashboard Grades")) {
			count = CampusLifeBadges.countAllNewGrades(this.activity);
		}
		else if (this.countType
				.equalsIgnoreCase("Dashboard Discussions")) {

			// AppState.discussionsV2 switches to the threaded discussion counter.
			if (AppState.discussionsV2) {
				count = CampusLifeBadges
						.countAllNewDiscussionsThreaded(activity);
			}
			else {
				count = CampusLifeBadges.countAllNewDiscussions(activity);
			}

		}
		else if (this.countType
				.equalsIgnoreCase("Dashboard Announcements")) {
			count = CampusLifeBadges.countAllNewAnnouncements(this.activity);
		}
		return Integer.valueOf(count);
	}

	protected void showCount(Integer result) {
		if (!activity.isFinishing()) {
			itemView.findViewById(R.id.gridview_progress).setVisibility(
					View.GONE);
			if (result.intValue() > 0) {
				// A badge already on screen is rewritten only when its tag, the last count shown,
				// differs. A hidden badge is filled in and made visible.
				if (countView.isShown()) {
					Integer tag = (Integer) countView.getTag();

					if (tag != null) {
						if (!tag.equals(result)) {
							countView.setText("" + result);
						}
					}
					else
						countView.setText("" + result);
				}
				else {
					countView.setText("" + result);
					countView.setVisibility(View.VISIBLE);
				}
				// Both tags hold the count. A non-null show_label tag tells
				// DashboardGridAdapter.getView not to style the badge again.
				countView.setTag(result);
				countView.setTag(R.string.show_label, result);
				
				// Announcements with unread items refresh the screen's notifications only when
				// DateFormatter reports no push sources.
				if(countType.equalsIgnoreCase(
						"Dashboard Announcements") && 
						!DateFormatter.hasPushSources()) {
					((DashboardScreen)activity).refreshNotifications();
				}
				
				if (((DashboardScreen)activity).accessibilityEnabled == true) {
					itemView.setContentDescription((label != null ? label + " ? " : "") + result + " ? "
							+ this.activity.getString(R.string.talkback_global_unread_notitication_string)
									+ " ? " + this.activity.getString(R.string.talkback_global_open_string));
				}
			}
			else {
				// A count of 0 or less hides the badge and clears both tags, so the next getView
				// styles it again.
				countView.setVisibility(View.GONE);
				countView.setTag(null);
				countView.setTag(R.string.show_label, null);

				if (((DashboardScreen)activity).accessibilityEnabled == true) {
					itemView.setContentDescription((label != null ? label + " ? " : "")
							+ this.activity.getString(R.string.talkback_global_open_string));
				}
			}
		}

	}
	
	 /**
	  * The array passed to execute must be a Void[], as the adapter's new Void[0] is, or this cast
	  * fails.
	  */
	 @Override 
	 protected Object doInBackground(Object[] params) { 
		 return fetchCount((Void[])params); 
	} 
	 
	 @Override 
	 protected void onPostExecute(Object result) { 
		 showCount((Integer)result); 
	}
}
