// Stand-in for a renamed JSON writer class of a bundled library: builds JSON text, handing on to
// org.json.JSONStringer.
package com.text.json.writer;

import org.json.JSONException;

public class VCardBuilder extends VCardProperty {

    public VCardBuilder endObject() throws VCardException {
        try {
            stringer.endObject();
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

    public VCardProperty key(String name) throws VCardException {
        try {
            stringer.key(name);
        } catch (JSONException e) {
            throw new VCardException(e.getMessage());
        }
        return this;
    }
}
