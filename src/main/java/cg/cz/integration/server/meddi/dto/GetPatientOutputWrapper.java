/*
 * Typed result of a single-patient lookup. It reports 404 as acceptable to the inherited status
 * handling. It exposes the user object, and the links both as a raw array and as a wrapper stream.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPatientOutputWrapper extends JsonApiCallResultWrapper {
    public GetPatientOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    @Override
    protected int[] getAcceptableStatusCodes() {
        return new int[] {404};
    }

    public PatientUserWrapper getUser() {
        JSONObject userObject = json.optJSONObject("user");
        PatientUserWrapper result;
        if ( userObject != null ) {
            result = new PatientUserWrapper(userObject);
        } else {
            result = null;
        }
        return result;
    }


    public JSONArray getLinks() {
        // Returns the raw links array, null when absent, unlike getLinksStream, which falls back
        // to an empty stream.
        JSONArray jsonArray = json.optJSONArray("links");
        return jsonArray;
    }

    public Stream<LinkWrapper> getLinksStream() {
        JSONArray jsonArray = json.optJSONArray("links");
        Stream<LinkWrapper> result;
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(LinkWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
