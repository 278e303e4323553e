/*
 * Reads the izam field of an invitation-proposal request. A missing key yields an empty string,
 * and validation checks only prac and zam.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class GetUserInvitationProposalInputWrapper extends GenericInputWrapper {


    public GetUserInvitationProposalInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getIzam()
    {
        String result = json.optString("izam");
        return result;
    }


}
