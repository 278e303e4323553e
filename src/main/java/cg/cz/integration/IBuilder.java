/*
 * Contract for objects that produce a JSON request body.
 */
package cg.cz.integration;

import org.json.JSONObject;

public interface IBuilder {
	JSONObject build();
}
