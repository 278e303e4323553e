/*
 * Reads the "pac" value from the request JSON. optString returns an empty string when the key is
 * missing.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class OpenCalendarInputWrapper extends GenericInputWrapper {


    public OpenCalendarInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getPac()
    {
        String result = json.optString("pac");
        return result;
    }
}
