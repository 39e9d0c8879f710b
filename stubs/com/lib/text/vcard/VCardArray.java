// Stand-in for a renamed JSON writer class of a bundled library: a JSON array (org.json.JSONArray).
package com.lib.text.vcard;

import org.json.JSONArray;

public class VCardArray extends JSONArray {

    public VCardArray add(Object value) {
        put(value);
        return this;
    }
}
