/*
 * Reads the pac and patientid fields from an assign-patient request JSON. The prac and zam getters
 * and checks are inherited from GenericInputWrapper.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class AssignPatientInputWrapper extends GenericInputWrapper {


    public AssignPatientInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getPac()
    {
        String result = json.optString("pac");
        return result;
    }

    public String getPatientId()
    {
        String result = json.optString("patientid");
        return result;
    }

}
