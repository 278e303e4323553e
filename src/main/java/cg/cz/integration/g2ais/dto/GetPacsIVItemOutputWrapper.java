/*
 * Wraps one element of a patient query result and exposes its nested patient object.
 */
package cg.cz.integration.g2ais.dto;

import cg.cz.integration.client.GenericInputWrapper;

import org.json.JSONObject;

public class GetPacsIVItemOutputWrapper extends GenericInputWrapper{
	public GetPacsIVItemOutputWrapper(JSONObject obj) {		
		super(obj);
	}
	

	/**
	 * This returns null instead of throwing when the patient key is missing or holds no object,
	 * because optJSONObject yields null in those cases.
	 */
	public PatientWrapper getPatient() {
		PatientWrapper result = null;
		JSONObject patientJson = json.optJSONObject("patient");
		if (patientJson!=null) {			
			result = new PatientWrapper(patientJson);			
		}
		return result;
	}

}
