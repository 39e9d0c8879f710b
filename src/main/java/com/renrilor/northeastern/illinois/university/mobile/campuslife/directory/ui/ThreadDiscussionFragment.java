/*
 * Shows one discussion thread. The description of AppState.currentDiscussion is URL-decoded,
 * wrapped in grey-font HTML and rendered with JavaScript off in a WebView inside an inflated list
 * header. Its replies are sorted into the discussions vector, and the DiscussionThreadAdapter is
 * then notified. Android calls onAttach, onCreate and onActivityCreated in that order: onCreate
 * reads the arguments and builds the vector, and onActivityCreated adds the header, sets the
 * adapter and runs the first loadDiscussions. The hosting screen calls loadDiscussions again after
 * a thread update, so that method needs the vector and the adapter to exist already.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.TimestampNameComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.school.model.Discussion;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Vector;

/**
 * Discussions fragment.
 *
 */
public class ThreadDiscussionFragment extends ListFragment {

    /**
     * Starts false, but onCreate sets it true before reading the arguments, so a missing
     * "isPrivate" argument also leaves it true; it reaches loadDiscussions as refreshForumDetails.
     */
    private boolean isPrivate = false;
    private String sectionId;
    private String baseUrl;
    /**
     * Raw Vector of Discussion replies, created once in onCreate and then cleared and refilled by
     * each loadDiscussions call.
     */
    protected Vector discussions;
    /**
     * Adapter.
     */
    BaseAdapter adapter;
    /**
     * Task listener.
     */
    TaskListener taskListener;
    /**
     * Replaced in onActivityCreated by the configured value from getShowAvatar.
     */
    boolean showAvatar = true;
    /**
     * Image callback.
     */
    ImageCallback imageCallback = null;

    /**
     * Header holding the description WebView; inflated in onActivityCreated and, if still null, in
     * loadDiscussions.
     */
    LinearLayout headerView;

    /**
     * Get if should display avatars.
     *
     * @return true to show, false to hide
     */
    public static boolean getShowAvatar() {
        // A missing setting gives false; otherwise Boolean.parseBoolean gives true only for "true"
        // in any letter case, so "yes" or "1" also give false.
        return ContentLookup.coursesModule.getConfig().getSetting("showAvatar") == null ? false : Boolean.parseBoolean(ContentLookup.coursesModule.getConfig().getSetting("showAvatar"));
    }

    /**
     * Show the description and the replies of the current discussion.
     *
     * @param discussionsUrl Discussions URL, used as base URL of the description.
     * @param sectionId Section ID.
     * @param refreshAnnouncements not used.
     * @param refreshForumDetails not used.
     */
    public  void  loadDiscussions(String discussionsUrl, String sectionId,
                                 boolean refreshAnnouncements,
                                 boolean refreshForumDetails) {
        // Hides the list behind the progress indicator and empties the vector first, so replies
        // from an earlier call never stay mixed in.
        this.setListShown(false);
        this.discussions.clear();
        this.setEmptyText(getString(R.string.msg_no_discussions));

        if(headerView == null){
            headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.widget_thread_header_discussion,
                    this.getListView(), false);
        }
        if (AppState.currentDiscussion != null && headerView != null) {
            String text = AppState.currentDiscussion.getDescription();
            if (text == null) {
                text = "";
            }

            try {
                // URLDecoder turns "%20" and "+" into spaces, so "a%20b+c" becomes "a b c"; a
                // malformed escape such as a lone "%" throws, and the catch keeps the undecoded
                // text.
                text = URLDecoder.decode(text);
            } catch (Exception e) {

            }

            text = "<font color=\"#616161\">" + text + "</font>";

            // The img rule scales images down to the WebView width and word-wrap breaks long
            // words, so the header does not scroll sideways.
            String html = "<html><style type=\"text/css\">img {max-width:100%}</style><body><div style=\"word-wrap:break-word;charset:UTF-8;\">"+text+"</div></body></html>";
            WebView webView = (WebView) headerView.findViewById(R.id.thread_description_id);
            String baseUrl = null;
            // Markup containing an image tag gets a fixed external base URL; any other description
            // uses discussionsUrl, against which relative links resolve.
            if(html.contains("<img") ){
                baseUrl = "http://google.com";
            }else{
                baseUrl = discussionsUrl;
            }
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.loadDataWithBaseURL(baseUrl, html,"text/html","UTF-8",null);

            Discussion[] items = AppState.currentDiscussion.getReplies();
            this.setListShown(true);
            if (items != null && items.length > 0) {
                // Replies are ordered by TimestampNameComparator before being appended, so the
                // list follows that comparator's order.
                Arrays.sort(items, new TimestampNameComparator());
                for (int i = 0; i < items.length; i++)
                    this.discussions.add(items[i]);
            }else{
                // With no replies the list is shown and its empty view, carrying
                // msg_no_discussions, is made visible.
                this.setListShown(true);
                this.getListView().getEmptyView().setVisibility(View.VISIBLE);
            }

        } else {
                this.setListShown(true);
                this.getListView().getEmptyView().setVisibility(View.VISIBLE);
        }

