/*
 * Response builder for an invitation proposal, adding a lastname key next to the generic status
 * fields.
 */
package cg.cz.integration.client;

import cg.cz.support.JSONHelper;

public class GetUserInvitationProposalOutputBuilder extends GenericOutputBuilder {

    public void setLastName(final String lastName)
    {
        json.put("lastname", JSONHelper.NormalizeNull(lastName));
    }


}
