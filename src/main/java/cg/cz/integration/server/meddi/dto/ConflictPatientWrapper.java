/*
 * Wraps one conflicting-patient entry, as streamed from an import response. It exposes the nested
 * user as a patient wrapper and the links as a stream.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericWrapper;
import cg.cz.support.JSONArrays;

import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConflictPatientWrapper extends GenericWrapper {
    public ConflictPatientWrapper(JSONObject json) {
        super(json);
    }

    public PatientUserWrapper getUser() {
        JSONObject userObject = json.optJSONObject("user");
        PatientUserWrapper result;
        // Null when user is absent or not a JSON object, so callers must check before reading its
        // fields.
        if ( userObject != null ) {
            result = new PatientUserWrapper(userObject);
        } else {
            result = null;
        }
        return result;
    }

    public Stream<LinkWrapper> getLinksStream() {
        JSONArray jsonArray = json.optJSONArray("links");
        Stream<LinkWrapper> result;
        // Missing links give an empty stream, never null.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(LinkWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
