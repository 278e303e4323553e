/*
 * Reads the "apicode" value from the request JSON and returns an empty string when that key is
 * absent.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class SetUserApiCodeInputWrapper extends GenericInputWrapper {


    public SetUserApiCodeInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getApiCode()
    {
        String result = json.optString("apicode");
        return result;
    }
}
