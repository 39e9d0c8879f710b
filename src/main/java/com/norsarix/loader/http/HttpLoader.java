package com.norsarix.loader.http;

import com.norsarix.loader.Constants;
import com.norsarix.loader.RequestDispatcher;
import com.norsarix.loader.ResourceLoader;
import com.school.model.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Opens http(s) URLs for the loader: a GET, or a POST of the request's body when it has one, with
 * the request's headers and credentials. A status other than 2xx gives no stream; resultCode and
 * resultMessage then hold the status and its text.
 */
public class HttpLoader extends ResourceLoader {

    public HttpLoader(RequestDispatcher loader) {
        super(loader);
    }

    @Override
    protected InputStream openRemote(HttpRequest req) {
        contentType = null;
        resultCode = 0;
        resultMessage = null;
        try {
            // buildUrl adds the token or the Authorization header
            String url = buildUrl(req);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout((int) Constants.connectionTimeout);
            connection.setReadTimeout((int) Constants.connectionTimeout);
            if (Constants.userAgent != null) {
                connection.setRequestProperty("User-Agent", Constants.userAgent);
            }
            Hashtable headers = req.getHeaders();
            if (headers != null) {
                for (Enumeration names = headers.keys(); names.hasMoreElements(); ) {
                    String name = (String) names.nextElement();
                    connection.setRequestProperty(name, (String) headers.get(name));
                }
            }
            byte[] body = req.getBodyBytes();
            if (req.getBodyType() == 1 && body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            resultCode = connection.getResponseCode();
            resultMessage = connection.getResponseMessage();
            String lastModified = connection.getHeaderField("Last-Modified");
            contentType = lastModified != null ? lastModified : connection.getHeaderField("ETag");
            if (resultCode >= 200 && resultCode < 300) {
                resultCode = 0;
                return connection.getInputStream();
            }
            connection.disconnect();
        } catch (Exception e) {
            resultCode = 999;
            resultMessage = e.getMessage();
        }
        return null;
    }
}
