/*
 * Reads its JSON exactly as GetPatientInputWrapper does and adds nothing of its own.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class ImportPatientInputWrapper extends GetPatientInputWrapper {


    public ImportPatientInputWrapper(final JSONObject json)
    {
        super(json);
    }
}
