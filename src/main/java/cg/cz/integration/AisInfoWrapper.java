/*
 * Gives typed read access to one entry of the server's AIS list, with each getter reading a fixed
 * key of the wrapped JSON object; toString returns that JSON text unchanged.
 */
package cg.cz.integration;

import org.json.JSONObject;

public class AisInfoWrapper {
	JSONObject aisObject;

	public AisInfoWrapper(JSONObject aisObject) {
		this.aisObject = aisObject;
	}

	public String getDbid() {
		// The getters use org.json getString, which throws JSONException when the key is absent
		// instead of returning null.
		String result = aisObject.getString("dbid");
		return result;
	}

	public String getDbName() {
		String result = aisObject.getString("dbname");
		return result;
	}

	public String getDoc() {
		String result = aisObject.getString("doc");
		return result;
	}

	public String getApplicationInfo() {
		String result = aisObject.getString("applicationinfo");
		return result;
	}

	public String getAisType() {
		String result = aisObject.getString("aistype");
		return result;
	}

	public String getAisUrl() {
		String result = aisObject.getString("aisurl");
		return result;
	}

	@Override
	public String toString() {
		return aisObject.toString();
	}

}
