/*
 * Stand-in for the CGM server's G2 endpoint, which can't be had here. It serves plain HTTP
 * under /servercore/G2/, keeps its AIS list, users and patients in memory, seeded from
 * stubs/cgm-data.json, and answers only what CgmserverCaller2 calls: G2Invoke (GetUsers,
 * GetPacsIV) and GetAisList.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;

public class CgmStub {
    private static final String[] AIS_INFO = {"dbid", "dbname", "doc", "applicationinfo", "aistype", "aisurl"};
    private final JSONArray aisList;
    private final HttpServer server;

    public CgmStub(int port, Path dataFile) throws IOException {
        aisList = new JSONObject(Files.readString(dataFile)).getJSONArray("ais");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/servercore/G2/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/servercore/G2/GetAisList")) {
            JSONArray infos = new JSONArray();
            for (int i = 0; i < aisList.length(); i++) {
                infos.put(new JSONObject(aisList.getJSONObject(i), AIS_INFO));
            }
            answer = new JSONObject().put("aisinfos", infos);
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/servercore/G2/G2Invoke")) {
            JSONObject call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject ais = null;
            for (int i = 0; i < aisList.length(); i++) {
                if (aisList.getJSONObject(i).getString("aisurl").equals(call.optString("aisurl"))) {
                    ais = aisList.getJSONObject(i);
                }
            }
            answer = new JSONObject();
            JSONObject input = call.optJSONObject("input", new JSONObject());
            if (ais == null) {
                status = 404;
                answer.put("error", "Unknown AIS: " + call.optString("aisurl"));
            } else if ("GetUsers".equals(call.optString("func"))) {
                for (Object record : ais.getJSONArray("users")) {
                    if (((String) record).split("\\|")[0].equals(input.optString("userid"))) {
                        answer.put("result", record);
                    }
                }
            } else if ("GetPacsIV".equals(call.optString("func"))) {
                JSONArray result = new JSONArray();
                JSONObject patients = ais.getJSONObject("patients");
                for (Object pac : input.optJSONArray("pacs", new JSONArray())) {
                    if (patients.has((String) pac)) {
                        result.put(new JSONObject().put("id", pac).put("patient", patients.get((String) pac)));
                    }
                }
                answer.put("result", result);
            } else {
                status = 400;
                answer.put("error", "Unknown function: " + call.optString("func"));
            }
        } else {
            status = 404;
            answer = new JSONObject().put("error", "Not found");
        }
        MeddiStub.send(exchange, status, answer);
    }
}
