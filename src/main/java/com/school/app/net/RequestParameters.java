package com.school.app.net;

/**
 * Parameters of a request body that encode themselves as the body text.
 */
public interface RequestParameters {

    String encode();
}
