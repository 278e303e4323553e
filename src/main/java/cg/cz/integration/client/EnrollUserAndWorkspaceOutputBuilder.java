/*
 * Extends the doctor response with enrollment results: the invitation status, the workplace
 * mapping status, the user status and a list of workplaces the user can be assigned to.
 */
package cg.cz.integration.client;

import cg.cz.integration.server.meddi.dto.WorkspaceWrapper;
import cg.cz.support.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnrollUserAndWorkspaceOutputBuilder extends GetDoctorOutputBuilder{


    public void setInvitationStatus(final InvitationStatusOutputBuilder builder) {
        json.put("invitationstatus", JSONHelper.NormalizeNull(builder.build()));
    }

    public void setWorkplaceMappingStatus(final String workplaceMappingStatus) {
        json.put("workplacemappingstatus", JSONHelper.NormalizeNull(workplaceMappingStatus));
    }

    /**
     * Adds one id/name entry per workspace, in array order. A null array throws
     * NullPointerException in the loop. An empty array adds nothing and leaves the key absent.
     */
    public void appendAvailableWorkplacesForAssign(final WorkspaceWrapper[] availableWorkplacesForAssign)
    {
        for(WorkspaceWrapper wsw: availableWorkplacesForAssign) {
            this.appendAvailableWorkplaceForAssign(wsw.getId(), wsw.getName());
        }
    }

    public void setUserStatus(final String userStatus) {
        json.put("userstatus", JSONHelper.NormalizeNull(userStatus));
    }

    public void appendAvailableWorkplaceForAssign(final String id, final String name) {
        // The array is created on the first append, so the key stays out of the output until at
        // least one workplace is added.
        JSONArray jsonArray = json.optJSONArray("availableworkplacesforassign");
        if (null == jsonArray) {
            jsonArray = new JSONArray();
            json.put("availableworkplacesforassign", jsonArray);
        }

        JSONObject workspaceObject = new JSONObject();
        workspaceObject.put("id", JSONHelper.NormalizeNull(id));
        workspaceObject.put("name", JSONHelper.NormalizeNull(name));

        jsonArray.put(workspaceObject);
    }
}
