/*
 * Adapts values for org.json and converts between UTC instant strings and local date-time strings
 * in the JVM's default zone.
 */
package cg.cz.support;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.json.JSONObject;

public class JSONHelper {

	public static Object NormalizeNull(Object value) {
		// JSONObject.put with null removes the key, so null becomes JSONObject.NULL to keep the
		// key with an explicit null.
		Object result = (value == null) ? JSONObject.NULL : value;
		return result;
	}

	public static String utcToLocalDateTime(String utc) {
		String result = null;
		// Null or empty input gives null. Any other input must be an ISO instant, or Instant.parse
		// throws.
		if (utc != null && !"".equals(utc)) {
			result = LocalDateTime.ofInstant(Instant.parse(utc), ZoneId.systemDefault()).toString();
		}
		return result;
	}

	public static String localDateTimeToUtc(LocalDateTime localDateTime) {
		String result = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toString();
		return result;
	}
}
