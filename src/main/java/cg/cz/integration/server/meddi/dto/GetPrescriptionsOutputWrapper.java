package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.stream.Stream;

import org.json.JSONArray;

public class GetPrescriptionsOutputWrapper extends JsonApiCallResultWrapper {
    public GetPrescriptionsOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    /**
     * Streams the top-level "data" array. A response without that array gives an empty stream.
     */
    public Stream<PrescriptionWrapper> getPrescriptionStream() {
        JSONArray jsonArray = json.optJSONArray("data");
        Stream<PrescriptionWrapper> result;
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(PrescriptionWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }
}
