package web;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, which also keeps what the app POSTs (postUrl), as it keeps what it loads. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    public String postedUrl;
    public byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        postedData = data;
    }
}
