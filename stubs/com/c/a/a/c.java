// Stand-in for a renamed JSON object class of a bundled library: hands on to org.json.JSONObject.
package com.c.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class c extends JSONObject {

    public c() {
    }

    public c(Map map) {
        super(map);
    }

    /** Puts a value under the name, replacing any earlier one. */
    public c b(String name, Object value) throws JSONException {
        put(name, value);
        return this;
    }

    /** Puts a value under the name, replacing any earlier one. */
    public c a(String name, Object value) throws JSONException {
        put(name, value);
        return this;
    }
}
