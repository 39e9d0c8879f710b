// Stand-in for a renamed JSON writer class of a bundled library: a JSON object parsed from its text
// (org.json.JSONObject).
package com.lib.text.vcard;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class VCardValue extends JSONObject {

    public VCardValue(String json) throws VCardException {
        try {
            JSONObject parsed = new JSONObject(json);
            for (Iterator<String> keys = parsed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, parsed.get(key));
            }
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
    }
}
