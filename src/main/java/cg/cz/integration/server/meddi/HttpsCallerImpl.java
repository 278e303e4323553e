/*
 * Sends one HTTP request with any method, an optional JSON body and extra headers. Status, body
 * and any failure are returned together in one result instead of being thrown.
 */
package cg.cz.integration.server.meddi;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Set;

public class HttpsCallerImpl implements IHttpsCaller {
    private final HttpClient client = HttpClient.newHttpClient();

    @Override
    public ResponseWithStatus invoke(String url, String method, Set<Map.Entry<String, String>> extraHeaders, String body) throws IOException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            builder.header("Content-Type", "application/json");
        }
        // These are added after Content-Type, so an extra header with that name adds a second
        // value.
        for (Map.Entry<String, String> header : extraHeaders) {
            builder.header(header.getKey(), header.getValue());
        }
        ResponseWithStatus result;
        try {
            // No status is checked here. A transport failure or an interrupt gives status 0, a
            // null body and an IOException.
            HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            result = new ResponseWithStatus(response.statusCode(), response.body(), null);
        } catch (IOException ex) {
            result = new ResponseWithStatus(0, null, ex);
        } catch (InterruptedException ex) {
            result = new ResponseWithStatus(0, null, new IOException(ex));
        }
        return result;
    }
}
