/*
 * Typed result of a case list call. The data array of the response becomes a stream of case
 * wrappers.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetCasesOutputWrapper extends JsonApiCallResultWrapper {
    public GetCasesOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    public Stream<CaseWrapper> getCaseStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<CaseWrapper> result;
        // An absent data array gives an empty stream, so callers need no null check.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(CaseWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
