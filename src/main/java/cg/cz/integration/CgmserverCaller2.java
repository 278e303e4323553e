/*
 * Client for a G2 server core on port 12382, reached through the injected IHttpServer. Invoke
 * wraps a function call in an envelope of aistype, aisurl, func and input, and posts it to
 * G2Invoke. The list methods GET GetAisList and read its aisinfos array, returning either the dbid
 * strings or a stream of AisInfoWrapper.
 */
package cg.cz.integration;

import cg.cz.support.JSONArrays;

import java.io.IOException;
import java.util.LinkedList;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CgmserverCaller2 implements ICgmserverCaller2, IAisInfoListLister {
	private final Logger log = LoggerFactory.getLogger(CgmserverCaller2.class);
	private String serverName;
	private IHttpServer httpServer;

	public CgmserverCaller2(String serverName, IHttpServer httpServer) {
		this.serverName = serverName;
		this.httpServer = httpServer;
	}

	private static String getUrlAddress(String serverName, String command) {
		String url;
		if (serverName == null) {
			url = "http://127.0.0.1:12382/servercore/G2/";
		} else {
			url = "http://" + serverName + ":12382/servercore/G2/";
		}
		url += command;
		return url;
	}

	public JSONObject GetAisListObject() throws IOException {
		String url = getUrlAddress(serverName, "GetAisList");
		String outputData = httpServer.executeGet(url);
		JSONObject resultJson = new JSONObject(outputData);
		return resultJson;
	}

	public JSONObject Invoke(String aisType, String aisUrl, String g2Func, JSONObject inputJson) throws IOException {
		log.info(String.format("+invoke|%s|%s|%s|%s", aisType, aisUrl, g2Func, inputJson));
		JSONObject callJson = new JSONObject();
		callJson.put("aistype", aisType);
		callJson.put("aisurl", aisUrl);
		callJson.put("func", g2Func);
		callJson.put("input", inputJson);

		String url = getUrlAddress(serverName, "G2Invoke");
		String inputData = callJson.toString();
		String outputData;
		try {
			outputData = httpServer.executePost(url, inputData);
		} catch (Exception ex) {
			log.error(String.format("invoke.Exception|%s|%s", ex.getMessage(), ex.toString()));
			throw ex;
		}
		JSONObject resultJson;
		// A null response body gives a null result, so callers must check for it; a non-JSON body
		// makes the JSONObject constructor throw JSONException.
		if (outputData != null) {
			resultJson = new JSONObject(outputData);
		} else {
			resultJson = null;
		}
		log.info(String.format("-invoke|%s", resultJson));
		return resultJson;
	}

	public String[] GetAisListDBIDs() throws IOException {
		LinkedList<String> dbids = new LinkedList<>();
		JSONObject aisListObject = GetAisListObject();
		JSONArray aisArray = aisListObject.getJSONArray("aisinfos");
		for (int i = 0; i < aisArray.length(); i++) {
			JSONObject aisObject = aisArray.getJSONObject(i);
			String dbid = aisObject.getString("dbid");
			dbids.add(dbid);
		}
		String[] result = dbids.toArray(new String[dbids.size()]);
		return result;
	}

	@Override
	public Stream<AisInfoWrapper> GetAisInfoList() throws IOException {
		JSONObject aisListObject = GetAisListObject();
		JSONArray aisArray = aisListObject.getJSONArray("aisinfos");
		// The HTTP call happens when GetAisInfoList runs, not when the returned stream is
		// consumed.
		Stream<AisInfoWrapper> result = JSONArrays
				.JSONObjectStream(aisArray)
				.map(j -> new AisInfoWrapper(j));
		return result;
	}


}
