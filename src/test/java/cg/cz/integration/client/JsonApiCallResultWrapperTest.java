/*
 * Checks JsonApiCallResultWrapper's status acceptance and failure handling through two of its
 * subclasses.
 */
package cg.cz.integration.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cg.cz.integration.server.meddi.ResponseWithStatus;
import cg.cz.integration.server.meddi.dto.DeletePatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetPatientOutputWrapper;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class JsonApiCallResultWrapperTest {

    @Test
    void keepsAnAcceptableStatusOutside2xxAndRefusesAnother() throws Exception {
        // GetPatientOutputWrapper accepts 404. The empty payload becomes an empty object, so
        // getUser is null, while 500 is still refused.
        GetPatientOutputWrapper notFound = new GetPatientOutputWrapper(new ResponseWithStatus(404, "", null));
        assertEquals(404, notFound.getStatusCode());
        assertNull(notFound.getUser());
        assertThrows(IOException.class, () -> new GetPatientOutputWrapper(new ResponseWithStatus(500, "{}", null)));
        // DeletePatientOutputWrapper does not list 404, so the same status that
        // GetPatientOutputWrapper accepts is refused here.
        assertThrows(IOException.class, () -> new DeletePatientOutputWrapper(new ResponseWithStatus(404, "{}", null)));
    }

    @Test
    void rethrowsTheCallsExceptionAndReadsTheError() throws Exception {
        IOException failure = new IOException("connection refused");
        // The very same exception instance is rethrown, before the status 0 is examined.
        assertSame(failure, assertThrows(IOException.class, () -> new DeletePatientOutputWrapper(new ResponseWithStatus(0, null, failure))));
        // getError returns the body's "error" value, or null when the key is absent.
        assertEquals("archived", new DeletePatientOutputWrapper(new ResponseWithStatus(200, "{\"error\":\"archived\"}", null)).getError());
        assertNull(new DeletePatientOutputWrapper(new ResponseWithStatus(200, "{}", null)).getError());
    }
}
