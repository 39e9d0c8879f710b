package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.SyncRequest;

public class NetworkRequestHelper extends SyncRequest {
    static String errorMessage = "Network timed out.";

    public static NetworkResponse sendRequest(HttpRequest request, long timeoutMs) {
        // A null request is never sent. A null response, whether from a null request, a timeout or
        // an interrupt, records status 999 with errorMessage.
        NetworkResponse response = request != null?(new ResponseWaiter()).sendAndWait(request, timeoutMs):null;
        lastStatus = response == null?999:response.getStatusCode();
        lastMessage = response == null?errorMessage:response.getMessage();
        return response;
    }
}