        // Runs on every path after the vector has been rebuilt, so the adapter redraws with either
        // the new replies or the empty state.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.widget_thread_header_discussion,
                this.getListView(), false);

        // Here the header is only added to the list when the description is non-null, and text
        // without an image tag keeps a null base URL.
        if (AppState.currentDiscussion != null && AppState.currentDiscussion.getDescription() != null) {
            String text = AppState.currentDiscussion.getDescription();

            try {
                text = URLDecoder.decode(text);
            } catch (Exception e) {

            }
            text = "<font color=\"#616161\">" + text + "</font>";

            String html = "<html><style type=\"text/css\">img {max-width:100%}</style><body><div style=\"word-wrap:break-word;charset:UTF-8;\">"+text+"</div></body></html>";
            WebView webView = (WebView) headerView.findViewById(R.id.thread_description_id);
            String baseUrl = null;
            if(html.contains("<img") ){
                baseUrl = "http://google.com";
            }

            webView.getSettings().setJavaScriptEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.loadDataWithBaseURL(baseUrl, html,"text/html","UTF-8",null);
            // Added before setListAdapter below, the order older ListView versions require for
            // header views.
            getListView().addHeaderView(headerView);
        }

        // The adapter must exist before loadDiscussions, which ends by calling
        // notifyDataSetChanged on it.
        this.adapter = new DiscussionThreadAdapter(this, getActivity().getLayoutInflater(), this.clickListener,
                this.longClickListener);
        this.setListAdapter(this.adapter);

        this.setEmptyText(getString(R.string.msg_no_discussions));
        this.showAvatar = getShowAvatar();
        // Uses the baseUrl field from the arguments, since the local variable of the block above
        // is out of scope here.
        loadDiscussions(baseUrl, this.sectionId, false, this.isPrivate);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception

        try {
            // Both casts must succeed; a host implementing only one of TaskListener and
            // ImageCallback fails here with the rethrown ClassCastException.
            this.taskListener = (TaskListener) activity;
            this.imageCallback = (ImageCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    /** Long click listener. */
    private View.OnLongClickListener longClickListener = new ThreadLongClickListener(this);

    /** Click listener. */
    private View.OnClickListener clickListener = new ThreadClickListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With retain-instance off the fragment is rebuilt along with its activity, and onCreate
        // reads the arguments again.
        setRetainInstance(false);
        this.isPrivate = true;

        // Arguments are optional here; without them sectionId and baseUrl stay null and isPrivate
        // stays true.
        if (getArguments() != null) {
            this.sectionId = getArguments().getString("sectionID");
            this.isPrivate = getArguments().getBoolean("isPrivate", true);
            this.baseUrl = getArguments().getString("baseUrl");
        }


        // create vector for the discussion items
        if (this.discussions == null)
            this.discussions = new Vector();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
