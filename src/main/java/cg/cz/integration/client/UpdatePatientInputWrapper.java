/*
 * Reads its JSON exactly as GetPatientInputWrapper does and adds nothing of its own.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class UpdatePatientInputWrapper extends GetPatientInputWrapper {


    public UpdatePatientInputWrapper(final JSONObject json)
    {
        super(json);
    }
}
