/*
 * Wraps one document item and gives access to its nested extra object.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;

import org.json.JSONObject;

public class DocumentItemWrapper extends GenericInputWrapper {
    public DocumentItemWrapper(JSONObject json) {
        super(json);
    }

    public DocumentItemExtraWrapper getExtra() {
        JSONObject extra = json.optJSONObject("extra");
        DocumentItemExtraWrapper result;
        // Returns null rather than an empty wrapper when extra is absent or not an object, so
        // check it before calling getText.
        if ( extra != null ) {
            result = new DocumentItemExtraWrapper(extra);
        } else {
            result = null;
        }
        return result;
    }
}
