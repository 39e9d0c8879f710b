/*
 * Composes a discussion post and sends it. The header send icon or the keyboard's send action
 * reads the title and body fields, requires both to be non-blank, trims them and calls submitPost.
 * submitPost stores them in AppState.pendingPost and starts PostThreadDiscussionDetailTask against
 * a discussions2 URL for the current course. On tablets opened as a modal, onCreate and onDestroy
 * raise and lower DeviceUtils' active count as a pair.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.school.model.DataObject;

import java.util.Hashtable;

public class PostThreadDiscussionDetailScreen extends AbstractScreen implements View.OnClickListener,
    TextView.OnEditorActionListener {
    private TextView titleField;
    private TextView bodyField;
    private String threadId;
    private String baseUrl;
    
    /**
     * Does nothing without a current course. threadId is added to the post only when non-blank.
     * With base URL B, course id C1 and term code T1, the request URL is
     * B/C1/discussions2?termcode=T1, with both ids URL-encoded. Exceptions are only printed, so
     * the user gets no feedback.
     */
    private void submitPost(String title, String body) {
        try {
            if (AppState.currentCourse != null) {
                AppState.pendingPost = new DataObject(new Hashtable());
                AppState.pendingPost.setString("title", title);
                AppState.pendingPost.setString("body", body);
                if (!HttpUtil.isBlank(threadId)) {
                    AppState.pendingPost.setString("threadId", threadId);
                }
                
                String url = baseUrl + "/" + 
                    HttpUtil.urlEncode(AppState.currentCourse.getCourseId()) + "/discussions2?" +
                    "termcode=" + HttpUtil.urlEncode(AppState.currentCourse.getTermCode());
                PostThreadDiscussionDetailTask task = new PostThreadDiscussionDetailTask(this, 
                    this, url, AppState.currentCourse.getSessionKey(), true);
                task.execute();
            }
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the dim frame outside the modal closes it; the content view also has this
        // listener but matches no case, so taps inside it do nothing.
        case R.id.tablet_modal_frame:
            finish();
            break;
        case R.id.action_header_navigation_id:
        case R.id.header_button_left_id:
            finish();
            break;
        case R.id.header_optional_view_id:
            // While the task is loading, taps on send are ignored, preventing a double submit.
            if (!isLoading()) {
                String title = titleField.getText().toString();
                String body = bodyField.getText().toString();

                // The blank check runs before trimming; the keyboard is hidden only when
                // validation fails.
                if (!HttpUtil.isBlank(title) && !HttpUtil.isBlank(body)) {
                    title = title.trim();
                    body = body.trim();
                    submitPost(title, body);
                }
                else {
                    hideKeyboard();
                    Toast.makeText(this, getString(R.string.required_field_msg), 
                        Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_new_thread_discussion);
        
        String bannerTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
        if (HttpUtil.isBlank(bannerTitle)) {
            bannerTitle = getString(R.string.new_post_threaded_discussion);
        }
            
        // Both branches set up the same header; only the modal tablet case increments the active
        // count, which onDestroy decrements under the same condition.
        if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
            DeviceUtils.getInstance().increaseActiveCount();
            setupHeader(bannerTitle, "", PostThreadDiscussionDetailScreen.this);
        }
        else {
            setupHeader(bannerTitle, "", PostThreadDiscussionDetailScreen.this);
        }
        
        // The thread id arrives in the webPostData extra.
        threadId = getIntent().getStringExtra(IntentExtras.webPostData);
        // The base URL is read once here and reused by every submitPost call.
        baseUrl = ContentLookup.coursesModule.getConfig().getString("url");
        
        titleField = (TextView) findViewById(R.id.new_discussion_title_id);
        bodyField = (TextView) findViewById(R.id.new_discussion_body_id);
        bodyField.setOnEditorActionListener(this);
        
        int colorId = ThemeColors.getSecondaryActionBarOverflowColor(this);
        // Multiplies the send icon's colors by the theme's overflow color with nothing added,
        // tinting it to match the header.
        LightingColorFilter filter = new LightingColorFilter(colorId, 0);
        ImageView view = (ImageView)findViewById(R.id.header_optional_view_id);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_send_action);
        drawable.setColorFilter(filter);
        view.setImageDrawable(drawable);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        
        View modalFrame = (View)findViewById(R.id.tablet_modal_frame);
        View modalContent = (View)findViewById(R.id.tablet_modal_content);
        
        if (modalFrame != null && modalContent != null) {
            modalFrame.setOnClickListener(this);
            modalContent.setOnClickListener(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
            DeviceUtils.getInstance().decreaseActiveCount();
        }
    }
    
    @Override
    public boolean onEditorAction(TextView field, int id, KeyEvent event) {
        // Either accepted action id consumes the event and returns true, even when validation
        // fails; the keyboard is hidden before validation. Other ids return false so default
        // handling runs.
        if (id == 110 || id == EditorInfo.IME_ACTION_SEND) {
            String title = titleField.getText().toString();
            String body = bodyField.getText().toString();
            
            hideKeyboard();
            if (!HttpUtil.isBlank(title) && !HttpUtil.isBlank(body)) {
                title = title.trim();
                body = body.trim();
                submitPost(title, body);
            }
            else {
                Toast.makeText(this, getString(R.string.required_field_msg), 
                    Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }
}
