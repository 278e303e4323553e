/*
 * Wraps one case JSON object with string accessors, a link stream, the nested patient and a sort
 * order. The static compare fits a Comparator for lists of cases. getUrl derives the case address
 * from the links stream.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericWrapper;
import cg.cz.support.JSONArrays;

import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseWrapper extends GenericWrapper {
    public CaseWrapper(JSONObject json) {
        super(json);
    }

    /**
     * Orders unsolved cases before solved ones, then by createdAt text. Example: c1 with solved
     * true and c2 without solved give 1 versus 0, so the result is positive and c1 sorts after c2.
     */
    public static int compare(CaseWrapper c1, CaseWrapper c2) {
        int cs1 = "true".equals(c1.getSolved()) ? 1 : 0;
        int cs2 = "true".equals(c2.getSolved()) ? 1 : 0;
        int result = Integer.compare(cs1, cs2);
        if ( result == 0 ) {
            // This is a plain string comparison, so the order is chronological only if the
            // timestamps share one sortable format. A missing createdAt reads as an empty string
            // and sorts first.
            result = c1.getCreatedAt().compareTo(c2.getCreatedAt());
        }
        return result;
    }

    public String getTitle() {
        return json.optString("title");
    }

    /**
     * Returns the raw value's text, so a JSON boolean true and the string "true" both give "true".
     * It returns null when the key is absent, which compare treats as unsolved.
     */
    public String getSolved() {
        String result = null;
        Object val = json.opt("solved");
        if ( val != null ) {
            result = val.toString();
        }
        return result;
    }

    public String getPatientId() {
        return json.optString("patientId");
    }

    public String getDoctorId() {
        return json.optString("doctorId");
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

    public String getUrl() {
        String result = null;
        // Takes the href of the first link whose rel is self, or null when no such link exists.
        Optional<LinkWrapper> foundLink = getLinksStream().filter(l -> "self".equals(l.getRel())).findFirst();
        if ( foundLink.isPresent() ) {
            result = foundLink.get().getHref();
        }
        return result;
    }

    public PatientUserWrapper getPatient() {
        JSONObject patient = json.optJSONObject("patient");
        PatientUserWrapper result;
        // The patient is null when absent or not a JSON object, not an empty wrapper.
        if ( patient == null ) {
            result = null;
        } else {
            result = new PatientUserWrapper(patient);
        }
        return result;
    }

    public String getCreatedAt() {
        return json.optString("createdAt");
    }

    public String getLastCaseEntryTime() {
        return json.optString("lastCaseEntryTime");
    }
    
}
