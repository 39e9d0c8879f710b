/*
 * Shows one feed entry taken from AppState.selectedFeedEntry: a title, a date and relative time,
 * an icon, and either the entry's HTML description or, when the entry has no best description, the
 * page at its link, both in the same WebView. onCreate reads the intent extras and builds the
 * header. It then runs setupTextLink, so that link is set before loadWebPage reads it, and only
 * after that binds the content. The text-link button and the header's right button both open
 * WebScreen on that link. On a tablet modal, onCreate starts the modal and onDestroy decreases its
 * active count, both only when an entry was present.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.school.model.FeedEntry;

import java.net.URLDecoder;
import java.util.Hashtable;

public class RssFeedDetailScreen extends AbstractScreen implements View.OnClickListener {
    private FeedEntry entry;
    private String link;
    /**
     * Holds the bundled icon resource id from the intent, or -1 when none was supplied; loadIcon
     * checks it for -1.
     */
    private int iconResId;
    private boolean mobileReady = false;
    /**
     * Set when the screen object is constructed and used as the fallback date for entries with no
     * date.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Starts from the entry's own link, then walks the "links" array. The first item always
     * replaces the link, and each later item of type text/html replaces it again, so the last
     * text/html item wins, or else the first item. Example: items [pdf A, html B, html C] give C,
     * and [pdf A, pdf B] give A. A chosen item with no "link" value yields null.
     */
    private String findLink(FeedEntry entry) {
        String link = entry.getLink();
        Object[] array = entry.getArray("links");
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                Hashtable<String, Object> item = (Hashtable<String, Object>) array[i];
                Object type = item.get("type");
                if ((i == 0) || (type != null && type.toString().equals("text/html"))) {
                    link = (item.get("link") == null) ? null : item.get("link").toString();
                }
            }
        }
        return link;
    }

    private void bindContent() {
        loadIcon();
        String bestDecription = entry.getBestDescription();
        ((TextView) findViewById(R.id.rss_feed_detail_title_id)).setText(Html.fromHtml(bestDecription));
        long date = entry.getBestDate();
        String datestr;
        String dateTime;
        // When the isDefaultToday extra is false, a missing date (0) shows empty strings; by
        // default a missing date is shown as startTime.
        if (!getIntent().getBooleanExtra(IntentExtras.isDefaultToday, true)) {
            datestr = (date == 0) ? "" : EventListTask.formatDate("MMM dd, yyyy", date);
            dateTime = (date == 0) ? "" : EventListTask.formatRelativeTime(this, date, System.currentTimeMillis());
        } else {
            datestr = EventListTask.formatDate("MMM dd, yyyy", (date == 0) ? startTime : date);
            dateTime = EventListTask.formatRelativeTime(this, (date == 0) ? startTime : date, System.currentTimeMillis());
        }
        ((TextView) findViewById(R.id.rss_feed_detail_date_id)).setText(datestr);
        ((TextView) findViewById(R.id.rss_feed_detail_time_id)).setText(dateTime);
        String description = entry.getDescription();
        if (!HttpUtil.isBlank(description)) {
            try {
                // URL decoding also turns each '+' into a space; if decoding throws, the text
                // stays undecoded.
                description = URLDecoder.decode(description);
            } catch (Exception e) {
                //ignore
            }
            description = "<font color=\"#616161\">" + description + "</font>";
            // Wraps the text in a grey font and a page whose style caps images at the view width
            // and breaks long words.
            description = "<html><style type=\"text/css\">img {max-width:100%}</style><body><div style=\"word-wrap:break-word;charset:UTF-8;\">" + description + "</div></body></html>";
            WebView textView = (WebView) findViewById(R.id.rss_feed_detail_description_id);
            // A base URL is passed only when the HTML holds an image tag; text-only descriptions
            // load with a null base.
            String baseUrl = description.contains("<img") ? "http://google.com" : null;
            // JavaScript stays off for feed HTML, while loadWebPage turns it on for full pages in
            // the same view.
            textView.getSettings().setJavaScriptEnabled(false);
            textView.setVerticalScrollBarEnabled(false);

            textView.loadDataWithBaseURL(baseUrl, description, "text/html", "UTF-8", null);
        } else
            findViewById(R.id.rss_feed_detail_description_id).setVisibility(View.GONE);
    }

    /**
     * Reuses the description WebView for the page at link, so it depends on setupTextLink having
     * run first; a blank link leaves the view unloaded. The initial scale of 60 is a percentage.
     */
    private void loadWebPage() {
        String strWebUrl = link;

        if (!HttpUtil.isBlank(strWebUrl)) {
            WebView webPage = (WebView) findViewById(R.id.rss_feed_detail_description_id);
            webPage.getSettings().setBuiltInZoomControls(true);
            webPage.getSettings().setJavaScriptEnabled(true);
            webPage.getSettings().setDomStorageEnabled(true);
            webPage.setInitialScale(60);
            webPage.loadUrl(strWebUrl);
        }
    }

    private void loadIcon() {
        ImageView iconView = (ImageView) findViewById(R.id.rss_feed_detail_icon_id);

        // Remote images are tried in order: the entry's "image" string, then an enclosure whose
        // type contains "image". The view is hidden only when neither exists and no bundled icon
        // id came in.
        if (!HttpUtil.isBlank(entry.getString("image"))) {
            ImageLoadTask task = new ImageLoadTask(this, entry.getString("image"), iconView, false, false);
            task.execute();
        } else if (!HttpUtil.isBlank(entry.getEnclosureUrl())
                && !HttpUtil.isBlank(entry.getEnclosureType())
                && entry.getEnclosureType().indexOf("image") >= 0) {
            ImageLoadTask task = new ImageLoadTask(this, entry.getEnclosureUrl(), iconView, false, false);
            task.execute();
        } else if (iconResId == -1)
            iconView.setVisibility(View.GONE);

        // With a bundled icon id a bitmap is set right away. The cache is looked up by the
        // imageUrl extra when mobileReady is set and that extra is present, and otherwise by the
        // icon id as a string.
        if (iconResId != -1) {
            Bitmap bmp = null;
            // use mobile url if supplied as configuration
            String thumbUrl = null;

            if (mobileReady && !HttpUtil.isBlank(getIntent().getStringExtra(IntentExtras.imageUrl)))
                thumbUrl = getIntent().getStringExtra(IntentExtras.imageUrl);

            // Check for thumbnail in cache
            if (!HttpUtil.isBlank(thumbUrl))
                bmp = (Bitmap) AppState.bitmapCache.get(thumbUrl);
            else
                bmp = (Bitmap) AppState.bitmapCache.get(Integer.toString(iconResId));

            // On a cache miss the bundled resource is decoded and stored under the icon id key,
            // even when the lookup used the URL key.
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(getResources(), iconResId);
                AppState.bitmapCache.put(Integer.toString(iconResId), bmp);
            }

            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setImageBitmap(bmp);
        }
    }

    private void setupTextLink() {
        link = findLink(entry);
        if (!HttpUtil.isBlank(link)) {
            Button textLink = (Button) findViewById(R.id.rss_feed_detail_text_link_id);
            textLink.setOnClickListener(this);
            textLink.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tablets only
            case R.id.tablet_modal_frame:
                super.finish();
                break;

            case R.id.rss_feed_detail_text_link_id:
            // CLEAR_TOP together with SINGLE_TOP reuses a WebScreen already in the task instead of
            // stacking another one on it.
            case R.id.header_button_right_id: {
                Intent webScreen = new Intent(this
                    , WebScreen.class
                );

                webScreen.putExtra(IntentExtras.bannerButtonLabel, this.getString(R.string.back));
                webScreen.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
                webScreen.putExtra(IntentExtras.webUrl, link);
                webScreen.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                );

                startActivity(webScreen);

                TextView textView = (TextView) findViewById(R.id.header_title_id);

                if (textView != null) {
                    CharSequence sequence = textView.getText();
                    String title = (sequence == null) ? null : sequence.toString();

                    // A discussion view is tracked only when the header title contains the
                    // discussion string, compared case-insensitively.
                    if (!HttpUtil.isBlank(title) && title.toLowerCase().contains(this.getString(R.string.discussion_string).toLowerCase()))
                        Tracker.getInstance().track(Tracker.COURSES_VIEW_DISCUSSION);
                }
            }
            break;

            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = Tracker.NEWS_DETAIL;
        setContentView(R.layout.screen_rss_feed_detail);

        // The entry comes through shared app state rather than the intent. Without one the screen
        // finishes at once, and the entry check in onDestroy keeps the modal count balanced.
        entry = AppState.selectedFeedEntry;
        if (entry == null)
            finish();
        else {
            iconResId = getIntent().getIntExtra(IntentExtras.iconId, -1);
            mobileReady = getIntent().getBooleanExtra(IntentExtras.mobileReady, false);
            String buttonLabel = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
            String title = getIntent().getStringExtra(IntentExtras.bannerTitle);

            // Tablet layout
            if (DeviceUtils.isTabletDevice(this) && DeviceUtils.isModalIntent(getIntent())) {
                DeviceUtils.getInstance().startModal();
                // Tablet modal headers get a close label; the phone branch falls back to the feed
                // label when the button label extra is blank.
                title = (title == null) ? getString(R.string.rss_feed_detail) : title;
                setupHeader(title, getString(R.string.close), this);
            } else {
                title = (title == null) ? getString(R.string.rss_feed_detail) : title;
                buttonLabel = (HttpUtil.isBlank(buttonLabel)) ? getString(R.string.rss_feed) : buttonLabel;
                setupHeader(title, buttonLabel, this);
            }

            // show text_link as web view
            setupTextLink();

            // bind entry to view
            // if no content available, just show web page if possible
            if (!HttpUtil.isBlank(entry.getBestDescription()))
                bindContent();
            else
                loadWebPage();

            View modalFrame = findViewById(R.id.tablet_modal_frame);
            View modalContent = findViewById(R.id.tablet_modal_content);

            // The frame closes the screen. The content's listener matches no case in onClick, so
            // taps inside the content do nothing and do not reach the frame.
            if (modalFrame != null && modalContent != null) {
                modalFrame.setOnClickListener(this);
                modalContent.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tablets only
        if (entry != null && DeviceUtils.isTabletDevice(this) && DeviceUtils.isModalIntent(getIntent()))
            DeviceUtils.getInstance().decreaseActiveCount();
    }
}
