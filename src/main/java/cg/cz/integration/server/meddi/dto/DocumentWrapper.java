/*
 * Wraps one document JSON object. Links and items are exposed as lazily mapped streams, and
 * createdAt and type as strings. The title is read from a nested path rather than a flat field.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericInputWrapper;
import cg.cz.support.JSONArrays;

import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentWrapper extends GenericInputWrapper {
    public DocumentWrapper(JSONObject json) {
        super(json);
    }

    public Stream<LinkWrapper> getLinksStream() {
        JSONArray jsonArray = json.optJSONArray("links");
        Stream<LinkWrapper> result;
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(LinkWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }

    public Stream<DocumentItemWrapper> getItemsStream() {
        JSONArray jsonArray = json.optJSONArray("items");
        Stream<DocumentItemWrapper> result;
        // Each element of items becomes a DocumentItemWrapper. A missing items array gives an
        // empty stream.
        if ( jsonArray != null ) {
            result = JSONArrays.JSONObjectStream(jsonArray)
                    .map(DocumentItemWrapper::new);
        } else {
            result = Stream.empty();
        }
        return result;
    }

    public String getCreatedAt() {
        return json.optString("createdAt");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        // Uses a JSON Pointer lookup through title, then extra, then text. It yields null if any
        // step is missing, and otherwise the value's text form, whatever its JSON type.
        Object text = json.optQuery("/title/extra/text");
        String result;
        if ( text != null ) {
            result = text.toString();
        } else {
            result = null;
        }
        return result;
    }
}
