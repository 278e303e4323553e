/*
 * Wraps a MEDDI HTTP response as a parsed JSONObject, which is handed to GenericWrapper as its
 * json. The constructor first lets parse rethrow the call's own IOException and turn the payload
 * into JSON. It then rejects any status outside 200–299 unless a subclass lists that status in
 * getAcceptableStatusCodes. Because that override runs inside this constructor, before the
 * subclass's own fields are set, it must not depend on them.
 */
package cg.cz.integration.client;

import cg.cz.integration.server.meddi.ResponseWithStatus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiCallResultWrapper extends GenericWrapper {

    private final Integer statusCode;

    public JsonApiCallResultWrapper(final ResponseWithStatus response) throws IOException
    {
        // parse runs before statusCode is assigned, so a failed call surfaces as its original
        // IOException and never reaches the status check.
        super(parse(response));
        this.statusCode = response.getStatusCode();
        // The status is accepted if it is 2xx or matches any listed code. For example, 404 passes
        // for a subclass that lists 404; with the default empty array only 200–299 pass.
        boolean isAcceptable = isSuccessful(statusCode);
        for (int acceptableStatusCode : getAcceptableStatusCodes()) {
            isAcceptable = isAcceptable || acceptableStatusCode == statusCode;
        }
        if (!isAcceptable) {
            // The raw payload goes into the message, so the caller sees MEDDI's own error body.
            throw new IOException(String.format("MEDDI odpověděl stavem %d: %s", statusCode, response.getPayload()));
        }
    }

    /**
     * A null or blank payload becomes an empty object. Malformed JSON on a 2xx status rethrows the
     * unchecked JSONException. On any other status malformed JSON is replaced by an empty object,
     * so the constructor reports the status instead.
     */
    private static JSONObject parse(final ResponseWithStatus response) throws IOException {
        if (null != response.getIoException()) {
            throw response.getIoException();
        }
        String payload = response.getPayload();
        JSONObject result;
        try {
            result = (null == payload || "".equals(payload.trim())) ? new JSONObject() : new JSONObject(payload);
        } catch (JSONException ex) {
            if (isSuccessful(response.getStatusCode())) {
                throw ex;
            }
            result = new JSONObject();
        }
        return result;
    }

    private static boolean isSuccessful(final int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    protected int[] getAcceptableStatusCodes() {
        return new int[0];
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * opt gives null when the key is absent, so a 2xx body with no "error" key yields null.
     */
    public Object getError() {
        return json.opt("error");
    }
}
