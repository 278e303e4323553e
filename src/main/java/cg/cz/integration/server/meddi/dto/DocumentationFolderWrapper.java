/*
 * Wraps one documentation folder entry, giving its id and the id of its parent folder as strings.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;

import org.json.JSONObject;

public class DocumentationFolderWrapper extends GenericInputWrapper {
    public DocumentationFolderWrapper(JSONObject json) {
        super(json);
    }

    public String getId() {
        String result = json.optString("id");
        return result;
    }

    public String getParentDocumentationFolderId() {
        // A missing parent id comes back as an empty string rather than null.
        String result = json.optString("parentDocumentationFolderId");
        return result;
    }
}
