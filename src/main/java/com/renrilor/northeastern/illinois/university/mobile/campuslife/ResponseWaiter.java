package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.campus.sdk.SdkConfig;
import com.campus.sdk.model.NetworkRequest;
import com.campus.sdk.model.NetworkResponse;
import com.b.a.tracking.RequestHandler;
import com.campus.sdk.util.Logger;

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

    NetworkResponse sendAndWait(NetworkRequest req, long timeoutMs) {
        response = null;
        // The request's pending state is kept only for suppression mode 0, or for mode 1 when
        // screen suppression is enabled. Otherwise it is 0.
        pendingState = (req.getSuppressionMode() == 0 ||
                        req.getSuppressionMode() == 1 && SdkConfig.screenSuppressionEnabled) ? req.getPendingState() : 0;
        this.register(1001);
        synchronized (this) {
            // Sending while holding the monitor means onResult cannot notify before wait starts. A
            // timeoutMs of 0 waits with no limit. On timeout, response stays null.
            this.sendMessage(1000, requestId, req);
            try {
                this.wait(timeoutMs);
            } catch (InterruptedException e) {
                Logger.log("REQUEST CANCELLED: " + req.getDescription());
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
