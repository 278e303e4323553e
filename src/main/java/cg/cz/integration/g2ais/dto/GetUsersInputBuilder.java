/*
 * Builds a user list request by writing the user id and the authorizing user id into the inherited
 * json object.
 */
package cg.cz.integration.g2ais.dto;

import cg.cz.integration.GenericBuilder;

public class GetUsersInputBuilder extends GenericBuilder{

	public void setUserId(String userId) {
		json.put("userid", userId);
	}

	public void setAuthUserId(String authuserid) {
		json.put("authuserid", authuserid);
	}

}
