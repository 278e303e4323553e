/*
 * Typed result of a patient delete call. It adds nothing to the inherited response parsing, whose
 * constructor may throw IOException.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.server.meddi.ResponseWithStatus;

import java.io.IOException;

public class DeletePatientOutputWrapper extends JsonApiCallResultWrapper {
    public DeletePatientOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }
}
