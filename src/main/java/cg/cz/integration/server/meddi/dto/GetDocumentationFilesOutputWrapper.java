/*
 * Typed result of a documentation file list call, exposing each entry of the data array as a
 * DocumentationFileWrapper.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetDocumentationFilesOutputWrapper extends JsonApiCallResultWrapper {
    public GetDocumentationFilesOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    public Stream<DocumentationFileWrapper> getDocumentationFileStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<DocumentationFileWrapper> result;
        // Falls back to an empty stream when data is missing or not an array. Each call re-reads
        // the array.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(DocumentationFileWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
