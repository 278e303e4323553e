/*
 * Reads the pac of a get-doctor request. validate is inherited unchanged, so pac is not required.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class GetDoctorInputWrapper extends GenericInputWrapper {


    public GetDoctorInputWrapper(final JSONObject json)
    {
        super(json);
    }

    public String getPac()
    {
        String result = json.optString("pac");
        return result;
    }


}
