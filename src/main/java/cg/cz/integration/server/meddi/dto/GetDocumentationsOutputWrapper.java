/*
 * Typed result of a documentation folder list call, exposing each entry of the data array as a
 * DocumentationFolderWrapper.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetDocumentationsOutputWrapper extends JsonApiCallResultWrapper {
    public GetDocumentationsOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    public Stream<DocumentationFolderWrapper> getDocumentationFolderStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<DocumentationFolderWrapper> result;
        // Falls back to an empty stream when data is missing or not an array. Each call re-reads
        // the array.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(DocumentationFolderWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
