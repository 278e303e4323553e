/*
 * Reads the result array of a patient query response and maps each object in it to an item wrapper
 * as the returned stream is consumed.
 */
package cg.cz.integration.g2ais.dto;

import cg.cz.integration.client.GenericInputWrapper;
import cg.cz.support.JSONArrays;

import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPacsIVOutputWrapper extends GenericInputWrapper{
	public GetPacsIVOutputWrapper(JSONObject obj) {		
		super(obj);
	}

	public Stream<GetPacsIVItemOutputWrapper> getResultStream() {
		// getJSONArray throws a JSONException when the result key is missing or is not an array,
		// unlike the optional lookup in the item wrapper.
		JSONArray patients = json.getJSONArray("result");
		Stream<GetPacsIVItemOutputWrapper> result = JSONArrays.JSONObjectStream(patients).map(j -> new GetPacsIVItemOutputWrapper(j));
		return result;
	}

}
