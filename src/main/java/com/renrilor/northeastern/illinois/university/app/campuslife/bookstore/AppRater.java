/*
 * Keeps a launch counter, a prompt interval and a show-rate flag as strings in PreferenceStore,
 * and runs a chain of rating dialogs. shouldShowReview decides whether to prompt. showLoveDialog
 * opens the first question, and its LoveDialogListener leads to either the rate dialog or the
 * feedback dialog. The listeners of those two dialogs call back into saveShowRate,
 * resetLaunchCount, saveLaunchDuration, openAppStore or sendFeedbackEmail, and store the tracked
 * event name in lastAction.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

public class AppRater {
	/**
	 * Set before the dialog is built, so it reads true even when the activity is finishing and
	 * show() is skipped; only LoveDialogListener clears it.
	 */
	public static boolean rateDialogShowing = false;
	/**
	 * Refers only to the first dialog; the rate and feedback methods set it to null and keep their
	 * own dialog local.
	 */
	public static Dialog currentDialog = null;
	static String lastAction = "";

	/**
	 * Reads the stored count, adds one and writes it back as a decimal string, so a stored "4"
	 * becomes "5".
	 */
	public static void incrementLaunchCount() {
		int count = getLaunchCount() + 1;
		PreferenceStore.getInstance().put("launch_count", count + "");
	}

	/**
	 * Restarting at zero makes shouldShowReview wait a full interval again; RateDialogListener
	 * calls this for its remind-later choice.
	 */
	public static void resetLaunchCount() {
		PreferenceStore.getInstance().put("launch_count", "0");
	}

	public static int getLaunchCount() {
		return DateFormatter.parseInt(PreferenceStore.getInstance().get("launch_count"));
	}

	public static void saveShowRate(boolean show) {
		PreferenceStore.getInstance().put("show_rate", show + "");
	}

	/**
	 * launch_dur must be nonzero once the count is positive, or the modulo throws
	 * ArithmeticException. With an interval of 5, counts 5, 10 and 15 prompt, while 0 and 7 do
	 * not, and only while shouldShowRate returns true.
	 */
	public static boolean shouldShowReview(Activity activity) {
		String settings = activity.getString(R.string.ENABLE_REVIEW_APP);

		// A setting of NONE, in any letter case, turns prompting off before any stored value is
		// read.
		if ((!HttpUtil.isBlank(settings)) && (settings.equalsIgnoreCase("NONE"))) {
			return false;
		}

		return (shouldShowRate()) && (getLaunchCount() > 0) && (getLaunchCount() % getLaunchDuration() == 0);
	}

	public static boolean shouldShowRate() {
		return DateFormatter.parseBoolean(PreferenceStore.getInstance().get("show_rate"));
	}

	public static void saveLaunchDuration(int count) {
		PreferenceStore.getInstance().put("launch_dur", count + "");
	}

	public static int getLaunchDuration() {
		return DateFormatter.parseInt(PreferenceStore.getInstance().get("launch_dur"));
	}

	public static void showLoveDialog(Activity activity) {
		rateDialogShowing = true;
		// The message is ask_for_love_the_app, trimmed, with every "{0}" replaced by the app name;
		// the title is empty and LoveDialogListener handles both buttons.
		currentDialog = DialogFactory.createDialog(activity, "", activity.getString(R.string.yes), activity.getString(R.string.no), new LoveDialogListener(activity), activity.getString(R.string.ask_for_love_the_app).trim().replace("{0}", activity.getString(R.string.app_name)));

		currentDialog.setCancelable(false);

		if (!activity.isFinishing()) {
			currentDialog.show();
			// Runs after show(), once the dialog's views exist; clearing the minimum height of the
			// custom content's parent lets that area shrink to its content.
			View parent = (View) currentDialog.getWindow().findViewById(android.R.id.custom).getParent();
			parent.setMinimumHeight(0);
		}
	}

	static void showRateYesDialog(Activity activity) {
		currentDialog = null;
		// Same message pattern using ask_for_rate_yes, with three button labels;
		// RateDialogListener handles the positive, negative and neutral presses.
		Dialog dialog = DialogFactory.createDialog(activity, activity.getString(R.string.ask_for_rate_yes).trim().replace("{0}", activity.getString(R.string.app_name)), activity.getString(R.string.rate_now), activity.getString(R.string.no_thnks), activity.getString(R.string.remind_later), new RateDialogListener(activity), activity.getString(R.string.rateapp_track) + " " + activity.getString(R.string.app_name));

		dialog.setCancelable(false);

		if (!activity.isFinishing()) {
			dialog.show();

			View parent = (View) dialog.getWindow().findViewById(android.R.id.custom).getParent();
			parent.setMinimumHeight(0);

			// let the neutral, positive and negative button labels wrap
			Button button = ((AlertDialog) dialog).getButton(-3);
			// getButton returns the buttons only after show(), and the cast needs DialogFactory to
			// have returned an AlertDialog. The codes -3, -1 and -2 are BUTTON_NEUTRAL,
			// BUTTON_POSITIVE and BUTTON_NEGATIVE, and setEms(6) sets each width to six ems.
			button.setSingleLine(false);
			button.setEms(6);

			button = ((AlertDialog) dialog).getButton(-1);
			button.setSingleLine(false);
			button.setEms(6);

			button = ((AlertDialog) dialog).getButton(-2);
			button.setSingleLine(false);
			button.setEms(6);
		}
	}

	static void showRateNoDialog(Activity activity) {
		currentDialog = null;
		// Two-button variant shown after a no answer; FeedbackDialogListener handles it, and there
		// is no neutral button.
		Dialog dialog = DialogFactory.createDialog(activity, activity.getString(R.string.ask_for_rate_no).trim().replace("{0}", activity.getString(R.string.app_name)), activity.getString(R.string.give_feedback), activity.getString(R.string.no_thnks), new FeedbackDialogListener(activity), activity.getString(R.string.rate_app_send_mail_title));

		dialog.setCancelable(false);

		if (!activity.isFinishing()) {
			dialog.show();
			View parent = (View) dialog.getWindow().findViewById(android.R.id.custom).getParent();
			parent.setMinimumHeight(0);
		}
	}

	static void sendFeedbackEmail(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@company.example"));

		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback");

		// The leading blank lines leave room to type above a separator. Below it are the app name,
		// the version from DateFormatter.getVersionName and the Android release.
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n_________________\n" + "App Name : " + activity.getString(R.string.app_name) + "\n" + "App Version : " + DateFormatter.getVersionName(activity) + "\n" + "OS: Android " + Build.VERSION.RELEASE);

		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
	}

	static void openAppStore(Activity activity) {
		Uri uri = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
		}
	}
}
