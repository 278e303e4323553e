/*
 * Read-only view of one link object that returns its href, method and rel strings. optString gives
 * an empty string for any missing key.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;

import org.json.JSONObject;

public class LinkWrapper extends GenericInputWrapper {
    public LinkWrapper(JSONObject json) {
        super(json);
    }

    public String getHref() {
        return json.optString("href");
    }

    public String getMethod() {
        return json.optString("method");
    }

    public String getRel() {
        return json.optString("rel");
    }
}
