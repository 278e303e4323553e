/*
 * Entry point that handles one request, given its header parameters and its JSON body.
 */
package cg.cz.integration;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;

public interface IServer {
	public JSONObject post(ICgmHeaderParams cgmHeaderParams, JSONObject inputJson) throws IOException, SQLException;
}
