/*
 * Typed result of a calendar list call, turning the response's data array into a stream of
 * calendar wrappers.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetCalendarsOutputWrapper extends JsonApiCallResultWrapper {
    public GetCalendarsOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    public Stream<CalendarWrapper> getCalendarStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<CalendarWrapper> result;
        // A missing or non-array data value yields an empty stream rather than an error.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(CalendarWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
