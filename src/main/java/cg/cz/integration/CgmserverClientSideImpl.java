/*
 * Serves user and patient data that the caller already sent inside the request JSON, instead of
 * querying a server. create reads usersJson and patientJson from the input and reshapes them into
 * the layouts expected by GetUsersOutputWrapper and GetPacsIVOutputWrapper. GetUsers and GetPacsIV
 * then ignore their inputs and wrap those stored objects.
 */
package cg.cz.integration;

import cg.cz.container.ICgmserver;
import cg.cz.integration.g2ais.dto.GetPacsIVInputBuilder;
import cg.cz.integration.g2ais.dto.GetPacsIVOutputWrapper;
import cg.cz.integration.g2ais.dto.GetUsersInputBuilder;
import cg.cz.integration.g2ais.dto.GetUsersOutputWrapper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CgmserverClientSideImpl implements ICgmserver {
	private final JSONObject usersJson;
	private final JSONObject patientJson;


	public CgmserverClientSideImpl(JSONObject usersJson, JSONObject patientJson) {
		this.usersJson = usersJson;
		this.patientJson = patientJson;
	}

	public static ICgmserver create(JSONObject inputJson) {
		// izam takes precedence over zam; if neither is present optString yields an empty string,
		// and the record is then left unchanged.
		String zam = inputJson.optString("izam", inputJson.optString("zam"));
		JSONObject usersJson = inputJson.optJSONObject("usersJson");
		JSONObject patientJson = inputJson.optJSONObject("patientJson");
		CgmserverClientSideImpl result;
		// Returning null when both are absent lets callers fall back to their shared server
		// instance.
		if ((usersJson == null) && (patientJson == null)) {
			result = null;
		} else {
			JSONObject p = generatePatientJson(inputJson, patientJson);
			JSONObject u = generateUsersJson(inputJson, usersJson, zam);
			result = new CgmserverClientSideImpl(u, p);
		}
		return result;
	}

	private static JSONObject generateUsersJson(JSONObject inputJson, JSONObject usersJson, String zam) {
		JSONObject u;
		if (usersJson != null) {
			u = new JSONObject();
			String record = usersJson.getString("record");

			// the first field of the pipe-separated record is replaced by the given user id
			if ((zam != null) && (zam.length() > 0)) {
				// For example, record "a|b|c" with zam "42" becomes "42|b|c"; split drops trailing
				// empty fields, so "a|b||" becomes "42|b".
				String[] pieces = record.split("\\|");
				if (pieces.length > 0) {
					pieces[0] = zam;
					record = String.join("|", pieces);
				}
			}
			u.put("result", record);
		} else {
			u = null;
		}
		return u;
	}

	private static JSONObject generatePatientJson(JSONObject inputJson, JSONObject patientJson) {
		JSONObject p;
		if (patientJson != null) {
			JSONObject j = new JSONObject();
			// getString throws JSONException when the input lacks pac, so supplied patient data
			// needs a patient id beside it.
			j.put("id", inputJson.getString("pac"));
			j.put("patient", patientJson);
			JSONArray patients = new JSONArray();
			patients.put(j);
			p = new JSONObject();
			p.put("", "");
			p.put("result", patients);
		} else {
			p = null;
		}
		return p;
	}

	@Override
	public GetUsersOutputWrapper GetUsers(ICgmserverTenantDatabase inputParams,
			GetUsersInputBuilder getUsersInputBuilder) throws IOException {
		GetUsersOutputWrapper result = new GetUsersOutputWrapper(usersJson);
		return result;
	}

	@Override
	public GetPacsIVOutputWrapper GetPacsIV(
			ICgmserverTenantDatabase tenant,
			GetPacsIVInputBuilder getPacsIVInputBuilder) throws IOException {
		GetPacsIVOutputWrapper result = new GetPacsIVOutputWrapper(patientJson);
		return result;
	}

}
