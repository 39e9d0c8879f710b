/*
 * Builds a JSON request envelope holding fixed client fields from Constants, the service location
 * and a DTO slot that starts as an empty array. Subclasses fill the slot through send, which
 * replaces it with a JSON object, and render returns the whole envelope as text. escapeDates
 * serves subclasses that embed serialized JSON as a string.
 */
package com.b.a.tracking2;

import com.norsarix.loader.Constants;
import com.analytics.sdk.service.model.ServiceKeys;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceRequest implements Renderable
{
  private String serviceLocation;
  
  private JSONObject client;
  
  

  public ServiceRequest(String serviceLocation)
  {
    this.serviceLocation = serviceLocation;
    initClient();
  }
  
  // escapes the slashes of "/Date(...)/" values in serialized JSON
  static String escapeDates(String dto)
  {
      StringBuffer sb = null;
      if(dto != null)
      {
          sb = new StringBuffer(dto);
     
      
         // Puts a backslash before each slash of a quoted /Date(...)/ value; offset counts earlier
         // inserts so positions found in dto line up with sb. Example: {"d":"/Date(5)/"} finds
         // index 5, inserts at 6, finds the closing at 13 and inserts at 15, giving
         // {"d":"\/Date(5)\/"}. Null input returns null.
         int index = dto.indexOf("\"/Date");
         int offset = 0;
         while (index > 0 &&  index < dto.length() - 3)
                
         {
              sb.insert(1+index + offset++,'\\');
              int ending = dto.indexOf(")/\"", index);
              if (ending > 0)
              {
                  sb.insert(1+ending + offset++,'\\');
              }
                  
              // Resumes after the closing marker when one was found, otherwise one past the
              // current match.
              index = dto.indexOf("\"/Date", ending > 0 ? ending : index + 1);
         }
     }
     return sb == null ? null : sb.toString();
      
  }
  
  private void initClient()
  {
    if (client == null)
    {
      client = new JSONObject();
      try
      {
        client.put("ExternalAPIKey", Constants.deviceId);
        client.put("ServiceLocation", serviceLocation);
        client.put("ActionVerb", Constants.httpMethod);
        client.put("APIVersion", Constants.apiVersion);
        client.put("Source", Constants.sourceName);
        client.put(ServiceKeys.KEY_DTO, new JSONArray());
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
  }
  
  @Override
  public String render()
  {
    return client.toString();  
  }
  
  void send(JSONObject dto)
  {
    try
    {
      // Replaces the empty array placed by initClient; calling again overwrites the previous DTO.
      client.put(ServiceKeys.KEY_DTO, dto);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

}
