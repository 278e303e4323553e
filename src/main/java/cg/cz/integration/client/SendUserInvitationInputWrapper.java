/*
 * Reads the invitation fields from the request JSON, each getter fetching one key with optString.
 * A missing key and an empty value therefore both come back as an empty string.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class SendUserInvitationInputWrapper extends GenericInputWrapper {


    public SendUserInvitationInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getEmail()
    {
        String result = json.optString("email");
        return result;
    }

    /**
     * The value is stored under the key izam, not under a name matching the getter.
     */
    public String getInvitedZam()
    {
        String result = json.optString("izam");
        return result;
    }

    public String getFirstName()
    {
        String result = json.optString("firstname");
        return result;
    }

    public String getLastName()
    {
        String result = json.optString("lastname");
        return result;
    }

    public String getSalutationBefore()
    {
        String result = json.optString("salutationbefore");
        return result;
    }

    public String getSalutationAfter()
    {
        String result = json.optString("salutationafter");
        return result;
    }
}
