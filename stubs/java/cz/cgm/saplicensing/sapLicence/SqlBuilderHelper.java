/*
 * Stand-in for SqlBuilderHelper of CGM's sapLicence library, which can't be had here:
 * only the members that this project calls, written from its callers.
 * Rows become JSON objects keyed by the column labels in lower case.
 */
package cz.cgm.saplicensing.sapLicence;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SqlBuilderHelper {

	public static List<String> fetchPlain0(ResultSet rs, String column) throws SQLException {
		List<String> result = new ArrayList<>();
		while (rs.next()) {
			result.add(rs.getString(column));
		}
		return result;
	}

	public static List<JSONObject> fetch0(ResultSet rs) throws SQLException {
		List<JSONObject> result = new ArrayList<>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			JSONObject row = new JSONObject();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				Object value = rs.getObject(i);
				row.put(meta.getColumnLabel(i).toLowerCase(), value == null ? JSONObject.NULL : value);
			}
			result.add(row);
		}
		return result;
	}

	public static Map<String, JSONObject> fetchSingle0(ResultSet rs, String keyColumn) throws SQLException {
		Map<String, JSONObject> result = new LinkedHashMap<>();
		for (JSONObject row : fetch0(rs)) {
			result.put(row.optString(keyColumn), row);
		}
		return result;
	}
}
