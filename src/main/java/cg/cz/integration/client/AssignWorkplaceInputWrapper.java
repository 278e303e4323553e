/*
 * Reads the workplaceid field from an assign-workplace request; optString yields an empty string
 * when the key is missing.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class AssignWorkplaceInputWrapper extends GenericInputWrapper {


    public AssignWorkplaceInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getWorkplaceId()
    {
        String result = json.optString("workplaceid");
        return result;
    }

}
