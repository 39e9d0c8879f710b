/*
 * Shows a login form. onCreate sets up the header, optional info text from the login module
 * config, and click handling for the buttons and the tablet modal frame. The yes button checks
 * that both fields are filled and starts a LoginTask; the no button and the header buttons hide
 * the keyboard and finish. When a tablet opens the screen as a modal, onCreate raises DeviceUtils'
 * active count and onDestroy lowers it under the same test, so the two must stay paired. onResume
 * fills the user field with the stored username.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.m.campuslife.bookstore.TellToFriend;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Class for handling the Login View and its related activities and events
 */
public class LoginScreen extends AbstractScreen implements View.OnClickListener {

	Dialog loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = Tracker.LOGIN;
		setContentView(R.layout.screen_login);

		Intent intent = getIntent();
		String backButtonText = intent.getStringExtra(IntentExtras.bannerButtonLabel);

		// The header button shows the "home" label when the intent carries no banner label.
		if (backButtonText == null)
			backButtonText = getString(R.string.home);

		// A tablet modal gets a "close" label instead and raises the active count. The matching
		// condition in onDestroy must stay identical, or the count drifts.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(this.getIntent())) {

			DeviceUtils deviceUtils = DeviceUtils.getInstance();
			deviceUtils.increaseActiveCount();

			this.setupHeader(getString(R.string.login), getString(R.string.close), this);

		} else {
			this.setupHeader(getString(R.string.login), backButtonText, this);
		}

		showLoginInfo();

		((Button) findViewById(R.id.login_yes_button_id)).setOnClickListener(this);
		((Button) findViewById(R.id.login_no_button_id)).setOnClickListener(this);

		View outsideModal = findViewById(R.id.tablet_modal_frame);
		View insideModal = findViewById(R.id.tablet_modal_content);

		// Clicks on the modal frame views reach onClick, match no case and fall to default, so
		// they are consumed without effect.
		if (outsideModal != null && insideModal != null) {
			outsideModal.setOnClickListener(this);
			insideModal.setOnClickListener(this);
		}

		// A share dialog that was open is dismissed and shown again with this activity as its
		// context. The flag stays set if promptDialog is null.
		if (TellToFriend.dialogOpen) {
			if (TellToFriend.promptDialog != null) {
				TellToFriend.promptDialog.dismiss();
				TellToFriend.showShareDialog(this);
				TellToFriend.dialogOpen = false;
			}
		}

		// A rating dialog that was open is reopened with this activity the same way as the share
		// dialog.
		if (AppRater.rateDialogShowing) {
			if (AppRater.currentDialog != null) {
				AppRater.currentDialog.dismiss();
				AppRater.showLoveDialog(this);
				AppRater.rateDialogShowing = false;
			}
		}

	}

	private void hideKeyboard(View view) {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showLoginInfo() {
		// The info block is shown only when the config gives non-blank text.
		String loginInfo = ContentLookup.loginModule.getConfig().getString("info");
		if (!HttpUtil.isBlank(loginInfo)) {
			findViewById(R.id.login_info_parent_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.login_info_text_id)).setText(loginInfo);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// These cases fall through, so all three share the hide-keyboard-and-finish branch.
		case R.id.header_button_left_id:

		case R.id.action_header_navigation_id:

		case R.id.login_no_button_id:
			// Any view in the window supplies the token; the password field is used here.
			hideKeyboard(findViewById(R.id.login_text_password_id));

			this.finish();
			break;

		case R.id.login_yes_button_id:

			final CharSequence user = ((TextView) findViewById(R.id.login_text_user_id)).getText();
			String userText = null;

			if (user != null) {
				userText = user.toString();
			}

			final CharSequence password = ((TextView) findViewById(R.id.login_text_password_id)).getText();

			String passwWordText = null;

			if (password != null) {
				passwWordText = password.toString();
			}

			// If either field is blank, the user sees a toast and the password field is cleared,
			// while the username is kept.
			if (HttpUtil.isBlank(userText) || HttpUtil.isBlank(passwWordText)) {

				Toast.makeText(this, getString(R.string.login_required_fieds_msg), Toast.LENGTH_SHORT).show();
				((TextView) findViewById(R.id.login_text_password_id)).setText(null);
			} else {
				new LoginTask(this, userText, passwWordText).execute();
			}

			break;

		default:
		}
	}

	@Override
	protected void onResume() {

		// The stored username is filled in before super.onResume, so the field shows it on every
		// return to the screen.
		String username = LoginTask.decryptCredential(IntentExtras.authName);
		if (!HttpUtil.isBlank(username)) {
			((TextView) findViewById(R.id.login_text_user_id)).setText(username);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the increase in onCreate for the same tablet modal case.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(this.getIntent())) {
			DeviceUtils deviceUtils = DeviceUtils.getInstance();
			deviceUtils.decreaseActiveCount();
		}
	}
}
