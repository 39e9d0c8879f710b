// Stand-in for a renamed JSON writer class of a bundled library: the error of a malformed JSON build
// (org.json.JSONException).
package com.lib.text.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
