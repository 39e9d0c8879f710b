/*
 * Holds the settings of one outgoing HTTP call: URL, headers, body bytes and body type,
 * credentials, mode, timeout, retry count, state and enabled flag. Each body setter serializes its
 * input to text, encodes it with Constants.CHARSET, marks the body type as 1 and, except for
 * setBodyBytes, sets the Content-Type header. getQualifiedName derives a name from the URL plus,
 * for body type 1, the encoded body. The name is cached on first call, so body changes made
 * afterwards do not alter it.
 */
package com.school.model;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.app.net.RequestParameters;
import com.b.a.recurrence.PropertyFactory;
import com.b.a.tracking2.Renderable;

import java.util.Hashtable;

public class HttpRequest {
    private int code;
    private Hashtable headers;
    /**
     * Initial value only; the full constructor always overwrites it.
     */
    private int mode = Constants.DEFAULT_MODE;
    private String url;
    private String qualifiedName;
    private byte[] bodyBytes;
    /**
     * 1 is the value every body setter assigns, and buildName checks for it.
     */
    private int bodyType;
    private int state;
    private int timeout;
    private int retries;
    private AuthProvider credentials;
    private boolean enabled;
    private PropertyFactory handler;

    public HttpRequest(String url) {
        // No credentials, no body, body type 0, timeout 0 and not secure.
        this(url, null, null, 0, 0, false);
    }

    public HttpRequest(String url, AuthProvider credentials) {
        this(url, credentials, null, 0, 0, false);
    }

    public HttpRequest(String url, AuthProvider credentials, byte[] content, int bodyType, int timeout, boolean secure) {
        this.url = url;
        this.bodyBytes = content;
        this.credentials = credentials;
        this.bodyType = bodyType;
        this.timeout = timeout;
        // Secure requests get mode 2; all others get Constants.DEFAULT_MODE.
        mode = (secure == true) ? 2 :
                Constants.DEFAULT_MODE;
        // Every new request starts with 5 retries, state 0 and disabled.
        retries = 5;
        state = 0;
        enabled = false;
    }

    private String buildName() {
        // With body type 1 the encoded body is appended to the URL, so two requests to the same
        // URL with different bodies get different names.
        String name = getBodyType() == 1 ?
                (getUrl() + Logger.encode(getBodyBytes())) :
                getUrl();
        return name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(RequestParameters request) {
        if (request != null) {
            // The body type and header are set before encoding, so they stay set even when encode
            // returns null or the charset conversion throws.
            setBodyType(1);
            addHeader("Content-Type", Constants.CONTENT_TYPE);
            String content = request.encode();
            if (content != null) {
                try {
                    bodyBytes = content.getBytes(Constants.CHARSET);
                } catch (Throwable t) {
                }
            }
        }
    }

    public void setCredentials(AuthProvider provider) {
        this.credentials = provider;
    }

    public void setBody(DataObject body) {
        if (body != null) {
            setBodyType(1);
            addHeader("Content-Type", Constants.CONTENT_TYPE);
            // Uses serialize, so subclass overrides such as the one in Profile decide the JSON
            // that is sent.
            String content = body.serialize();
            if (content != null) {
                try {
                    bodyBytes = content.getBytes(Constants.CHARSET);
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Same as setBody(DataObject), for a body that renders its own JSON text.
     */
    public void setBody(Renderable body) {
        if (body != null) {
            setBodyType(1);
            addHeader("Content-Type", Constants.CONTENT_TYPE);
            String content = body.render();
            if (content != null) {
                try {
                    bodyBytes = content.getBytes(Constants.CHARSET);
                } catch (Throwable t) {
                }
            }
        }
    }

    public void setName(String name) {
        this.qualifiedName = name;
    }

    public void addHeader(String name, String value) {
        // The header table is created on first use; a repeated name replaces the earlier value.
        if (headers == null) {
            headers = new Hashtable();
        }
        headers.put(name, value);
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public void setBodyBytes(byte[] bytes) {
        // A null array clears the body but leaves the body type unchanged.
        if (bytes != null) {
            setBodyType(1);
        }
        this.bodyBytes = bytes;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setState(int state) {
        this.state = state;
    }

    public PropertyFactory getHandler() {
        return handler;
    }

    public void setBodyType(int type) {
        this.bodyType = type;
    }

    public int getState() {
        return state;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Hashtable getHeaders() {
        // Null until the first header has been added.
        return headers;
    }

    public String getQualifiedName() {
        // Computed once and cached. Setting the name to null makes the next call rebuild it from
        // the current URL and body.
        if (qualifiedName == null) {
            qualifiedName = buildName();
        }
        return qualifiedName;
    }

    public int getMode() {
        return mode;
    }

    public AuthProvider getCredentials() {
        return credentials;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public String getUrl() {
        return url;
    }

    public int getBodyType() {
        return bodyType;
    }

    public String getPath() {
        return getUrl();
    }

    public void setAuthProvider(AuthProvider provider) {
        setCredentials(provider);
    }

    public void setRequestType(int state) {
        setState(state);
    }

    public void setOffset(int mode) {
        setMode(mode);
    }
}
