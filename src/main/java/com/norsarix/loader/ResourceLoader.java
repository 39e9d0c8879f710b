/*
 * Fetches a request's bytes, caches them and hands them to the dispatcher for parsing, delivering
 * one result per load. fetch refuses in mode 1, opens URLs starting with "http" through the
 * subclass's openRemote, and reads anything else as a classpath resource. The stream is then
 * copied into memory when it cannot be reset, and re-encoded into Constants.CHARSET when detection
 * finds another encoding. load stores the stream in the cache unless the mode forbids it, parses
 * it through the dispatcher, and delivers the parsed node or the recorded resultMessage and
 * resultCode under event 1001. buildUrl applies the request's credentials as a token parameter or
 * a Basic authorization header.
 */
package com.norsarix.loader;

import com.b.a.a.storage.LocalCache;
import com.school.model.AuthProvider;
import com.school.model.DataNode;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class ResourceLoader {

    /**
     * Used as the tag on a successful result and passed to the cache. It is not assigned in this
     * class.
     */
    protected String contentType;
    /**
     * Failure details carried into the result when fetch or parse yields nothing: 996 when the
     * mode forbids fetching, 999 when copying the stream fails.
     */
    protected int resultCode;
    protected String resultMessage;
    private RequestDispatcher loader;
    /**
     * Scratch buffer reused by every copyStream call. It is reset after each copy, so bytes never
     * carry over to the next one.
     */
    private ByteArrayOutputStream buffer;

    public ResourceLoader(final RequestDispatcher loader) {
        this.loader = loader;
        this.buffer = new ByteArrayOutputStream(8192);
    }
    
    /**
     * Copies a stream that does not support mark/reset into memory so that
     * it can be reset; the source stream is then closed. Streams that
     * support mark are returned unchanged.
     *
     * @param inStream The input stream to read from.
     * @return A resettable stream, or null if the stream is null or copying fails.
     */
    private InputStream copyStream(final InputStream inStream) {
        InputStream repeatableIS = inStream;
        // Streams that support mark skip the copy and are not closed here.
        if (inStream != null && !inStream.markSupported()) {
            repeatableIS = null;
            try {
                final byte[] buffer = new byte[8192];
                int read;
                try {
                    // A read error ends the copy; null is returned, with code 999 as a failed
                    // open gives, instead of the bytes read so far.
                    while ((read = inStream.read(buffer)) > 0) {
                        this.buffer.write(buffer, 0, read);
                    }
                    repeatableIS = new ByteArrayInputStream(this.buffer.toByteArray());
                } catch (Exception e) {
                    resultCode = 999;
                    resultMessage = e.getMessage();
                }
            } catch (final Throwable t) {
                t.printStackTrace();
            } finally {
                // Runs on success and on failure alike, emptying the shared buffer and closing the
                // source.
                buffer.reset();
                HttpUtil.closeQuietly(inStream);
            }
        }
        return repeatableIS;
    }

    // Re-encodes the stream from the given encoding into Constants.CHARSET.
    private InputStream convertEncoding(final InputStream inStream, final String encoding) {
        if (inStream != null) {
            InputStreamReader inputStreamReader = null;
            OutputStreamWriter outputStreamWriter = null;
            ByteArrayOutputStream outStream = null;
            try {
                char[] buffer = new char[8192];
                outStream = new ByteArrayOutputStream(8192);
                // The reader decodes with the detected encoding and the writer re-encodes into
                // Constants.CHARSET. An unsupported encoding name throws an IOException here, so
                // null is returned and fetch yields no stream.
                inputStreamReader = new InputStreamReader(inStream, encoding);
                outputStreamWriter = new OutputStreamWriter(outStream, Constants.CHARSET);
                int read;
                while ((read = inputStreamReader.read(buffer)) > 0) {
                    outputStreamWriter.write(buffer, 0, read);
                }
                // Pushes the writer's buffered bytes into outStream before its contents are copied
                // out.
                outputStreamWriter.flush();
                return new ByteArrayInputStream(outStream.toByteArray());
            } catch (final IOException ignore) {
                ignore.printStackTrace();
            } finally {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (final IOException ignore) {
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (final IOException ignore) {
                    }
                }
                // The source is closed after conversion, and callers only receive the new
                // in-memory stream.
                HttpUtil.closeQuietly(inStream);
                HttpUtil.closeQuietly(outStream);
            }
        }
        return null;
    }

    private void cacheResult(final HttpRequest req, final String contentType, final InputStream inStream) {
        // Modes 1 and 2 skip writing. Mode 1 is served only from the cache, which fetch never
        // fills, and mode 2 bypasses both the cache read and the cache write.
        switch (req.getMode()) {
            case 1:
            case 2:
                break;

            default:
                final String fileName = req.getQualifiedName();
                if (fileName != null) {
                    LocalCache.getInstance().store(fileName, contentType, inStream);
                }
        }
    }

    private InputStream fetch(final HttpRequest req) {
        InputStream inStream = null;
        if (req != null && req.getUrl() != null) {
            // Unless Constants.CACHE_REQUESTS_WITH_BODY is set, a request with a body of type 1 is
            // switched to mode 2, so its response is not stored.
            if (!Constants.CACHE_REQUESTS_WITH_BODY && req.getBodyType() == 1 && req.getBodyBytes() != null) {
                req.setMode(2);
            }
            // Mode 1 never goes to the network, and load then reports 996 with "NOT CACHED".
            if (req.getMode() == 1) {
                resultCode = 996;
                resultMessage = "NOT CACHED";
            } else {
                // The lowercase test also matches https and uppercase schemes. Any other URL is
                // looked up as a resource through this object's class.
                if (req.getUrl().toLowerCase().startsWith("http")) {
                    inStream = openRemote(req);
                } else { //read resource
                    inStream = this.getClass().getResourceAsStream(req.getUrl());
                }
                if (inStream != null) {
                    //repeatable input stream
                    inStream = copyStream(inStream);
                    // The copy comes first so that the stream supports reset before anything reads
                    // from it. A stream already in Constants.CHARSET is passed on unchanged.
                    final String encoding = HttpUtil.detectEncoding(inStream);
                    if (!Constants.CHARSET.equals(encoding)) {
                        inStream = convertEncoding(inStream, encoding);
                    }
                }
            }
        }
        return inStream;
    }

    protected abstract InputStream openRemote(HttpRequest req);

    /**
     * Each call delivers exactly one result with event 1001, whichever branch runs, and logs it.
     */
    protected void load(final HttpRequest req) {
    	DataNode result = null;
    	NetworkResponse notification = null;
    	HttpUtil.logRequest(req.getCode(), req, false);
        InputStream inStream = fetch(req);
        if (inStream != null) {
        	// The stream is stored before parsing, and a successful result is tagged with the
        	// contentType field.
        	this.cacheResult(req, contentType, inStream);
        	result = loader.parse(req, inStream);
            if (result != null) {
                notification = new NetworkResponse(result);
                notification.setTag(contentType);
                loader.deliverResult(1001, req.getCode(), notification);
            } else {
                // A null parse result reports the failure details last recorded in resultMessage
                // and resultCode.
                notification = new NetworkResponse(resultMessage, resultCode);
                loader.deliverResult(1001, req.getCode(), notification);
            }
        } else {
            notification = new NetworkResponse(resultMessage, resultCode);
            loader.deliverResult(1001, req.getCode(), notification);
        }
        HttpUtil.logResponse(req.getCode(), notification, false);
    }

    /**
     * Returns the request URL with credentials applied. A type-1 provider adds its token as a
     * query parameter unless the URL already holds "token=". A type-2 provider with both username
     * and password adds a header to the request instead and leaves the URL unchanged.
     */
    protected String buildUrl(final HttpRequest req) {
        String url = null;
        if (req != null) {
            url = req.getUrl();
            final AuthProvider provider = req.getCredentials();
            if (provider != null) {
                if (provider.getType() == 1) {
                    final String accessToken = provider.getToken();
                    if (accessToken != null && url.indexOf("token=") < 0) {
                        if (url.indexOf('?') > 0) {
                            url = url + "&token=" + HttpUtil.urlEncode(accessToken);
                        } else {
                            url = url + "?token=" + HttpUtil.urlEncode(accessToken);
                        }
                    }
                } else if (provider.getType() == 2 && 
                		provider.getUsername() != null && provider.getPassword() != null) {
                    final String userInfo = provider.getUsername() + ":" + provider.getPassword();
                    // The text "user:password" is base64-encoded and placed after the word Basic.
                    final String base64Header = "Basic " + HttpUtil.base64Encode(userInfo);
                    req.addHeader("Authorization", base64Header);
                }
            }
        }
        return url;
    }
}
