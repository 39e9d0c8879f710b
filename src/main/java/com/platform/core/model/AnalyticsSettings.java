package com.platform.core.model;

import com.norsarix.loader.Constants;

/**
 * The settings the tracker sends with each batch: they go into the Constants fields it reads.
 */
public class AnalyticsSettings {
    private static AnalyticsSettings instance;
    private String platform;
    private boolean debug;

    public static synchronized AnalyticsSettings getInstance() {
        if (instance == null) {
            instance = new AnalyticsSettings();
        }
        return instance;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The key the tracking service knows this app by (sent as ExternalAPIKey).
     */
    public void setAppKey(String appKey) {
        Constants.deviceId = appKey;
    }

    /**
     * The capture URL saved from the config of an earlier run.
     */
    public void setAnalyticsId(String analyticsId) {
        setTrackingUrl(analyticsId);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setAppName(String appName) {
        Constants.APP_NAME = appName;
    }

    public void setOrganization(String organization) {
        Constants.ORGANIZATION = organization;
    }

    public void setTrackingUrl(String trackingUrl) {
        Constants.trackingUrl = trackingUrl;
    }
}
