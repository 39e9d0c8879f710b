/*
 * Routes loader events and turns fetched streams into parsed results. Event 1000 hands each
 * request, round-robin, to a fixed pool of worker threads. Event 1002 records a last-updated time
 * in the local cache, which the workers compare against maxAgeMillis. Workers and loaders call
 * parse, which picks a parser from a preset content type or by sniffing the stream's first bytes,
 * so the stream must support reset. The newest dispatcher is kept in the static instance, which
 * the workers read for parsing and for delivering results.
 */
package com.norsarix.loader;

import com.b.a.a.storage.LocalCache;
import com.school.model.BinaryModel;
import com.school.model.DataNode;
import com.school.model.HttpRequest;
import com.b.a.recurrence.ContentReader;
import com.b.a.recurrence.IcsParser;
import com.b.a.recurrence.PropertyFactory;
import com.b.a.recurrence.PropertyFactoryImpl;
import com.b.a.recurrence.RssFeedParser;
import com.b.a.recurrence.VCardParser;
import com.b.a.recurrence.XmlParser;
import com.b.a.tracking.RequestHandler;
import com.net.http.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 异步请求加载器
 */
public class RequestDispatcher extends RequestHandler {

    static RequestDispatcher instance;
    /**
     * Cache lifetime used by the workers: 3600000 ms is one hour, so a last-updated time older
     * than an hour makes a worker reload from remote.
     */
    static long maxAgeMillis = 3600000L;
    /**
     * Guards workerIndex so that concurrent dispatches advance the index and enqueue the request
     * as one step.
     */
    private static Integer lock2 = new Integer(1209);
    /**
     * Starts at -1 so the first request goes to worker 0.
     */
    private static int workerIndex = -1;
    private static WorkerThread[] workers;

    public RequestDispatcher() {
        // the dispatcher it replaces stops taking requests, so no request is fetched twice
        if (instance != null) { instance.unregister(1000); instance.unregister(1002); }
        // Assigned before the workers start, because each worker's run reads instance to build its
        // loader.
        instance = this;
        // Replaces the shared static pool, and the array length sets the round-robin range.
        workers = new WorkerThread[Constants.WORKER_COUNT];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new WorkerThread();
            workers[i].start();
        }
        register(1000);
        register(1002);
    }

    /**
     * Reads the rest of the given stream into a binary model.
     *
     * 读取所有的字节
     *
     * @param inStream The input stream to read from.
     * @return The bytes read, or null if the stream is null or reading fails.
     */
    private BinaryModel readAll(final InputStream inStream) {
        BinaryModel m = null;
        if (inStream != null) {
            ByteArrayOutputStream outStream = null;
            try {
                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, read);
                }
                m = new BinaryModel(outStream.toByteArray());
            } catch (final Throwable t) {
            } finally {
                HttpUtil.closeQuietly(outStream);
            }
        }
        return m;
    }

    // Uses the request's preset content type, otherwise sniffs the first 256 bytes and resets the stream.
    private int detectContentType(final HttpRequest req, final InputStream inStream) {
        // Defaults to 2011, which parse turns into an empty object "{}". This value is returned as
        // is when the stream yields no bytes.
        int contentType = 2011;
        if (req.getState() > 0) {
            contentType = req.getState();
        } else {
            byte[] buffer = new byte[256];
            try {
                final int read = inStream.read(buffer);
                if (read <= 0) {
                    return contentType;
                }
                // Lowercased so the markers match whatever their case. Only the first 256 bytes
                // are searched, and the first test that matches wins: a head holding both "<?xml"
                // and "rss" gives 2003, because rss is tested first.
                String headerStr = new String(buffer).toLowerCase();
                if (headerStr.indexOf("vcalendar") >= 0) {
                    contentType = 2000;
                } else if (headerStr.indexOf("vcard") >= 0) {
                    contentType = 2001;
                } else if (headerStr.indexOf("rss") >= 0) {
                    contentType = 2003;
                } else if (headerStr.indexOf("<feed") >= 0 || headerStr.indexOf("atom") >= 0) {
                    contentType = 2004;
                } else if (headerStr.indexOf("<plist") >= 0) {
                    contentType = 2005;
                } else if (headerStr.indexOf("<?xml") >= 0) {
                    contentType = 2008;
                } else if (headerStr.indexOf('{') < 0 && headerStr.indexOf('[') < 0) {
                    contentType = 2006;
                    // a zero byte marks binary data
                    for (int i = 0; i < read; i++) {
                        if (buffer[i] == 0) {
                            contentType = 2007;
                            break;
                        }
                    }
                } else {
                    // A brace or bracket with none of the markers is taken as JSON.
                    contentType = 2009;
                }
                // An enabled request forces text for everything except binary data.
                if (req.isEnabled() && contentType != 2007) {
                    contentType = 2006;
                }
                // Rewinds so the chosen parser reads from the first byte rather than after the
                // sniffed bytes. This needs a stream whose reset returns to the start.
                inStream.reset();
            } catch (Throwable t) {
            }
        }
        return contentType;
    }

    /**
     * Synchronized on the dispatcher, so parsing from all workers and loaders runs one call at a
     * time. Code 2010 only arrives through a preset state, and it uses the request's own factory
     * when there is one. Code 2007 (binary) and any unlisted code fall through to the raw byte
     * model.
     */
    protected synchronized DataNode parse(final HttpRequest req, final InputStream inStream) {
        switch (detectContentType(req, inStream)) {
            case 2000: // vcalendar
                return new IcsParser().parse(inStream);
            case 2001: // vcard
                return new VCardParser().parseVCard(inStream);
            case 2003: // rss
            case 2004: // atom
                return new RssFeedParser().parse(inStream);
            case 2005: // plist
                return new XmlParser().parseXml(inStream);
            case 2006: // text
                return new ContentReader().readContent(inStream);
            case 2008: // xml
                return new ContentReader().readContent(inStream);
            case 2009: // json
                return new PropertyFactoryImpl().createProperty(ContentReader.readAll(inStream));
            case 2010: {
                final PropertyFactory handler = req.getHandler();
                return handler != null ? handler.createProperty(ContentReader.readAll(inStream)) :
                        new ContentReader().readContent(inStream);
            }
            case 2011: // empty
                return new PropertyFactoryImpl().createProperty("{}");
            default:
            	return readAll(inStream);
        }
    }

    @Override
    protected void onResponse(final int event, final int reqCode, final HttpRequest req) {
        switch (event) {
            case 1002: {
                // A body that is not a decimal long, or no body at all, leaves 0, and
                // isCacheExpired treats that time as expired.
                long miniSeconds = 0;
                if (req != null) {
                    final byte[] bytes = req.getBodyBytes();
                    if (bytes != null) {
                        final String message = new String(bytes);
                        try {
                            miniSeconds = Long.parseLong(message);
                        } catch (Exception ignore) {
                        }
                        req.setBodyBytes(null);
                    }
                }
                LocalCache.getInstance().setLastUpdated(miniSeconds);
                break;
            }
            // hands the request to the next worker in turn
            case 1000:
                synchronized (lock2) {
                    // Wraps to 0 after the last worker, so with three workers the indexes run 0,
                    // 1, 2, 0.
                    workerIndex = workerIndex + 1 == workers.length ? 0 : workerIndex + 1;
                    workers[workerIndex].enqueue(req);
                    // notify needs the worker's monitor. The worker checks its queues and waits
                    // under that same monitor, so this wakeup cannot come between its check and
                    // its wait.
                    synchronized (workers[workerIndex]) {
                        workers[workerIndex].notify();
                    }
                }
        }
    }
}
