/*
 * A worker thread that drains three request queues in strict priority order and serves each
 * request from the local cache first. enqueue, called by the dispatcher under its lock, files a
 * request by its retries value. run takes the oldest request from the highest non-empty queue. A
 * cache hit is parsed and delivered at once and may be followed by a remote load, so the caller
 * can get two results for one request; a miss goes straight to the worker's loader. When all
 * queues are empty the thread waits until the dispatcher notifies it.
 */
package com.norsarix.loader;

import com.norsarix.loader.http.HttpLoader;
import com.b.a.a.storage.LocalCache;
import com.school.model.DataNode;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

class WorkerThread extends Thread {

    /**
     * Filled by the dispatcher's thread and drained by this one. Vector's synchronized methods
     * cover each single add or remove.
     */
    private Vector priorityQueue = new Vector();
    private Vector normalQueue = new Vector();
    private Vector lowQueue = new Vector();

    public WorkerThread() {
    }

    private void processRequest(final HttpRequest req, final InputStream inputStream) {
        HttpUtil.logRequest(req.getCode(), req, true);
        final DataNode response = RequestDispatcher.instance.parse(req, inputStream);
        final NetworkResponse respTime = new NetworkResponse(response);
        // The tag comes from the cache's current content type. It is set only when the request has
        // a cache name and that type is not blank.
        if (req.getQualifiedName() != null) {
            final String eTag = LocalCache.getInstance().getContentType();
            if (!HttpUtil.isBlank(eTag)) {
                respTime.setTag(eTag);
            }
        }
        HttpUtil.logResponse(req.getCode(), respTime, true);
        RequestDispatcher.instance.deliverResult(1001, req.getCode(), respTime);
    }

    private boolean isCacheExpired() {
        // True when the last update is more than maxAgeMillis old, for example an update two hours
        // ago against a one-hour limit. A last-updated time of 0 counts as expired.
        return LocalCache.getInstance().getLastUpdated() < (System.currentTimeMillis() - RequestDispatcher.maxAgeMillis);
    }

    private InputStream openCachedStream(final HttpRequest req) {
        InputStream inputStream = null;
        // Mode 2 never reads the cache. Every other mode tries the bytes stored under the
        // request's qualified name.
        switch (req.getMode()) {
            case 2:
                break;

            default:
                final String fileName = req.getQualifiedName();
                if (fileName != null) {
                    final byte[] data = LocalCache.getInstance().load(fileName);
                    if (data != null) {
                        inputStream = new ByteArrayInputStream(data);
                    }
                }
        }
        return inputStream;
    }

    public void enqueue(final HttpRequest req) {
        // A value of 10 goes to the priority queue, 1 to the low queue, and any other value to the
        // normal queue. The order of the cases does not change this.
        switch (req.getRetries()) {
            case 10: //高优先级请求
                this.priorityQueue.addElement(req);
                break;

            //普通请求
            default:
                this.normalQueue.addElement(req);
                break;

            case 1: //低优先级
                this.lowQueue.addElement(req);
        }
    }

    @Override
    public void run() {
        // One loader per worker, built from the dispatcher that is current when the thread starts,
        // so its result fields are not shared between threads.
        final HttpLoader ldr = new HttpLoader(RequestDispatcher.instance);
        while (true) {
            HttpRequest r = null;
            if (this.priorityQueue.size() > 0) {
                r = (HttpRequest) this.priorityQueue.elementAt(0);
                this.priorityQueue.removeElementAt(0);
            } else if (this.normalQueue.size() > 0) {
                r = (HttpRequest) this.normalQueue.elementAt(0);
                this.normalQueue.removeElementAt(0);
            } else if (this.lowQueue.size() > 0) {
                r = (HttpRequest) this.lowQueue.elementAt(0);
                this.lowQueue.removeElementAt(0);
            }

            if (r != null) {
                //get the in stream if it is exists in the cache
                final InputStream is = openCachedStream(r);
                if (is == null) {
                	ldr.load(r); //directly load from remote
                	continue;
                }
                //deliver the cached result
                processRequest(r, is);
                //mode 3 or an expired cache also reloads from remote
                if (r.getMode() == 3 || isCacheExpired()) {
                	ldr.load(r); 
               }
            } else {
                synchronized (this) {
                    try {
                        // Rechecked under the monitor. The dispatcher's notify needs the same
                        // monitor, so it can only arrive after wait has released it.
                        if (this.priorityQueue.isEmpty() && this.normalQueue.isEmpty() && this.lowQueue.isEmpty()) {
                            this.wait();
                        }
                    } catch (final Throwable ignored) {
                    	ignored.printStackTrace();
                    }
                }
            }
        }
    }
}
