/*
 * Builds a tracking request: the user id (empty when missing), tracking id, optional profile table
 * and optional page-view array go into one JSON object, which is serialized, date-escaped and
 * stored as a string in the DTO along with a type tag. Any failure while building is printed, and
 * the request keeps the empty DTO array set by ServiceRequest.
 */
package com.b.a.tracking2;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Hashtable;

public class TrackRequestBody extends ServiceRequest
{
 
  public TrackRequestBody(String serviceLocation,StringBuffer pageViews,Hashtable profileData)
  {
      super(serviceLocation);
    buildPayload(pageViews,profileData);
  }

  private void buildPayload(StringBuffer viewData,Hashtable profileData)
  {

    JSONObject dto = new JSONObject();    
    JSONObject trackingData = new JSONObject();
    try
    {
      String uId = profileData == null ? null : (String)profileData.get("UserId");
      if (uId == null)
      {
        uId = "";
      }
      
      trackingData.put("UserId", uId);
      trackingData.put("TrackingId", Logger.getTrackingId());

      if (profileData != null)
      {
        JSONObject profile = new JSONObject(profileData);      
        trackingData.put("Profile", profile);
      }
      
      if (viewData != null)
      {
        // viewData must hold JSON array text; otherwise a JSONException jumps to the catch before
        // send runs.
        JSONArray pageViews = new JSONArray(viewData.toString());
        trackingData.put("PageViews", pageViews);
      }
    
      dto.put(Constants.KEY_DTO_JSON, escapeDates(trackingData.toString()));  
      dto.put(Constants.KEY_DTO_TYPE, "TrackingData");
       
      send(dto);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }

  }



}
