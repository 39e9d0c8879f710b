package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.norsarix.loader.Constants;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.b.a.tracking.RequestHandler;
import com.school.core.common.Logger;

import java.util.Random;

/**
 * Sends a request through the handler and blocks until its result arrives or the timeout passes.
 */
class ResponseWaiter extends RequestHandler {
    private NetworkResponse response;
    private int pendingState = 0;
    /**
     * The random id ties results to this waiter; results with any other id are ignored.
     */
    private int requestId = new Random().nextInt(Integer.MAX_VALUE);

    NetworkResponse sendAndWait(HttpRequest req, long timeoutMs) {
        response = null;
        // The request's pending state is kept only for suppression mode 0, or for mode 1 when
        // screen suppression is enabled. Otherwise it is 0.
        pendingState = (req.getBodyType() == 0 ||
                        req.getBodyType() == 1 && Constants.CACHE_REQUESTS_WITH_BODY) ? req.getMode() : 0;
        this.register(1001);
        synchronized (this) {
            // Sending while holding the monitor means onResult cannot notify before wait starts. A
            // timeoutMs of 0 waits with no limit. On timeout, response stays null.
            this.deliverResponse(1000, requestId, req);
            try {
                this.wait(timeoutMs);
            } catch (InterruptedException e) {
                Logger.log("REQUEST CANCELLED: " + req.getUrl());
                Thread.currentThread().interrupt();
            }
        }
        this.unregister(1001);
        return response;
    }

    @Override
    protected void onResult(int messageType, int id, NetworkResponse result) {
        if (id == requestId) {
            // a pending state of 3 drops the result
            boolean deliver = pendingState != 3;
            pendingState = 0;
            if (deliver) {
                response = result;
                synchronized (this) {
                    notify();
                }
            }
        }
    }
}
