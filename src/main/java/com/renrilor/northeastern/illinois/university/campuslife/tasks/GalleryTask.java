/*
 * Downloads an XML gallery description and turns the image entries of its first gallery element
 * into Photo objects. loadGalleryImages sends the request, extracts the text through TextModel,
 * and walks the document with an XmlPullParser. It builds one Hashtable per image from the image's
 * url and title child elements. Request errors and missing responses are logged and reported as
 * "error"; a blank body or a document with no gallery element returns null without a report.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.util.Xml;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Photo;
import com.school.model.Photos;
import com.school.model.TextModel;
import com.net.http.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public class GalleryTask extends TaskBase
{
  private String url;
  /**
   * When true, the request mode comes from isCached for the request's qualified name; otherwise
   * mode 0 is used.
   */
  private boolean useCacheKey;
  private boolean withAuth;

  public GalleryTask(String url, boolean useCacheKey, boolean withAuth)
  {
    this.url = url;
    this.useCacheKey = useCacheKey;
    this.withAuth = withAuth;
  }

  /**
   * Returns the gallery's photos, or null on a failed request or when no gallery element is found.
   */
  protected Photo[] loadGalleryImages(Object... params)
  {
    Photo[] photos = null;
    ByteArrayInputStream stream = null;
    if (!HttpUtil.isBlank(this.url))
    {
      HttpRequest request = new HttpRequest(this.url.trim());
      if (this.withAuth)
        request.setCredentials(AuthProvider.getInstance());
      request.setMode(this.useCacheKey ? isCached(request.getQualifiedName()) : 0);
      request.setState(2008);
      NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.connectTimeoutMillis * 3L);
      if (response != null)
      {
        if (!response.hasError())
        {
          String xml = TextModel.from(response.getValue()).getText();
          if (!HttpUtil.isBlank(xml))
          {
            XmlPullParser parser = Xml.newPullParser();
            Photos gallery = null;
            try
            {
              stream = new ByteArrayInputStream(xml.getBytes());
              parser.setInput(new InputStreamReader(stream));
              int eventType = parser.getEventType();
              boolean done = false;
              // Holds the current image's fields. It is created only inside a gallery, so the
              // END_TAG branch can add to gallery without a null check.
              Hashtable<String, String> image = null;
              gallery = null;
              // Collects the <image> entries of the first <gallery> element
              for (; eventType != XmlPullParser.END_DOCUMENT && !done; eventType = parser.next())
              {
                switch (eventType)
                {
                  case XmlPullParser.START_DOCUMENT:
                    break;
                  case XmlPullParser.START_TAG:
                  {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("gallery"))
                    {
                      // An opening gallery tag starts an empty Photos; image and field tags seen
                      // before any gallery are ignored.
                      gallery = new Photos();
                      break;
                    }
                    if (gallery != null)
                    {
                      if (name.equalsIgnoreCase("image"))
                      {
                        image = new Hashtable<>();
                        break;
                      }
                      if (image != null)
                      {
                        if (name.equalsIgnoreCase("url"))
                        {
                          // Values are stored under the tag name as written in the document, so
                          // "URL" and "url" become different keys.
                          image.put(name, parser.nextText());
                          break;
                        }
                        if (name.equalsIgnoreCase("title"))
                        {
                          String title = parser.nextText();
                          // A blank title is stored as an empty string, so the map holds a title
                          // key whenever that element was present.
                          if (HttpUtil.isBlank(title))
                            title = "";
                          image.put(name, title);
                        }
                      }
                    }
                    break;
                  }
                  case XmlPullParser.END_TAG:
                  {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("image") && image != null)
                    {
                      gallery.addPhoto(new Photo(image));
                      break;
                    }
                    // Closing the gallery sets done, which ends the loop, so any later gallery is
                    // never read.
                    if (name.equalsIgnoreCase("gallery"))
                      done = true;
                    break;
                  }
                  default:
                    break;
                }
              }
            }
            catch (Exception exception)
            {
              // Unreadable gallery XML yields whatever was parsed so far
            }
            finally
            {
              // The stream is closed whether parsing succeeds or throws.
              HttpUtil.closeQuietly(stream);
            }
            if (gallery != null)
              return gallery.getPhotos();
          }
          photos = null;
        }
        else
        {
          Logger.log("Error: " + response.getMessage() + "\nFrom: " + this.url);
          reportProgress("error");
        }
      }
      else
      {
        Logger.log("Timed out waiting for a response from the network.\nFrom: " + this.url);
        reportProgress("error");
      }
    }
    return photos;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return loadGalleryImages(params);
  }
}
