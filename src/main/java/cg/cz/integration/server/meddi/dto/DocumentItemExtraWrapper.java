/*
 * Wraps the extra object of a document item and exposes only its text field, read as a string.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;

import org.json.JSONObject;

public class DocumentItemExtraWrapper extends GenericInputWrapper {
    public DocumentItemExtraWrapper(JSONObject json) {
        super(json);
    }

    public String getText() {
        return json.optString("text");
    }
}
