/*
 * Streams only the String values of a JSONObject, in key-set order. Numbers, nested objects,
 * arrays and JSONObject.NULL are dropped.
 */
package cg.cz.support;

import java.util.stream.Stream;

import org.json.JSONObject;

public class JSONObjectStringProperties {

	public static Stream<String> JSONObjectStringStream(JSONObject object) {
		Stream<String> result = object.keySet().stream()
				.map(object::opt)
				.filter(v -> v instanceof String)
				.map(v -> (String) v);
		return result;
	}
}
