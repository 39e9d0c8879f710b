package com.school.app.net;

import com.net.http.util.HttpUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Form parameters of a request body, encoded as name=value pairs joined by '&'.
 */
public class RequestParameters extends Hashtable {

    public String encode() {
        StringBuffer sb = new StringBuffer();
        for (Enumeration keys = keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            if (sb.length() > 0) sb.append('&');
            sb.append(HttpUtil.urlEncode(key.toString())).append('=').append(HttpUtil.urlEncode(String.valueOf(get(key))));
        }
        return sb.toString();
    }
}
