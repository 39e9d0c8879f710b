// Stand-in for a renamed JSON array class of a bundled library: hands on to org.json.JSONArray.
package com.c.a.a;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 extends JSONArray {

    public a_2() {
    }

    /** Parses the JSON text of an array. */
    public a_2(String json) throws JSONException {
        super(json);
    }
}
