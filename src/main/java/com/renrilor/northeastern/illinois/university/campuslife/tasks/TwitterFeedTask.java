/*
 * Reads a Twitter user timeline through twitter4j, using OAuth keys and tokens stored in AppState.
 * Each status becomes a hashtable with a title, a formatted date and an optional link, and the set
 * is wrapped as a DataObject under "entries". loadFeed parses that with Entries.from, sorts the
 * resulting FeedEntry array by the sortOrder text, and reports "error" through progress when no
 * data or no parsed entries come back.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.net.Uri;
import android.text.format.DateFormat;

import com.school.core.common.Logger;
import com.school.model.DataObject;
import com.school.model.Entries;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterFeedTask
  extends TaskBase
{
  private boolean refresh = false;
  private int page = 0;
  private boolean authenticate;
  private String sortOrder;
  private boolean signRequest;
  protected String feedUrl;
  
  public TwitterFeedTask(String feedUrl, boolean authenticate, boolean signRequest, String sortOrder)
  {
    this.feedUrl = feedUrl;
    this.authenticate = authenticate;
    this.signRequest = signRequest;
    this.sortOrder = sortOrder;
  }
  
  public DataObject fetchTimeline(boolean reload, String url, int pageIndex)
  {
    new ArrayList();
    ObjectList entries = new ObjectList();
    DataObject result = null;
    // The value stored under this key serves as the screen name when the feed URL names none.
    String screenName = AppState.get("isTwitterLogedIn");
    ConfigurationBuilder builder = new ConfigurationBuilder();
    builder.setOAuthConsumerKey(AppState.get("oauth_consumer_key"));
    builder.setOAuthConsumerSecret(AppState.get("oauth_consumer_secret"));
    String accessToken = AppState.get("oauth_token");
    String accessTokenSecret = AppState.get("oauth_token_secret");
    builder.setOAuthAccessToken(accessToken);
    builder.setOAuthAccessTokenSecret(accessTokenSecret);
    Configuration configuration = builder.build();
    Twitter twitter = new TwitterFactory(configuration).getInstance();
    if (twitter != null)
    {
      try
      {
        Paging paging = new Paging();
        // Requests at most 100 statuses in a single call.
        paging.setCount(100);
        // a screen name in the feed url takes precedence over the signed-in user
        String queryName = Uri.parse(url).getQueryParameter("screen_name");
        for (Iterator iterator = (!HttpUtil.isBlank(queryName)
            ? twitter.getUserTimeline(queryName, paging) : twitter.getUserTimeline(screenName, paging))
            .iterator(); iterator.hasNext();)
        {
          twitter4j.Status status = (twitter4j.Status)iterator.next();
          Hashtable entry = new Hashtable();
          entry.put("title", status.getText());
          // HH is the 24-hour clock, e.g. 14:05 stays "14:05". Day and month names follow the
          // default locale.
          entry.put("pubDate", (String)DateFormat.format("EEE, dd MMM yyyy HH:mm:ss", status.getCreatedAt()));
          URLEntity[] urlEntities = status.getURLEntities();
          if ((urlEntities != null) && (urlEntities.length > 0))
          {
            // Only the first URL entity becomes the link. Statuses without one get no link key.
            URLEntity urlEntity = urlEntities[0];
            if (urlEntity != null)
            {
              String link = urlEntity.getURL();
              if (!HttpUtil.isBlank(link)) {
                entry.put("link", link);
              }
            }
          }
          entries.append(entry);
        }
      }
      catch (TwitterException e)
      {
        e.printStackTrace();
      }
      Hashtable data = new Hashtable();
      data.put("entries", entries);
      result = new DataObject(data);
    }
    return result;
  }
  
  protected FeedEntry[] loadFeed(Object... params)
  {
    FeedEntry[] feedEntries = null;
    if (!HttpUtil.isBlank(this.feedUrl))
    {
      // refresh stays false and page stays 0, since nothing in this class changes them.
      DataObject data = fetchTimeline(this.refresh, this.feedUrl.trim(), this.page);
      if (data != null)
      {
        Entries parsed = Entries.from(data);
        if (parsed != null)
        {
          feedEntries = parsed.getEntries();
          sortEntries(feedEntries);
        }
        else
        {
          reportProgress("error");
        }
      }
      else
      {
        // Reached when fetchTimeline returns null, which happens only if the Twitter instance is
        // null.
        Logger.warn("Timed out waiting for a response from the network.\nFrom: " + this.feedUrl);
        reportProgress("error");
      }
    }
    return feedEntries;
  }
  
  /**
   * Spaces are removed and case is ignored. Descending markers are checked first: "Newest to
   * Oldest" or "descending" sorts with DateTitleComparator. Otherwise "ascending" or
   * "oldesttonewest" picks AscendingDateTitleComparator. Any other value, or a blank order, leaves
   * the array in timeline order.
   */
  protected void sortEntries(FeedEntry[] feedEntries)
  {
    if (!HttpUtil.isBlank(this.sortOrder))
    {
      String order = this.sortOrder.replace(" ", "");
      if ((!order.toLowerCase().contains("descending")) && (!order.toLowerCase().contains("newesttooldest")))
      {
        if ((order.toLowerCase().contains("ascending")) || (order.toLowerCase().contains("oldesttonewest"))) {
          Arrays.sort(feedEntries, new AscendingDateTitleComparator());
        }
      }
      else
      {
        Arrays.sort(feedEntries, new DateTitleComparator());
      }
    }
  }
  
  /**
   * A protected step between doInBackground and loadFeed, so a subclass can override it.
   */
  protected FeedEntry[] runInBackground(Object... params)
  {
    return loadFeed(params);
  }
  
  @Override
  protected Object doInBackground(Object[] params)
  {
    return runInBackground(params);
  }
}
