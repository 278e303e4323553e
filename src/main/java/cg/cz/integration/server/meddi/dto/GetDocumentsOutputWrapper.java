/*
 * Typed result of a document list call. It turns the data array into a stream of DocumentWrapper
 * objects.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetDocumentsOutputWrapper extends JsonApiCallResultWrapper {
    public GetDocumentsOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    public Stream<DocumentWrapper> getDocumentStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<DocumentWrapper> result;
        // A missing data array yields an empty stream, never null.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(DocumentWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
