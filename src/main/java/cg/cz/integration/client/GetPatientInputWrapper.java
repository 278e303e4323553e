/*
 * Reads a get-patient request and requires pac in addition to the inherited prac and zam.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class GetPatientInputWrapper extends GenericInputWrapper {


    public GetPatientInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getPac()
    {
        String result = json.optString("pac");
        return result;
    }

    /**
     * Runs the base checks first, so a missing prac or zam is reported before a missing pac.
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
