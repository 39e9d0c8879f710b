/*
 * Shows one discussion thread as a WebView header and a list of all its posts beneath it. The
 * thread is read from the shared AppState.currentDiscussion, not from the fragment arguments.
 * onCreate reads the arguments and creates the posts vector. onAttach requires the host activity
 * to be both a TaskListener and an ImageCallback. onActivityCreated inflates the header, installs
 * the adapter and then calls loadThread, which rebuilds the header HTML, flattens the nested post
 * tree into posts and notifies the adapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.school.model.Discussion;
import com.net.http.util.HttpUtil;

import java.net.URLDecoder;
import java.util.Vector;

public class PostThreadDiscussionFragment extends ListFragment {

    private String sectionId;
    private String baseUrl;

    private BaseAdapter adapter;
    private boolean isPrivate = false;
    private TaskListener listener;
    boolean postAllowed = true;
    ImageCallback callbacks = null;
    LinearLayout header;

    /**
     * Always returns false, so onActivityCreated sets postAllowed to false whatever the arguments
     * say.
     */
    public static boolean isAllowed() {
        return false;
    }

    private  View.OnLongClickListener longClickListener = new PostThreadDiscussionLongClickListener(this);
    private View.OnClickListener clickListener = new PostThreadDiscussionClickListener(this);

    /**
     * Flat list of Discussion objects in depth-first order; it is created in onCreate and must
     * exist before loadThread calls clear on it.
     */
    protected Vector posts;

    /**
     * Needs the header from onActivityCreated and the posts vector from onCreate; called before
     * both exist, header.findViewById or posts.clear would throw a NullPointerException.
     */
    public void loadThread(String baseUrl, String sectionId, boolean isPrivate, boolean postAllowed) {

        setListShown(false);
        posts.clear();
        setEmptyText(getString(R.string.msg_no_discussions));

        if (AppState.currentDiscussion != null) {
            String date = AppState.currentDiscussion.getDate();
            // A null date becomes a single space so that htmlEncode always receives a string.
            if (date == null)
                date = " ";
            String author = AppState.currentDiscussion.getAuthor();
            // The date, author and creation time are HTML-escaped; the body below is not, so
            // markup in the body is rendered.
            String d = "<font color=\"#000000\">" + TextUtils.htmlEncode(date) + "</font><br/>";

            long created = AppState.currentDiscussion.getCreated();
            // A created value of 0 means there is no timestamp; the empty string then fails the
            // isBlank check and that line is left out.
            String created_s = created == 0 ? "" : DateFormatter.format("MMM dd, hh:mm a zzz", created);

            if (!HttpUtil.isBlank(author))
                d += "<font color=\"#616161\">" + TextUtils.htmlEncode(author) + "</font><br/>";
            if (!HttpUtil.isBlank(created_s))
                d += "<font color=\"#616161\">" + TextUtils.htmlEncode(created_s) + "</font><br/>";
            d += "<hr  color=\"#616161\" size=\"1\" >";
            String messageStr = AppState.currentDiscussion.getBody();
            // The body is URL-decoded, so "Hi+there%21" becomes "Hi there!"; if decoding fails,
            // the raw body is kept.
            try {
                if (messageStr != null)
                    messageStr = URLDecoder.decode(messageStr);
            } catch (Exception ex) {
                // keep the undecoded body
            }
            if (messageStr == null)
                messageStr = " ";
            messageStr = "<font color=\"#616161\">" + messageStr + "</font>";
            // The style keeps images within 100% of the view width, and word-wrap breaks long
            // words so they cannot widen the page.
            messageStr = "<html><style type=\"text/css\">img {max-width:100%}</style><body><div style=\"word-wrap:break-word;charset:UTF-8;\">" + d + messageStr + "</div></body></html>";
            if (messageStr != null) {
                WebView wv = (WebView) header.findViewById(R.id.thread_description_id);
                // A body containing an img tag gets a fixed external base URL; any other body
                // resolves relative links against baseUrl.
                final String ref = messageStr.contains("<img") ? "http://google.com" : baseUrl;
                wv.getSettings().setJavaScriptEnabled(false);
                wv.setVerticalScrollBarEnabled(false);

                wv.loadDataWithBaseURL(ref, messageStr, "text/html", "UTF-8", null);
            }
            Discussion[] list = AppState.currentDiscussion.getPosts();
            setListShown(true);
            // Each top-level post is followed straight away by its replies, recursively; top posts
            // A (replies A1, which has reply A1a) and B give A, A1, A1a, B.
            if (list != null && list.length > 0) {
                for (int z = 0; z < list.length; z++) {
                    posts.add(list[z]);
                    addPosts(list[z].getPosts());
                }
            } else {
                // With no posts, the empty view shows the msg_no_discussions text.
                setListShown(true);
                getListView().getEmptyView().setVisibility(View.VISIBLE);
            }

        } else {
            setListShown(true);
            getListView().getEmptyView().setVisibility(View.VISIBLE);

        }
        // This runs on every path, so the adapter also picks up the cleared list when no
        // discussion is set.
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends each post and then its replies, depth first; a null or empty array ends the
     * recursion, and an exception is printed and leaves posts partly filled.
     */
    public void addPosts(Discussion[] list) {
        try {
            if (list != null && list.length > 0) {
                for (int z = 0; z < list.length; z++) {
                    posts.add(list[z]);
                    addPosts(list[z].getPosts());
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view is passed only for layout parameters; attach is false because the header
        // is added later through addHeaderView.
        header = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.widget_thread_header_discussion, getListView(), false);

        String date = "";
        String author = "";
        String created_s = "";
        String d = "";
        String messageStr = "";
        if (AppState.currentDiscussion != null) {
            date = AppState.currentDiscussion.getDate();
            if (date == null)
                date = " ";
            author = AppState.currentDiscussion.getAuthor();
            d = "<font color=\"#000000\">" + TextUtils.htmlEncode(date) + "</font><br/>";
            long created = AppState.currentDiscussion.getCreated();
            created_s = created == 0 ? "" : DateFormatter.format("MMM dd, hh:mm a zzz", created);
            if (!HttpUtil.isBlank(author))
                d += "<font color=\"#616161\">" + TextUtils.htmlEncode(author) + "</font><br/>";
            if (!HttpUtil.isBlank(created_s))
                d += "<font color=\"#616161\">" + TextUtils.htmlEncode(created_s) + "</font><br/>";
            d += "<hr  color=\"#616161\" size=\"1\" >";
            messageStr = AppState.currentDiscussion.getBody();
            try {
                if (messageStr != null)
                    messageStr = URLDecoder.decode(messageStr);
            } catch (Exception ex) {
                // keep the undecoded body
            }
            if (messageStr == null)
                messageStr = " ";
            messageStr = "<font color=\"#616161\">" + messageStr + "</font>";
        }
        // The wrapper is built even without a current discussion, which gives an empty body; here
        // the base URL is null when there is no image.
        messageStr = "<html><style type=\"text/css\">img {max-width:100%}</style><body><div style=\"word-wrap:break-word;charset:UTF-8;\">" + d + messageStr + "</div></body></html>";
        if (messageStr != null) {
            WebView wv = (WebView) header.findViewById(R.id.thread_description_id);
            final String ref = messageStr.contains("<img") ? "http://google.com" : null;
            wv.getSettings().setJavaScriptEnabled(false);
            wv.setVerticalScrollBarEnabled(false);

            wv.loadDataWithBaseURL(ref, messageStr, "text/html", "UTF-8", null);
        }
        // addHeaderView is called before setListAdapter, as older Android releases require.
        getListView().addHeaderView(header);
        getListView().setDivider(null);

        // A 20-pixel blank footer leaves space below the last post.
        TextView myView = new TextView(getActivity());
        myView.setHeight(20);

        getListView().addFooterView(myView);

        adapter = new PostThreadDiscussionAdapter(this, getActivity().getLayoutInflater(), clickListener, longClickListener);
        setListAdapter(adapter);
        setEmptyText(getString(R.string.msg_no_discussions));
        postAllowed = isAllowed();

        // loadThread renders the header again with the same discussion and fills the list.
        loadThread(baseUrl, sectionId, false, isPrivate);


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts must succeed; otherwise attaching fails with a ClassCastException.
            this.listener = (TaskListener) activity;
            callbacks = (ImageCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(false);
        // isPrivate stays true when there are no arguments or the key is missing.
        isPrivate=true;
        if (getArguments()!=null) {
            sectionId = getArguments().getString("sectionID");
            isPrivate = getArguments().getBoolean("isPrivate", true);
            baseUrl = getArguments().getString("baseUrl");
        }
        // The vector is created only once, so any posts already in it stay until loadThread clears
        // them.
        if (posts == null) {
            posts = new Vector<Discussion>();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
