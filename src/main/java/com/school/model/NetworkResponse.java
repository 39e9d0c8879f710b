package com.school.model;

/**
 * Holds either a message with a status code or a node value, depending on the constructor. The other fields
 * stay null or 0.
 */
public class NetworkResponse {
    private String message;
    private int statusCode;
    private String tag;
    private DataNode value;

    public NetworkResponse(DataNode value) {
        this.value = value;
    }

    public NetworkResponse(String message, int statusCode) {
        this.message = message;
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

    public DataNode getValue() {
        return value;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getMessage() {
        return message;
    }

    public DataNode getBody() {
        return getValue();
    }

}
