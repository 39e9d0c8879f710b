/*
 * Shows the news entry held in AppState.selectedNewsItem and closes at once when none is set.
 * onCreate builds the header, choosing a modal form on tablets, decides whether a button to the
 * entry's linked page appears, then either fills icon, title, dates and HTML description from the
 * entry or, when the entry has no title, loads its link straight into the description WebView. The
 * link button and the header's right button open that link in a separate web screen. A modal count
 * raised in onCreate is lowered again in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.app.module.CoursesModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.school.model.FeedEntry;

import java.net.URLDecoder;
import java.util.Hashtable;

public class NewsDetailScreen extends AbstractScreen implements View.OnClickListener {
    /**
     * Read from AppState in onCreate; every bind method uses it and needs it non-null.
     */
    private FeedEntry newsItem;

    /**
     * Icon resource from the intent, -1 when none was passed.
     */
    private int iconResId;

    private boolean showLinkButton = true;

    /**
     * Returns the entry's link. If the entry has a "links" collection, the
     * "link" of its first element is used, or that of a "text/html" element
     * where one is present.
     */
    private String getNewsLink(FeedEntry newsItem) {
        // The plain link is the result when there is no links array.
        String link = newsItem.getLink();

        Object[] array = newsItem.getArray("links");
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                Hashtable hb = (Hashtable) array[i];

                //The first element is the default; a later text/html element replaces it.
                Object type = hb.get("type");
                // Each text/html element replaces the earlier choice, so the last one wins; a
                // chosen element without a link yields null. Example: a pdf element A followed by
                // a text/html element B gives B. Every element must be a Hashtable.
                if (i == 0 || (type != null && type.toString().equals("text/html"))) {
                    link = hb.get("link") == null ? null : hb.get("link").toString();
                }
            }
        }

        return link;
    }

    private void bindDetails() {
        loadIcon();

        ((TextView) findViewById(R.id.news_detail_title_id)).setText(Html.fromHtml(newsItem.getTitle()));

        long publishedOn = newsItem.getPublishedDate();
        String date;
        String relativeDate;
        // With isDefaultToday, which defaults to true when absent, an undated entry shows today's
        // date and a relative time of now; otherwise both labels stay empty.
        if (getIntent().getBooleanExtra(IntentExtras.isDefaultToday, true)) {
            date = EventListTask.formatDate("MMM dd, yyyy", publishedOn == 0 ? System.currentTimeMillis() : publishedOn);
            relativeDate = EventListTask.formatRelativeTime(NewsDetailScreen.this, (publishedOn == 0 ? System.currentTimeMillis() : publishedOn), System.currentTimeMillis());
        } else {
            date = (publishedOn == 0) ? "" : EventListTask.formatDate("MMM dd, yyyy", publishedOn);
            relativeDate = (publishedOn == 0) ? "" : EventListTask.formatRelativeTime(NewsDetailScreen.this, publishedOn, System.currentTimeMillis());
        }
        ((TextView) findViewById(R.id.news_detail_date_id)).setText(date);
        ((TextView) findViewById(R.id.news_detail_time_id)).setText(relativeDate);

        //Assign the HTML formatted description HTML, which could be a raw string.
        String desc = newsItem.getDescription();

        if(!HttpUtil.isBlank(desc)){
            try {
                // A decode failure leaves the raw text in place; a successful decode also turns
                // plus signs into spaces.
                desc = URLDecoder.decode(desc);
            }catch(Exception ex){

            }
            desc = "<font color=\"#616161\">" + desc + "</font>";

            // Images are capped at the view width and long words wrap, so the content fits the
            // screen width.
            String newDesc = "<html><style type=\"text/css\">img {max-width:100%}</style><body><div style=\"word-wrap:break-word;charset:UTF-8;\">" + desc + "</div></body></html>";
            //If any images are referenced inline, load the content against a base URL.
            WebView webView = (WebView) findViewById(R.id.news_detail_description_id);
            String baseUrl = null;

            if(newDesc.contains("<img")){
                baseUrl = "http://google.com";
            }

            // Script stays off for feed markup; the linked-page path turns it on instead.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.loadDataWithBaseURL(baseUrl, newDesc, "text/html", "UTF-8", null);
        }else{
            // A blank description hides the WebView entirely.
            findViewById(R.id.news_detail_description_id).setVisibility(View.GONE);
        }
    }

    private void loadLinkedPage() {
        // link is set by setupLinkButton, which onCreate calls before this; a blank link leaves
        // the view untouched.
        String url = link;
        if (!HttpUtil.isBlank(url)) {
            WebView mWebView = (WebView) findViewById(R.id.news_detail_description_id);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            // Starts zoomed out to 60 percent so a full page fits the view.
            mWebView.setInitialScale(60);
            mWebView.loadUrl(url);
        }
    }

    private void loadIcon() {

        ImageView img = (ImageView) findViewById(R.id.news_detail_icon_id);
        // Image source order: the entry's image property, then an enclosure whose type contains
        // image.
        if (!HttpUtil.isBlank(newsItem.getStringProperty("image"))) {
            ImageLoadTask imageTask = new ImageLoadTask(this, newsItem.getStringProperty("image"), img, false, false);
            imageTask.load();
        } else if (!HttpUtil.isBlank(newsItem.getEnclosureUrl()) && !HttpUtil.isBlank(newsItem.getEnclosureType()) &&newsItem.getEnclosureType().indexOf("image") >= 0 ) {
            ImageLoadTask imageTask = new ImageLoadTask(this, newsItem.getEnclosureUrl(), img, false, false);
            imageTask.load();
        } else {
            if (iconResId == -1) {
                //Hide the icon place holder view
                img.setVisibility(View.GONE);
            }
        }

        // Applied whether or not an image load started; the view is hidden only when there is
        // neither an image nor an icon id.
        if (iconResId != -1) {
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setImageResource(iconResId);
        }

    }

    private void setupLinkButton() {

        // Stores the resolved link in the field that onClick and loadLinkedPage read.
        link = getNewsLink(newsItem);
        // Without a link, or when the flag forbids it, the button keeps its layout visibility and
        // gets no listener.
        if (!HttpUtil.isBlank(link) && this.showLinkButton) {
            Button mButton = (Button) findViewById(R.id.news_detail_text_link_id);
            mButton.setOnClickListener(this);
            mButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Null until setupLinkButton runs.
     */
    private String link;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                /**
                 * Cleanly finish this view when it is requested or hooked
                 */
                finish();
                break;
            case R.id.header_button_right_id:
            case R.id.news_detail_text_link_id:

                // Both buttons open the resolved link; the flags reuse an existing web screen on
                // top of the stack instead of adding another.
                Intent intentNews = new Intent(this, WebScreen.class);
                intentNews.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
                intentNews.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
                intentNews.putExtra(IntentExtras.webUrl, link);

                intentNews.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentNews);

                TextView titleView = (TextView) findViewById(R.id.header_title_id);
                if (titleView != null) {
                    CharSequence text = titleView.getText();
                    String title = (text == null) ? null : text.toString();
                    // The discussion view is tracked only when the header title contains the
                    // discussion label, compared case-insensitively.
                    if (!HttpUtil.isBlank(title)) {
                        final String discussionTitle = getString(R.string.discussion_string).toLowerCase();
                        if (title.toLowerCase().contains(discussionTitle)) {
                            Tracker.getInstance().track(Tracker.COURSES_VIEW_DISCUSSION);
                        }
                    }
                }

                break;
            // Taps on the frame around a tablet modal close it; the content view also has this
            // listener, so its own taps are consumed and match no case.
            case R.id.tablet_modal_frame:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.title = Tracker.NEWS_DETAIL;
        setContentView(R.layout.screen_news_detail);

        newsItem = AppState.selectedNewsItem;
        // Without a selected entry there is nothing to show.
        if(newsItem == null) {
            finish();
        } else {
            iconResId = getIntent().getIntExtra(IntentExtras.iconId, -1);

            String buttonLabel = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
            String title = getIntent().getStringExtra(IntentExtras.bannerTitle);
            if(DeviceUtils.isTablet(this) && DeviceUtils.isModalRequest(getIntent())){
                String modalTitle = title==null ? getString(R.string.news_detail) : title;
                String buttonRightTitle = getString(R.string.close);
                // Paired with decreaseActiveCount in onDestroy, which runs under the same tablet
                // and modal test.
                DeviceUtils.getInstance().onModalShown();
                setupHeader(modalTitle, buttonRightTitle, this);
            }else{
                String takeoverBannerTitle = title==null ? getString(R.string.news_detail) : title;
                // A blank button label falls back to the news string and a missing title to
                // news_detail.
                String takeoverBannerButtonTitle = HttpUtil.isBlank(buttonLabel) ? getString(R.string.news) : buttonLabel;
                setupHeader(takeoverBannerTitle, takeoverBannerButtonTitle, this);
            }

            // If this comes from Courses Discussion, don't show the button for linked page
            //showLinkButton = true only when Not Discussion OR when the button is explicitly set to visible:
            if (getIntent().getBooleanExtra(IntentExtras.isDefaultToday, true) || !ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName) || parseFlag(ContentLookup.coursesModule.getSettings().getAttribute("announcementsbuttonvisible"), true)) {
                showLinkButton = true;
            } else {
                showLinkButton = false;
            }
            // Must run before loadLinkedPage, which reads the link it stores.
            setupLinkButton();

            // An entry without a title shows its linked page instead of the detail fields.
            if (!HttpUtil.isBlank(newsItem.getTitle())) {
                bindDetails();
            } else {
                loadLinkedPage();
            }

            View frame = findViewById(R.id.tablet_modal_frame);
            View content = findViewById(R.id.tablet_modal_content);
            // Only layouts that contain both views get these listeners.
            if (frame != null && content != null) {
                frame.setOnClickListener(this);
                content.setOnClickListener(this);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Mirrors the onModalShown call in onCreate under the same test.
        if(DeviceUtils.isTablet(this) && DeviceUtils.isModalRequest(getIntent())){
            DeviceUtils.getInstance().decreaseActiveCount();
        }
    }
}
