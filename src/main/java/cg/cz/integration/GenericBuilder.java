/*
 * Base builder whose subclasses fill one JSON object; build returns that same instance each time.
 */
package cg.cz.integration;

import org.json.JSONObject;

public class GenericBuilder  {
	protected final JSONObject json = new JSONObject();

	public JSONObject build() {
		return json;
	}

	public String toString() {
		return build().toString();
	}
}
