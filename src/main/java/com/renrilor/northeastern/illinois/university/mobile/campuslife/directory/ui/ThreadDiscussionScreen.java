/*
 * Shows AppState.currentDiscussion through the ThreadDiscussionFragment in its layout. The header
 * title is the discussion date or, failing that, the banner title from the intent. The refresh
 * view starts a ThreadLoadTask for the thread. A tinted new-post button, shown only for unlocked
 * threads when the configuration does not disable replies, opens PostThreadDiscussionDetailScreen.
 * The activity serves as the TaskListener and ImageCallback the fragment demands in onAttach; most
 * callbacks are empty, and onWarning opens PostThreadDiscussionScreen. On resume it consumes
 * AppState's thread-update flags by reloading the fragment, and it raises discussionsNeedRefresh
 * for the discussion list.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.school.model.Discussion;
import com.b.a.tracking.Tracker;

/**
 * Screen showing a discussion thread and its replies.
 *
 */
public class ThreadDiscussionScreen extends FragmentActivity implements
        DialogInterface.OnDismissListener, View.OnClickListener, ImageCallback, TaskListener {

    /**
     * Read from the intent and reused for the fragment reload, the refresh task and the post
     * screen.
     */
    String webUrl;
    private String headerTitle;
    private String courseSectionTerm;
    /**
     * Discussion.
     */
    private Discussion discussion;
    /**
     * Read from the postReplyDiscussionsDisabled setting in onCreate; when true the new-post
     * button stays hidden.
     */
    private  boolean replyDisabled = false;

    /**
     * These callbacks are left empty, so progress, success, image, completion, error and cancel
     * reports have no effect on this screen.
     */
    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onSuccess(Object values, int code) {
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
    }

    @Override
    public void onCompleted(boolean success) {
    }

    @Override
    public void onError(Object message, int code) {
    }

    @Override
    public void onCancelled() {
    }


    @Override
    public void onWarning(Object message, int code) {
        // Only a non-null message opens PostThreadDiscussionScreen; the message itself is not
        // passed on.
        if (message != null)
            try {
                Intent intent = new Intent(this, PostThreadDiscussionScreen.class);
                intent.putExtra(IntentExtras.bannerButtonLabel, this.getString(R.string.back));
                intent.putExtra(IntentExtras.bannerTitle, this.headerTitle);
                intent.putExtra(IntentExtras.courseSectionTerm, courseSectionTerm);
                intent.putExtra(IntentExtras.webUrl, webUrl);
                // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task,
                // removing the activities above it and handing it the intent, instead of stacking
                // a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                this.startActivity(intent);
                Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
            } catch (Exception e) {
                // Failures while starting or tracking are printed and swallowed, so this callback
                // does not throw.
                e.printStackTrace();
            }

    }

    @Override
    public void syncIfNeeded() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the navigation action and the left header button close the screen.
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                this.finish();
                break;
            case R.id.header_refresh_view_id:
                // A refresh is skipped while a progress indicator is showing, so repeated taps
                // during a load do not start overlapping ThreadLoadTasks.
                if (!this.isProgressShowing()) {
                    new ThreadLoadTask(
                            this, this,
                            webUrl,
                            this.courseSectionTerm,
                            discussion.getThreadId(), true, true).execute();
                }
                break;

            case R.id.header_optional_view_id:
                Intent intent = new Intent(this, PostThreadDiscussionDetailScreen.class);
                // Only the thread id is passed, under the webPostData key.
                intent.putExtra(IntentExtras.webPostData, discussion.getThreadId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
                Tracker.getInstance().track("New Post Thread Discussion");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.fragment_thread_discussion);

        // set the discussion
        this.discussion = AppState.currentDiscussion;
        // Without a current discussion the screen closes at once and the header setup below is
        // skipped.
        if (this.discussion == null)
            finish();
        else {
            headerTitle =discussion.getDate();
            String optionalHeaderTitle = this.getIntent().getStringExtra(IntentExtras.bannerTitle);
            webUrl = this.getIntent().getStringExtra(IntentExtras.webUrl);
            courseSectionTerm = this.getIntent().getStringExtra(IntentExtras.courseSectionTerm);
            // setup the header
            int foundColor = ThemeColors.getSecondaryActionBarOverflowColor(this);
            // A multiply of foundColor with an add of zero tints the icon: each channel is scaled
            // by foundColor's channel over 255, so a white pixel becomes exactly foundColor, while
            // alpha is untouched.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(foundColor, 0);
            ImageView rightExtraButton = (ImageView) this.findViewById(R.id.header_optional_view_id);
            Drawable notePad = getResources().getDrawable(R.drawable.ic_action_new);
            notePad.setColorFilter(lightingColorFilter);
            rightExtraButton.setImageDrawable(notePad);
            // Hidden by default; only the check below makes it visible and clickable.
            rightExtraButton.setVisibility(View.GONE);
            replyDisabled  = parseBooleanOrDefault(ContentLookup.coursesModule.getConfig().getSetting("postReplyDiscussionsDisabled"), false);

            if (!AppState.currentDiscussion.isLocked() && !replyDisabled) {
                rightExtraButton.setVisibility(View.VISIBLE);
                rightExtraButton.setOnClickListener(this);
            }

            // fall back to the banner title from the intent when the discussion has none
            if (this.headerTitle == null) {
                this.headerTitle = optionalHeaderTitle == null ? "" : optionalHeaderTitle;
            }
            setHeaderWithActions(headerTitle, "", this);
            this.setHeaderButtons(false,  true, false);
            // Gives screen readers a label for the icon-only button.
            if (accessibilityEnabled) {
                rightExtraButton.setContentDescription(getString(R.string.talkback_new_thread_button_string));
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // In the sidebar layout the screen stays open when a dialog is dismissed; otherwise
        // dismissal closes it.
        if (!this.isSidebarLayout())
            this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending update or the threadUpdated flag triggers one reload of the fragment. Both are
        // then cleared so the next resume does not reload again. discussionsNeedRefresh is set so
        // ThreadedDiscussionsFragment reloads its list when it resumes.
        if (AppState.pendingThreadUpdate != null || AppState.threadUpdated) {
            ThreadDiscussionFragment items = (ThreadDiscussionFragment) this.getSupportFragmentManager().findFragmentById(R.id.list);

            // If no fragment sits at R.id.list, only the flags change.
            if (items != null)
                items.loadDiscussions(webUrl, courseSectionTerm, true, true);

            AppState.pendingThreadUpdate = null;
            AppState.threadUpdated = false;
            AppState.discussionsNeedRefresh = true;
        }
    }

}
