/*
 * Holds one request's headers and the two leading segments of its servlet path, exposing the
 * X-CGM-* headers through getters that return null when a header is missing. The constructor
 * splits the path once, so the integration system and function are fixed for the object's life.
 * getAisUrl is the only getter that transforms its value: it URL-decodes it as UTF-8.
 */
package cg.cz.integration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CgmHeaderParams implements ICgmHeaderParams {
	private final Map<String, String> params;
	private final String integrationSystem;
	private final String function;

	public CgmHeaderParams(Map<String, String> params, String servletPath) {
		this.params = params;
		if (servletPath != null) {
			// A leading slash makes pieces[0] empty, so "/sys/getpatient" yields ["", "sys",
			// "getpatient"], giving integrationSystem "sys" and function "getpatient"; "/sys"
			// leaves function null.
			String[] pieces = servletPath.split("/");
			if (pieces.length > 1) {integrationSystem = pieces[1];} else {integrationSystem = null;}
			if (pieces.length > 2) {function = pieces[2];} else {function = null;}
		}else {
			function = null;
			integrationSystem = null;
		}
	}

	public String toString() {
		StringBuilder resultBuilder = new StringBuilder();
		resultBuilder.append(String.format("%s:%s","integrationSystem", integrationSystem));
		resultBuilder.append(String.format(", %s:%s","function", function));
		// Header entries follow the map's own iteration order after the two path fields.
		for (Map.Entry<String, String> e : params.entrySet()) {
			resultBuilder.append(String.format(", %s:%s", e.getKey(), e.getValue()));
		}
		String result = resultBuilder.toString();
		return result;
	}

	public String getIntegrationSystem() {
		return integrationSystem;
	}

	@Override
	public String getFunction() {
		return function;
	}

	public String getClientId() {
		// Lookups use these exact upper-case keys, so the map passed in must hold headers under
		// the same spellings.
		String result = params.getOrDefault("X-CGM-CLIENTID", null);
		return result;
	}

	public String getCompName() {
		String result = params.getOrDefault("X-CGM-COMPNAME", null);
		return result;
	}

	public String getAisType() {
		String result = params.getOrDefault("X-CGM-AISTYPE", null);
		return result;
	}

	public String getUserId() {
		String result = params.getOrDefault("X-CGM-USERID", null);
		return result;
	}

	public String getClientVer() {
		String result = params.getOrDefault("X-CGM-CLIENTVER", null);
		return result;
	}

	public String getG2extendedInfo() {
		String result = params.getOrDefault("X-CGM-G2EXTENDEDINFO", null);
		return result;
	}

	public String getDbid() {
		String result = params.getOrDefault("X-CGM-DBID", null);
		return result;
	}

	public String getAisUrl() {
		String aisUrl = params.getOrDefault("X-CGM-AISURL", null);
		String result;
		try {
			// The header carries a percent-encoded URL; decoding turns "%3A" into ":" and "+" into
			// a space.
			result = aisUrl == null ? null : URLDecoder.decode(aisUrl, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			result = aisUrl;
		}
		return result;
	}

	@Override
	public String getAuthUserId() {
		String result = params.getOrDefault("X-CGM-AUTHUSERID", null);
		return result;
	}

	public String getCgmCon() {
		String result = params.getOrDefault("X-CGM-CON", null);
		return result;
	}

}
