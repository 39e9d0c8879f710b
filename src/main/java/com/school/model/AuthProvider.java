package com.school.model;

/**
 * The signed-in user's credentials, one for the whole app. Requests carrying it send the token as a
 * "token" URL parameter when there is one (type 1), otherwise the user name and password as HTTP
 * Basic authorization (type 2).
 */
public class AuthProvider {
    private static AuthProvider instance;
    private String token;
    private String username;
    private String password;
    private String userId;
    private String sessionId;

    public static synchronized AuthProvider getInstance() {
        if (instance == null) {
            instance = new AuthProvider();
        }
        return instance;
    }

    public static AuthProvider getCredentials() {
        return getInstance();
    }

    public static AuthProvider defaultCredentials() {
        return getInstance();
    }

    public static AuthProvider create() {
        return getInstance();
    }

    public static AuthProvider getCurrent() {
        return getInstance();
    }

    public int getType() {
        return (token != null) ? 1 : 2;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Replaces the session token; null makes the next request sign in again with name and password.
     */
    public void setCredentials(String token) {
        setToken(token);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserName(String username) {
        setUsername(username);
    }

    public void setUser(String username) {
        setUsername(username);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSession(String sessionId) {
        setSessionId(sessionId);
    }
}
