/*
 * Checks that CgmHeaderParams takes the integration system and the function from the request path
 * segments and URL-decodes the X-CGM-AISURL header.
 */
package cg.cz.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CgmHeaderParamsTest {

    @Test
    void readsTheSystemAndFunctionFromThePathAndDecodesTheAisUrl() {
        // %3A, %2F and %20 decode to a colon, a slash and a space.
        CgmHeaderParams params = new CgmHeaderParams(Map.of("X-CGM-AISURL", "medicus%3A%2F%2Fhost%2Fa%20b"), "/meddi/getpatient");
        assertEquals("meddi", params.getIntegrationSystem());
        assertEquals("getpatient", params.getFunction());
        assertEquals("medicus://host/a b", params.getAisUrl());
        // A path with one segment leaves the function null, and a missing AIS URL header is
        // tolerated.
        CgmHeaderParams withoutFunction = new CgmHeaderParams(Map.of(), "/meddi");
        assertEquals("meddi", withoutFunction.getIntegrationSystem());
        assertNull(withoutFunction.getFunction());
    }
}
