/*
 * Contract for one HTTP call: url, method, extra headers and body go in, and a ResponseWithStatus
 * comes out. Tests implement it with a lambda.
 */
package cg.cz.integration.server.meddi;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public interface IHttpsCaller {
    ResponseWithStatus invoke(String url, String method, Set<Map.Entry<String, String>> extraHeaders, String body) throws IOException;
}
