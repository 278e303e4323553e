/*
 * Turns a user list response into a stream of user wrappers, one for each string that
 * JSONObjectStringProperties draws from the response object.
 */
package cg.cz.integration.g2ais.dto;

import cg.cz.integration.client.GenericInputWrapper;
import cg.cz.support.JSONObjectStringProperties;

import java.util.stream.Stream;

import org.json.JSONObject;

public class GetUsersOutputWrapper extends GenericInputWrapper{
	public GetUsersOutputWrapper(JSONObject obj) {		
		super(obj);
	}

	/**
	 * UserWrapper splits each string as a pipe-separated record, so every string the stream yields
	 * is expected in that form.
	 */
	public Stream<UserWrapper> getUserStream() {
		Stream<UserWrapper> result = JSONObjectStringProperties.JSONObjectStringStream(json).map(s -> new UserWrapper(s));
		return result;
	}


}
