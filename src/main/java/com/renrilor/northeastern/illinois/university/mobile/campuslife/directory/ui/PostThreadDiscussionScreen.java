/*
 * Activity that shows a discussion thread with a reply box and posts replies through
 * PostThreadDiscussionTask. onCreate takes the thread from AppState.currentDiscussion and finishes
 * at once if there is none. The reply box is enabled only when the thread is not locked and the
 * courses module configuration does not disable replies. The send button and the keyboard send
 * action share one path: the field is cleared and the trimmed text goes to search, which stores
 * the reply in AppState.pendingPost and starts the task.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.school.model.DataObject;
import com.school.model.Discussion;
import com.net.http.util.HttpUtil;

import java.util.Hashtable;

public class PostThreadDiscussionScreen  extends FragmentActivity implements DialogInterface.OnDismissListener ,View.OnClickListener, TextView.OnEditorActionListener, ImageCallback, TaskListener {

	private EditText replyText;
	
	/**
	 * Set in onCreate to the same object as AppState.currentDiscussion.
	 */
	private Discussion thread;
    String threadId;
	private String replyToId;
    private  String  baseUrl;
	@Override
	public void onProgressChanged(int max) {

	}

	@Override
	public void onSuccess(Object data, int postCode) {

	}

	@Override
	public void loadImage(String URL, ImageView iv) {

	}

	@Override
	public void onCompleted(boolean postToUI) {

	}

	@Override
	public void onError(Object error, int postCode) {

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onWarning(Object warning, int postCode) {

	}

	@Override
	public void syncIfNeeded() {

	}
    /**
     * Read from the courses module setting postReplyDiscussionsDisabled, parsed with false as the
     * default.
     */
    private boolean replyDisabled=false;

    /**
     * Does nothing unless both the current course and the current discussion are set; the reply
     * fields go into AppState.pendingPost for the task to send.
     */
    private void search(String text) {
        try {
            if (AppState.currentCourse != null && AppState.currentDiscussion != null) {
                AppState.pendingPost = new DataObject(new Hashtable());

                // The title comes from the thread date, the threadId from the current discussion
                // and the messageId from the thread object.
                AppState.pendingPost.setString("title", thread.getDate());
                AppState.pendingPost.setString("body", text);
                AppState.pendingPost.setString("threadId", AppState.currentDiscussion.getId());
                AppState.pendingPost.setString("messageId", thread.getMessageId());

                // Each path part is URL-encoded; course CS200 with term T1 gives
                // baseUrl/CS200/discussions2?termcode=T1.
                String url = baseUrl + "/" + HttpUtil.urlEncode(AppState.currentCourse.getCourseId()) + "/discussions2?termcode=" + HttpUtil.urlEncode(AppState.currentCourse.getTermCode());

                // This activity is passed for both of the task's first two arguments.
                PostThreadDiscussionTask task = new PostThreadDiscussionTask(this, this, url, AppState.currentCourse.getSectionId(), true);
                task.execute();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.reply_to_discussion: {
                // Clicks are ignored while a progress indicator is showing, so a reply cannot be
                // sent twice during a request.
                if (!isProgressShowing()) {
                    String text = (((EditText) findViewById(R.id.reply_discussion_text_id)).getText().toString());
                    if (!HttpUtil.isBlank(text)) {
                        ((EditText) findViewById(R.id.reply_discussion_text_id)).setText("");
                        search(text.trim());
                    }
                }
            }
            break;
            // Both the navigation header and the left header button close the screen.
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id: {
                finish();
            }
            break;
	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_post_thread_discussion);

        thread = AppState.currentDiscussion;
		// finish does not return early, so the else branch is what skips the setup.
		if (thread == null)
			finish();
		else {

            String playingLabel = getIntent().getStringExtra(IntentExtras.bannerTitle);
            threadId= getIntent().getStringExtra(IntentExtras.webUrl);
            replyToId= getIntent().getStringExtra(IntentExtras.courseSectionTerm);
            // baseUrl comes from the courses module "url" entry and is the prefix for the reply
            // URL in search.
            baseUrl = ContentLookup.coursesModule.get().getString("url");

            replyDisabled=parseBooleanOrDefault(ContentLookup.coursesModule.get().getString("postReplyDiscussionsDisabled"), false);
            String topicName = "";
            if (playingLabel != null)
                topicName = playingLabel;
            String posterName = "";

            int focusColor = ThemeColors.getTextButtonFocusColor(this);
            // A multiply of 0 clears every colour channel, and adding focusColor then paints the
            // whole icon in that colour while keeping its alpha.
            LightingColorFilter lcf =
                    new LightingColorFilter(0, focusColor);
            ImageView sendMessage = (ImageView) findViewById(R.id.reply_to_discussion);
            Drawable dr= getResources().getDrawable(R.drawable.ic_send_action);
            dr.setColorFilter(lcf);
            sendMessage.setImageDrawable(dr);

            replyText = (EditText)findViewById(R.id.reply_discussion_text_id);
            // The field starts disabled and is enabled only when the checks below pass.
            replyText.setEnabled(false);
            LinearLayout postLayout = (LinearLayout) findViewById(R.id.post_reply_container_id);
            // The reply container is made visible only when it exists, the thread is unlocked and
            // replies are not disabled; otherwise it keeps its layout visibility.
            if (postLayout != null && !thread.isLocked() && !replyDisabled) {
                postLayout.setVisibility(View.VISIBLE);
                sendMessage.setOnClickListener(this);
                replyText.setEnabled(true);
                replyText.setOnEditorActionListener(this);
            }

            setHeaderWithActions(topicName, posterName, this);
            setHeaderButtons(false, false, false);

        }
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// The screen closes on dialog dismissal except in the sidebar layout.
		if (!isSidebarLayout()) {
			finish();
		}
	}



	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Action id 110 or the IME send action triggers a send; true is returned even when nothing
		// is sent, so the keyboard's default handling is skipped.
		if (actionId == 110 || actionId == EditorInfo.IME_ACTION_SEND) {
			handled = true;
			if (!isProgressShowing()) {
                String text = (((EditText) findViewById(R.id.reply_discussion_text_id)).getText().toString());
                if (!HttpUtil.isBlank(text)) {
                    ((EditText) findViewById(R.id.reply_discussion_text_id)).setText("");
                    search(text.trim());
                }
            }
		}
		return handled;
	}

}
