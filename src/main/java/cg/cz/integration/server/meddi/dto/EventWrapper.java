/*
 * Wraps one calendar event JSON object. Scalar fields such as id, calendarId, title, start and end
 * are read as strings. Links and eventMembers become streams of wrappers created as each stream is
 * consumed.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;
import cg.cz.support.JSONArrays;

import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventWrapper extends GenericInputWrapper {
    public EventWrapper(JSONObject json) {
        super(json);
    }

    public String getId() {
        return json.optString("id");
    }

    public String getCalendarId() {
        return json.optString("calendarId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getStart() {
        // Start and end are returned as raw text with no date parsing, and absent values come back
        // as empty strings.
        return json.optString("start");
    }

    public String getEnd() {
        return json.optString("end");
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

    public Stream<PatientUserWrapper> getEventMembersStream() {
        JSONArray jsonArray = json.optJSONArray("eventMembers");
        Stream<PatientUserWrapper> result;
        // Each member object is wrapped as a PatientUserWrapper. A missing eventMembers array
        // gives an empty stream, never null.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(PatientUserWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
        
    }
}
