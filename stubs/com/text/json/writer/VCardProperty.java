// Stand-in for a renamed JSON writer class of a bundled library: the JSON text being built
// (org.json.JSONStringer), as returned after a key, ready for its value.
package com.text.json.writer;

import org.json.JSONException;
import org.json.JSONStringer;

public class VCardProperty {
    protected final JSONStringer stringer = new JSONStringer();

    public VCardBuilder beginObject() throws VCardException {
        try {
            stringer.object();
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return (VCardBuilder) this;
    }

    public VCardBuilder beginArray() throws VCardException {
        try {
            stringer.array();
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return (VCardBuilder) this;
    }

    public VCardBuilder value(Object value) throws VCardException {
        try {
            stringer.value(value);
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return (VCardBuilder) this;
    }

    @Override
    public String toString() {
        return stringer.toString();
    }
}
