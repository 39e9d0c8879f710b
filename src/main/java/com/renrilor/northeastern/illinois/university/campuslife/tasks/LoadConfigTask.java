/*
 * Downloads the app's XML configuration, compares it with the copy stored in AppState, and parses
 * whichever text is chosen into a ConfigNode. When that node has a home module entry, applyConfig
 * publishes it by rebuilding the module fields of ContentLookup, which other tasks read later.
 * After applying, loadConfig builds a tracking capture URL from the info module settings and
 * reloads the tracker when that URL differs from the saved one. It then loads theme colors. Each
 * run lasts at least two seconds.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.util.Base64;

import com.norsarix.loader.Constants;
import com.school.model.ConfigNode;
import com.school.model.DataNode;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.TextModel;
import com.platform.core.model.AnalyticsSettings;
import com.school.app.module.AdmissionsModule;
import com.school.app.module.CoursesModule;
import com.school.app.module.DashboardModule;
import com.school.app.module.DiningHallModule;
import com.school.app.module.DirectoryModule;
import com.school.app.module.EnrollmentModule;
import com.school.app.module.EventsModule;
import com.school.app.module.FeedbackModule;
import com.school.app.module.FriendsModule;
import com.school.app.module.GenericModule;
import com.school.app.module.HomeModule;
import com.school.app.module.ImagesGalleryModule;
import com.school.app.module.ImportantNumbersModule;
import com.school.app.module.InfoModule;
import com.school.app.module.LoginModule;
import com.school.app.module.MapsModule;
import com.school.app.module.MyCardModule;
import com.school.app.module.NewsModule;
import com.school.app.module.NotificationsModule;
import com.school.app.module.PeopleModule;
import com.school.app.module.RateAppModule;
import com.school.app.module.RssFeedModuleInstance;
import com.school.app.module.SettingsModule;
import com.school.app.module.SportsNewsModule;
import com.school.app.module.StylesheetModule;
import com.school.app.module.VideosModule;
import com.school.app.module.WebModuleInstance;
import com.b.a.recurrence.XmlParser;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.net.http.util.SyncRequest;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.AppModuleWrapper;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.OrientationModuleWrapper;

import java.io.ByteArrayInputStream;

public class LoadConfigTask
  extends TaskBase
{
  /**
   * Used to read the UAT tracking string resource and to load theme colors.
   */
  private Context context;
  /**
   * A blank URL makes loadConfig skip all work and return null.
   */
  private String configUrl;
  
  public LoadConfigTask(Context context, String configUrl)
  {
    this.context = context;
    this.configUrl = configUrl;
  }
  
  /**
   * Returns null for blank text without parsing. Otherwise it wraps the text's bytes, in the
   * platform default charset, in a stream for XmlParser. The stream is closed whether parsing
   * succeeds or throws, so parse exceptions reach the caller, which in loadConfig is a catch that
   * treats them as no config.
   */
  public static ConfigNode parseConfig(String configText)
  {
    ConfigNode config = null;
    if (!HttpUtil.isBlank(configText))
    {
      ByteArrayInputStream stream = null;
      try
      {
        stream = new ByteArrayInputStream(configText.getBytes());
        config = new XmlParser().parseXml(stream);
      }
      finally
      {
        HttpUtil.closeQuietly(stream);
      }
    }
    return config;
  }
  
  /**
   * Rebuilds each listed ContentLookup module from the same dataNode, so all of them reflect one
   * configuration once it returns. The web, RSS and app module lists are then refilled from
   * numbered keys.
   */
  public static void applyConfig(DataNode dataNode)
  {
    ContentLookup.diningHallModule = new DiningHallModule(dataNode);
    ContentLookup.admissionsModule = new AdmissionsModule(dataNode);
    ContentLookup.eventsModule = new EventsModule(dataNode);
    ContentLookup.loginModule = new LoginModule(dataNode);
    ContentLookup.coursesModule = new CoursesModule(dataNode);
    // Must follow the CoursesModule construction on the line above, because it reads the module
    // just built.
    AppState.coursesConfig = ContentLookup.coursesModule.getConfig();
    ContentLookup.directoryModule = new DirectoryModule(dataNode);
    ContentLookup.newsModule = new NewsModule(dataNode);
    ContentLookup.infoModule = new InfoModule(dataNode);
    ContentLookup.notificationsModule = new NotificationsModule(dataNode);
    ContentLookup.stylesheetModule = new StylesheetModule(dataNode);
    ContentLookup.myCardModule = new MyCardModule(dataNode);
    ContentLookup.friendsModule = new FriendsModule(dataNode);
    ContentLookup.mapsModule = new MapsModule(dataNode);
    ContentLookup.importantNumbersModule = new ImportantNumbersModule(dataNode);
    ContentLookup.settingsModule = new SettingsModule(dataNode);
    ContentLookup.sportsNewsModule = new SportsNewsModule(dataNode);
    ContentLookup.videosModule = new VideosModule(dataNode);
    ContentLookup.peopleModule = new PeopleModule(dataNode);
    ContentLookup.homeModule = new HomeModule(dataNode);
    ContentLookup.imagesGalleryModule = new ImagesGalleryModule(dataNode);
    ContentLookup.enrollmentModule = new EnrollmentModule(dataNode);
    ContentLookup.rateAppModule = new RateAppModule(dataNode);
    ContentLookup.feedbackModule = new FeedbackModule(dataNode);
    ContentLookup.genericModule = new GenericModule(dataNode);
    ContentLookup.dashboardModule = new DashboardModule(dataNode);
    ContentLookup.orientationModule = new OrientationModuleWrapper(dataNode);
    // The cast runs after every module above has been rebuilt, so a DataNode that is not a
    // ConfigNode throws here with the singletons already replaced.
    ConfigNode config = (ConfigNode)dataNode;
    // Cleared before the null check, so a null node leaves webItems empty while rssFeedItems
    // and appModuleItems keep their earlier contents.
    ContentLookup.webItems.clear();
    if (config != null)
    {
      String[] keys = config.getKeys();
      for (int i = 0; i < keys.length; i++)
      {
        String key = keys[i];
        // Web module numbers come from the node's own keys rather than a fixed range, so any
        // number is found. For example, WebModule12 yields instance 12.
        if (!HttpUtil.isBlank(key) && key.startsWith("WebModule") && config.get(key) != null)
        {
          // the module number follows the "WebModule" prefix
          String number = key.substring(9);
          if (!HttpUtil.isBlank(number)) {
            // A non-numeric suffix such as WebModuleA makes Integer.parseInt throw
            // NumberFormatException, which ends applyConfig before the RSS and app lists are
            // rebuilt.
            ContentLookup.webItems.add(new WebModuleInstance(dataNode, Integer.parseInt(number)));
          }
        }
      }
      ContentLookup.rssFeedItems.clear();
      // Only RSSFeedModule1 through RSSFeedModule15 are probed, in order, so list order follows
      // the number.
      for (int i = 1; i < 16; i++)
      {
        if (config.get("RSSFeedModule" + i) != null) {
          ContentLookup.rssFeedItems.add(new RssFeedModuleInstance(dataNode, i));
        }
      }
      ContentLookup.appModuleItems.clear();
      // Probes AppModule1 through AppModule10.
      for (int i = 1; i < 11; i++)
      {
        if (config.get("AppModule" + i) != null) {
          ContentLookup.appModuleItems.add(new AppModuleWrapper(dataNode, i));
        }
      }
      // The static names are set before the constructor runs, and the generic module built earlier
      // is replaced with one bound to the Bursar entry. Being static, these names remain for any
      // later GenericModule construction.
      if (config.get("BursarModule") != null)
      {
        GenericModule.rootVcName = "BursarRootVC";
        GenericModule.displayName = "Bursar";
        GenericModule.moduleName = "BursarModule";
        ContentLookup.genericModule = new GenericModule(dataNode);
      }
      // Same pattern as the Bursar case: the static module name is set first, then the feedback
      // module is rebuilt.
      if (config.get("FeedbackModule") != null)
      {
        FeedbackModule.moduleName = "FeedbackModule";
        ContentLookup.feedbackModule = new FeedbackModule(dataNode);
      }
    }
  }
  
  /**
   * Delegates to applyConfig for callers that already hold a DataNode.
   */
  public static void initModules(DataNode dataNode)
  {
    applyConfig(dataNode);
  }
  
  /**
   * Fetches, chooses text, parses, applies when usable, then pads the run time. The returned node
   * can be non-null even when it lacks a home module and was not applied.
   */
  protected ConfigNode loadConfig(Object... params)
  {
    ConfigNode config = null;
    if (!HttpUtil.isBlank(this.configUrl))
    {
      long startTime = System.currentTimeMillis();
      // The stored text is the fallback if the request fails, so a run without network still
      // parses the last saved copy.
      String configText = AppState.get(IntentExtras.configPref);
      HttpRequest request = new HttpRequest(this.configUrl.trim());
      request.setState(2006);
      request.setMode(isCached(request.getQualifiedName()));
      // Waits up to three times the shared request timeout.
      NetworkResponse response = SyncRequest.execute(request, Constants.requestTimeout * 3L);
      if (response != null && !response.hasError() && response.getValue() != null)
      {
        if (HttpUtil.isBlank(configText))
        {
          configText = TextModel.from(response.getValue()).getText();
        }
        else
        {
          // Both sides have spaces removed and case ignored, so a download that differs only in
          // spacing or letter case keeps the stored text. For example, "<a x='1'/>" and "<a
          // x='1'/>" both become "<ax='1'/>".
          String storedText = configText.replaceAll(" ", "");
          if (!TextModel.from(response.getValue()).getText().replaceAll(" ", "").equalsIgnoreCase(storedText))
          {
            // Set only when a non-blank stored copy differs. A first download with nothing stored
            // leaves the flag untouched.
            AppState.configChanged = true;
            configText = TextModel.from(response.getValue()).getText();
          }
        }
      }
      else
      {
        // On failure configText still holds the stored copy, which may be blank, and parsing below
        // still runs on it.
        reportProgress("error");
      }
      try
      {
        config = parseConfig(configText);
      }
      catch (Exception e)
      {
        // Any parse exception is handled like absent text.
        config = null;
      }
      try
      {
        // A config counts as usable only if it contains the home module's key. Only then is it
        // saved, applied and used for tracking.
        if (config != null && config.get(HomeModule.moduleName) != null)
        {
          // Both values are saved before applyConfig. If applying throws, the text stays saved
          // while the catch below clears the URL.
          AppState.put(IntentExtras.configPref, configText);
          AppState.put(IntentExtras.configUrl, this.configUrl);
          applyConfig(config);
          if (ContentLookup.infoModule.getConfig() != null)
          {
            String organization = ContentLookup.infoModule.getConfig().getString("organization");
            AppState.put(IntentExtras.infoOrganization, organization);
            AnalyticsSettings.getInstance().setOrganization(organization);
            String analytic = ContentLookup.infoModule.getConfig().getString("dubAnalytic");
            // Keeps the part before the first '~'. For example, "abc~east" becomes "abc". The
            // unsplit value was already stored and passed to AnalyticsSettings above.
            if (!HttpUtil.isBlank(organization) && organization.split("~") != null) {
              organization = organization.split("~")[0];
            }
            String trackingBase;
            if (!HttpUtil.isBlank(analytic) && !HttpUtil.isBlank(organization))
            {
              // The decryption key is built from the organization prefix and the service tag. The
              // finally block resets it, so later users of Base64Encoder get the default key even
              // if decoding throws.
              Base64Encoder.key = "ExampleVendor_" + organization + "_" + ContentLookup.infoModule.getConfig().getString("serviceTag");
              byte[] decrypted = null;
              try
              {
                decrypted = Base64Encoder.decrypt(Base64.decode(analytic, 0));
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              finally
              {
                // restore the default key
                Base64Encoder.key = "1234567891123456";
              }
              // If decoding or decryption fails, the base falls back to the UAT tracking resource.
              // Otherwise the trimmed decrypted text becomes the base.
              trackingBase = decrypted == null ? this.context.getString(R.string.TRACKING_URL_UAT) : new String(decrypted).trim();
            }
            else
            {
              trackingBase = this.context.getString(R.string.TRACKING_URL_UAT);
            }
            // For a base X the result is X/activity/capture/mobile.
            String captureUrl = trackingBase + "/activity/capture/mobile";
            String savedUrl;
            // A non-blank Constants.trackingUrl takes precedence over the AppState value as the
            // URL to compare against.
            if (!HttpUtil.isBlank(Constants.trackingUrl)) {
              savedUrl = Constants.trackingUrl;
            } else {
              savedUrl = AppState.get(IntentExtras.infoAnalytic);
            }
            // The condition reduces to this: the capture URL is non-blank, and the saved URL is
            // either blank or differs ignoring case. The tracker is reloaded and the URL saved
            // only in that case.
            if (!HttpUtil.isBlank(captureUrl) && (!HttpUtil.isBlank(savedUrl) && !captureUrl.equalsIgnoreCase(savedUrl) || HttpUtil.isBlank(savedUrl)))
            {
              AnalyticsSettings.getInstance().setTrackingUrl(captureUrl);
              AppState.put(IntentExtras.infoAnalytic, captureUrl);
              Tracker.getInstance().reload();
            }
          }
          // Runs after any successful apply, even when the info module has no config.
          ThemeColors.loadColors(this.context);
        }
        else
        {
          // A parsed config without the home module is saved under the institution key instead of
          // the main config key. The config URL is cleared in both cases.
          if (config != null) {
            AppState.put(IntentExtras.institutionConfig, configText);
          }
          AppState.put(IntentExtras.configUrl, (String)null);
        }
      }
      catch (Exception e)
      {
        // Any exception while saving or applying clears the stored config URL. The parsed node is
        // still returned.
        AppState.put(IntentExtras.configUrl, (String)null);
      }
      // keep the task running for at least two seconds
      long elapsed = System.currentTimeMillis() - startTime;
      if (elapsed < 2000L) {
        try
        {
          // Sleeps only the remainder. For example, 700 ms elapsed gives a 1300 ms sleep. An
          // interrupt ends the wait early without rethrowing.
          Thread.sleep(2000L - elapsed);
        }
        catch (InterruptedException e) {}
      }
    }
    return config;
  }
  
  @Override
  protected Object doInBackground(Object[] params)
  {
    return loadConfig(params);
  }
}
