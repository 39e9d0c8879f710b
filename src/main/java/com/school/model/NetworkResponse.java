package com.school.model;

/**
 * Holds either a key with a status code or a node value, depending on the constructor. The other fields
 * stay null or 0.
 */
public class NetworkResponse {
    private String key;
    private int statusCode;
    private String tag;
    private DataNode value;

    public NetworkResponse(DataNode value) {
        this.value = value;
    }

    public NetworkResponse(String key, int statusCode) {
        this.key = key;
        this.statusCode = statusCode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * False for zero or negative status codes, and always false for instances built from a node.
     */
    public boolean hasError() {
        return (getStatusCode() > 0);
    }

    public String getKey() {
        return key;
    }

    public DataNode getValue() {
        return value;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return getKey();
    }

    public String getMessage() {
        return getKey();
    }

    public DataNode getBody() {
        return getValue();
    }

}
