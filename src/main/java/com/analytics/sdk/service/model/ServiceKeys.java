package com.analytics.sdk.service.model;

/**
 * Keys of the tracking service's request body.
 */
public class ServiceKeys {
    public static final String KEY_DTO = "DTO";
}
