/*
 * Wrapper over a request JSON object that declares package-private setters for an AIS patient and
 * a cloud patient.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class GenericWithPatientWrapper extends GenericWrapper {

    public GenericWithPatientWrapper(final JSONObject json)
    {
        super(json);
    }

    void setAisPatient(final JSONObject aisPatient) {
    }

    void setCloudPatient(final JSONObject cloudPatient) {
    }
}
