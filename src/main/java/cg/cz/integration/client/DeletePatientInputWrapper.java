/*
 * Reads a delete-patient request and adds a required pac to the generic prac and zam validation.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class DeletePatientInputWrapper extends GenericInputWrapper{


    public DeletePatientInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getPac()
    {
        String result = json.optString("pac");
        return result;
    }

    /**
     * Runs the base prac and zam checks first, so a missing prac or zam is reported before a
     * missing pac.
     */
    @Override
    public void validate() {
        super.validate();
        String pac = this.getPac();
        if (null == pac || "".equals(pac)) {
            throw new IllegalStateException(String.format("Nebylo uvedeno id pacienta."));
        }
    }
}
