package cg.cz.integration.g2ais.dto;

import cg.cz.integration.GenericBuilder;

public class GetUsersInputBuilder extends GenericBuilder{

	public void setUserId(String usresId) {
		json.put("userid", usresId);
	}

	public void setAuthUserId(String authuserid) {
		json.put("authuserid", authuserid);
	}

}
