/*
 * Builds the request body for a patient query by writing the user id, the authorizing user id and
 * string arrays into the inherited json object, each under a fixed key.
 */
package cg.cz.integration.g2ais.dto;

import cg.cz.integration.GenericBuilder;

import org.json.JSONArray;

public class GetPacsIVInputBuilder extends GenericBuilder{

	/**
	 * Values keep their given order in the array, and a null array throws NullPointerException in
	 * the loop.
	 */
	public void setQuery(String[] values) {
		JSONArray arr = new JSONArray();
		for (String value: values)
			arr.put(value);
		json.put("query", arr);
		
	}

	public void setUserId(String userId) {
		json.put("userid", userId);
	}

	public void setAuthUserId(String authuserid) {
		json.put("authuserid", authuserid);
	}

	public void setPacs(String[] pacs) {
		JSONArray arr = new JSONArray();
		for (String pac: pacs)
			arr.put(pac);
		json.put("pacs", arr);
	}

}
