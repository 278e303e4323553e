/*
 * Typed result of a patient import that accepts 409 as a valid status. It reads either the new
 * patient id or the conflict count and the conflicting patients.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportPatientOutputWrapper extends JsonApiCallResultWrapper {
    public ImportPatientOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    @Override
    protected int[] getAcceptableStatusCodes() {
        return new int[] {409};
    }

    public String getPatientId() {
        // Null when the response has no user object, as in a conflict body.
        String result = null;
        JSONObject user = json.optJSONObject("user");
        if ( user != null ) {
            result = user.optString("id");
        }
        return result;
    }

    public Integer getConflictCount() {
        Integer result = null;
        // Only an Integer found at /meta/count is returned. A missing path or another number type
        // gives null.
        Object conflictCount = json.optQuery("/meta/count");
        if ( conflictCount instanceof Integer ) {
            result = (Integer)conflictCount;
        }
        return result;
    }

    public Stream<ConflictPatientWrapper> getConflictPatientStream() {
        // Unlike the other list readers, getJSONArray throws JSONException when data is missing or
        // not an array, rather than giving an empty stream.
        JSONArray array = json.getJSONArray("data");
        Stream<ConflictPatientWrapper> result = JSONArrays.JSONObjectStream(array)
                .map(j -> new ConflictPatientWrapper(j));
        return result;
    }
}
