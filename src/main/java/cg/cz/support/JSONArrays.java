/*
 * Exposes a JSONArray as a stream of JSONObjects, so callers can filter and map its elements.
 */
package cg.cz.support;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrays {

	public static Stream<JSONObject> JSONObjectStream(JSONArray array) {
		// Elements are fetched by index only as the stream is consumed, so an element that is not
		// an object throws JSONException at that point.
		Stream<JSONObject> result = IntStream.range(0, array.length()).mapToObj(array::getJSONObject);
		return result;
	}
}
