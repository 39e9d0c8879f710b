// Stand-in for a renamed JSON writer class of a bundled library: builds JSON text, handing on to
// org.json.JSONStringer.
package com.lib.text.vcard;

import org.json.JSONException;
import org.json.JSONStringer;

public class VCardBuilder {
    private final JSONStringer stringer = new JSONStringer();

    public VCardBuilder startObject() throws VCardException {
        try {
            stringer.object();
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return this;
    }

    public VCardBuilder endObject() throws VCardException {
        try {
            stringer.endObject();
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return this;
    }

    public VCardBuilder startArray() throws VCardException {
        try {
            stringer.array();
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return this;
    }

    public VCardBuilder endArray() throws VCardException {
        try {
            stringer.endArray();
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return this;
    }

    public VCardBuilder key(String name) throws VCardException {
        try {
            stringer.key(name);
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return this;
    }

    /** A string, number, boolean, VCardArray or VCardValue. */
    public VCardBuilder value(Object value) throws VCardException {
        try {
            stringer.value(value);
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return this;
    }

    @Override
    public String toString() {
        return stringer.toString();
    }
}
