/*
 * Base for response builders, writing the statusCode, message and error keys into the shared json
 * object.
 */
package cg.cz.integration.client;

import cg.cz.integration.GenericBuilder;

import org.json.JSONObject;

public class GenericOutputBuilder extends GenericBuilder {

    /**
     * The static helpers take the target object as a parameter; the public instance setters below
     * pass this builder's json.
     */
    private static void setStatusCode(final JSONObject json, final int statusCode)
    {
        json.put("statusCode", statusCode);
    }
    private static void setMessage(final JSONObject json, final String message) {
        json.put("message", message);
    }

    private static void setError(final JSONObject json, final boolean isError){
        json.put("error", isError);

    }


    public void setError(final boolean isError) {
        setError(this.json, isError);
    }

    public void setStatusCode(final int statusCode) {
        setStatusCode(json, statusCode);
    }

    public void setMessage(final String message)
    {
        setMessage(json, message);
    }

    @Override
    public JSONObject build() {
        JSONObject result = super.build();
        return result;
    }

    /**
     * Marks the response as an error and copies the exception message, which may be null. Any
     * status code set earlier is left unchanged.
     */
    public void fromException(final Exception ex) {
        this.setError(true);
        this.setMessage(ex.getMessage());
    }
}
