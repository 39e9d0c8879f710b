package com.b.a.tracking2;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.c.a.a.a_2;
import com.c.a.a.c;

import java.util.Hashtable;

public class TrackRequestBody extends ServiceRequest
{
 
  /**
   * Builds and hands over the tracking payload while the object is being constructed.
   */
  public TrackRequestBody(String serviceLocation,StringBuffer pageViews,Hashtable profileData)
  {
      super(serviceLocation);
    buildPayload(pageViews,profileData);
  }

  private void buildPayload(StringBuffer viewData,Hashtable profileData)
  {

    c dto = new c();    
    c trackingData = new c();
    try
    {
      String uId = profileData == null ? null : (String)profileData.get("UserId");
      if (uId == null)
      {
        // UserId is always present, as an empty string when profileData or its UserId is missing.
        uId = "";
      }
      
      trackingData.b("UserId", uId);
      trackingData.b("TrackingId", Logger.getTrackingId());

      if (profileData != null)
      {
        c profile = new c(profileData);      
        trackingData.b("Profile", profile);
      }
      
      if (viewData != null)
      {
        a_2 pageViews = new a_2(viewData.toString());
        trackingData.b("PageViews", pageViews);
      }
    
      // Tracking data is serialized first and its Date values escaped, then stored as one string
      // field next to the type name.
      dto.b(Constants.KEY_DTO_JSON, escapeDates(trackingData.toString()));  
      dto.b(Constants.KEY_DTO_TYPE, "TrackingData");
       
      send(dto);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }

  }



}
