/*
 * Contract for calling a named G2 function on a given AIS with JSON input.
 */
package cg.cz.integration;

import java.io.IOException;

import org.json.JSONObject;

public interface ICgmserverCaller2 {
	JSONObject Invoke(String aisType, String aisUrl, String g2Func, JSONObject inputJson) throws IOException;

}
