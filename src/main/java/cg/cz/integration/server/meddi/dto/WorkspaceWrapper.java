/*
 * Read-only view of one workplace object, giving its id, name, type and parent workplace id as
 * strings.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;

import org.json.JSONObject;

public class WorkspaceWrapper extends GenericInputWrapper {
    public WorkspaceWrapper(JSONObject json) {
        super(json);
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getParentWorkplaceId() {
        // optString gives "" when parentWorkplaceId is missing, so callers test for empty as well
        // as null.
        String result = json.optString("parentWorkplaceId");
        return result;
    }
}
