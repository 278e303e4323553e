/*
 * Keeps a JSONObject by reference. toJson returns that same object, and toString prints its JSON
 * text.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class GenericWrapper {

    protected final JSONObject json;

    public GenericWrapper(final JSONObject json)
    {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
