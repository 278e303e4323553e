/*
 * Typed result of a workplace list call, turning each element of the data array into a
 * WorkspaceWrapper.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetWorkplacesOutputWrapper extends JsonApiCallResultWrapper {
    public GetWorkplacesOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    public Stream<WorkspaceWrapper> getWorkplaceStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<WorkspaceWrapper> result;
        // A missing or non-array data value gives an empty stream. Elements are wrapped only as
        // the stream is consumed.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(s -> new WorkspaceWrapper(s));
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
