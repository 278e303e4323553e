/*
 * Immutable holder for the outcome of one HTTP exchange: the status code, the response body text
 * and an optional IOException, read back through plain getters.
 */
package cg.cz.integration.server.meddi;

import java.io.IOException;

public class ResponseWithStatus {
    private final int statusCode;
    private final String payload;
    private final IOException ioException;

    public ResponseWithStatus(int statusCode, String payload, IOException ioException) {
        this.statusCode = statusCode;
        this.payload = payload;
        this.ioException = ioException;
    }

    /**
     * The text includes the entire payload, so logging this object writes the full response body.
     */
    @Override
    public String toString() {
        return "ResponseWithStatus{" +
                "statusCode=" + statusCode +
                ", payload='" + payload + '\'' +
                ", ioException=" + ioException +
                '}';
    }

    public IOException getIoException() {
        return ioException;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getPayload() {
        return payload;
    }
}
