/*
 * Builds the JSON request body for inviting a user. Personal fields go at the top level of the
 * inherited json object. The workplace id and role ids go into one member object, which the
 * constructor wraps in a workplaceMembers array. Setters can run in any order, because that member
 * object is shared and changed in place.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.GenericBuilder;
import cg.cz.support.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteUserInputBuilder extends GenericBuilder {
    /**
     * This is the same object the constructor puts into the workplaceMembers array, so later puts
     * on it show up in the built body without adding it again.
     */
    JSONObject workplaceMember = new JSONObject();

    public InviteUserInputBuilder() {
        JSONArray workplaceMembers = new JSONArray();
        workplaceMembers.put(workplaceMember);
        json.put("workplaceMembers", workplaceMembers);
    }

    public void setFirstName(String value) {
        json.put("firstName", JSONHelper.NormalizeNull(value));
    }

    public void setLastName(String value) {
        json.put("lastName", JSONHelper.NormalizeNull(value));
    }

    public void salutationBefore(String value) {
        json.put("salutationBefore", JSONHelper.NormalizeNull(value));
    }

    public void salutationAfter(String value) {
        json.put("salutationAfter", JSONHelper.NormalizeNull(value));
    }

    public void setEmail(String value) {
        json.put("email", JSONHelper.NormalizeNull(value));
    }

    public void workplaceId(String value) {
        workplaceMember.put("workplaceId", JSONHelper.NormalizeNull(value));
    }

    public void setRoleIds(String[] value) {
        JSONArray roleIds = new JSONArray();
        // A null array throws NullPointerException in this loop, before NormalizeNull is reached.
        for (String roleId : value) {
            roleIds.put(roleId);
        }
        workplaceMember.put("roleId", JSONHelper.NormalizeNull(value));
    }
}
