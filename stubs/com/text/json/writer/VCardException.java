// Stand-in for a renamed JSON writer class of a bundled library: the error of a malformed JSON build
// (org.json.JSONException).
package com.text.json.writer;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
