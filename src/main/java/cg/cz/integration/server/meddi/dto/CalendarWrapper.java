/*
 * Read-only view over one calendar JSON object. It exposes the id, name and type as strings and
 * the links array as a stream of link wrappers built on demand.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;
import cg.cz.support.JSONArrays;

import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarWrapper extends GenericInputWrapper {
    public CalendarWrapper(JSONObject json) {
        super(json);
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getType() {
        return json.optString("type");
    }

    public Stream<LinkWrapper> getLinksStream() {
        JSONArray jsonArray = json.optJSONArray("links");
        Stream<LinkWrapper> result;
        // A missing or non-array links value yields an empty stream instead of null. Each call
        // builds a fresh stream, so callers can ask again after consuming one.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(LinkWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
