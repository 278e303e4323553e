/*
 * One ready-to-run operation that produces a JSON result when invoked.
 */
package cg.cz.integration;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;

public interface IPoster {
	public JSONObject invoke() throws SQLException, IOException;
}
