/*
 * Typed result of an event list call, mapping the data array to a stream of event wrappers.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetEventsOutputWrapper extends JsonApiCallResultWrapper {
    public GetEventsOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    public Stream<EventWrapper> getEventStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<EventWrapper> result;
        // If data is absent the stream is empty rather than null.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(EventWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
