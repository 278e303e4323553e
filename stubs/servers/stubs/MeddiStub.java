/*
 * Stand-in for the MEDDI partner API, which can't be had here. It serves HTTPS with the
 * self-signed certificate for localhost in stubs/meddi.p12, keeps its state in memory,
 * seeded from stubs/meddi-data.json, and answers only the routes that MeddiCallerImpl calls.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeddiStub {
    private final JSONObject data;
    private final String apiKey;
    private final HttpsServer server;
    private final String base;

    public MeddiStub(int port, String apiKey, Path dataFile, Path keyStoreFile, String password) throws Exception {
        this.data = new JSONObject(Files.readString(dataFile));
        this.apiKey = apiKey;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        base = "https://localhost:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the stand-in holds now: its collections by name. */
    public synchronized JSONArray collection(String name) {
        return data.getJSONArray(name);
    }

    private static class Answer extends RuntimeException {
        final int status;
        final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Answer refusal(int status, String message) {
        return new Answer(status, new JSONObject().put("message", message));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = new Answer(200, route(exchange, body.isBlank() ? new JSONObject() : new JSONObject(body)));
        } catch (Answer refused) {
            answer = refused;
        } catch (RuntimeException ex) {
            answer = refusal(400, String.valueOf(ex.getMessage()));
        }
        send(exchange, answer.status, answer.body);
    }

    /** Answers the exchange with the status and the JSON body; CgmStub answers through it too. */
    static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange exchange, JSONObject body) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject user = find("users", u -> ("Bearer " + u.optString("token")).equals(authorization));
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("apikey")) || user == null) {
            throw refusal(401, "Unauthorized");
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Matcher m;
        if (request.equals("GET /workplaces")) {
            return list(all("workplaces"));
        }
        if (request.equals("GET /user/me")) {
            JSONObject me = new JSONObject(user.toString());
            me.remove("token");
            return me;
        }
        if ((m = match(request, "GET /user/([^/]+)/document")) != null) {
            String patientId = m.group(1);
            return list(all("documents").filter(d -> patientId.equals(d.optString("userId"))).map(d -> {
                String self = "/user/" + patientId + "/document/" + d.getString("id");
                return withLinks(d, self, "pdf", self + "/pdf");
            }));
        }
        if ((m = match(request, "GET /user/([^/]+)/questionnaire/result")) != null) {
            String patientId = m.group(1);
            return list(all("questionnaireResults").filter(q -> patientId.equals(q.optString("userId")))
                    .map(q -> withLinks(q, "/user/" + patientId + "/questionnaire/result/" + q.getString("id"))));
        }
        if ((m = match(request, "GET /user/([^/]+)/documentation")) != null) {
            String patientId = m.group(1);
            return list(all("documentationFolders").filter(f -> patientId.equals(f.optString("userId"))));
        }
        if ((m = match(request, "GET /user/([^/]+)/documentation/([^/]+)/files")) != null) {
            String patientId = m.group(1);
            String folderId = m.group(2);
            if (find("documentationFolders", f -> folderId.equals(f.getString("id")) && patientId.equals(f.optString("userId"))) == null) {
                throw refusal(404, "Documentation folder not found");
            }
            return list(all("documentationFiles").filter(f -> folderId.equals(f.optString("folderId")))
                    .map(f -> withLinks(f, "/user/" + patientId + "/documentation/" + folderId + "/files/" + f.getString("id"))));
        }
        if ((m = match(request, "(\\w+) /workplaces/([^/]+)(/.*)")) == null) {
            throw refusal(404, "Not found");
        }
        String workplaceId = m.group(2);
        if (find("workplaces", w -> workplaceId.equals(w.getString("id"))) == null) {
            throw refusal(404, "Workplace not found");
        }
        String route = m.group(1) + " " + m.group(3);
        String prefix = "/workplaces/" + workplaceId;
        Predicate<JSONObject> ofWorkplace = o -> workplaceId.equals(o.optString("workplaceId"));
        if (route.equals("GET /calendar")) {
            return list(all("calendars").filter(ofWorkplace).map(c -> withLinks(c, prefix + "/calendar/" + c.getString("id"))));
        }
        if (route.equals("GET /cases")) {
            return list(all("cases").filter(ofWorkplace)
                    .filter(c -> !query.containsKey("solved") || query.get("solved").equals(String.valueOf(c.optBoolean("solved"))))
                    .filter(c -> !query.containsKey("doctorId") || query.get("doctorId").equals(c.optString("doctorId")))
                    .filter(c -> !query.containsKey("patientId") || query.get("patientId").equals(c.optString("patientId")))
                    .map(c -> withLinks(c, prefix + "/cases/" + c.getString("id"))
                            .put("patient", patient(workplaceId, c.optString("patientId")))));
        }
        if (route.equals("GET /calendar/event")) {
            return list(all("events").filter(ofWorkplace)
                    .filter(e -> !query.containsKey("patientId") || hasMember(e, "isPatient", query.get("patientId")))
                    .filter(e -> !query.containsKey("doctorId") || hasMember(e, "isDoctor", query.get("doctorId")))
                    .filter(e -> !query.containsKey("start") || !Instant.parse(e.getString("start")).isBefore(Instant.parse(query.get("start"))))
                    .map(e -> withLinks(e, prefix + "/calendar/event/" + e.getString("id")).put("eventMembers", members(workplaceId, e))));
        }
        if (route.equals("POST /patient/import")) {
            return importPatient(workplaceId, body);
        }
        if (route.equals("POST /members/invitation")) {
            return invite(workplaceId, body);
        }
        if ((m = match(route, "(GET /patients|PATCH /patient|DELETE /patient)/([^/]+)")) != null) {
            JSONObject patient = patient(workplaceId, m.group(2));
            if (patient == null) {
                throw refusal(404, "Patient not found");
            }
            if (route.startsWith("PATCH")) {
                body.remove("id");
                for (String key : body.keySet()) {
                    JSONObject part = body.optJSONObject(key);
                    if (part != null && patient.optJSONObject(key) != null) {
                        part.keySet().forEach(k -> patient.getJSONObject(key).put(k, part.get(k)));
                    } else {
                        patient.put(key, body.get(key));
                    }
                }
            } else if (route.startsWith("DELETE")) {
                patient.put("archivedAt", Instant.now().toString());
            }
            return patientAnswer(patient);
        }
        if ((m = match(route, "GET /patient/([^/]+)/prescription")) != null) {
            String patientId = m.group(1);
            return list(all("prescriptions").filter(ofWorkplace).filter(p -> patientId.equals(p.optString("patientId")))
                    .map(p -> withLinks(p, prefix + "/patient/" + patientId + "/prescription/" + p.getString("id"))));
        }
        throw refusal(404, "Not found");
    }

    private JSONObject importPatient(String workplaceId, JSONObject body) {
        JSONObject input = body.getJSONObject("patient");
        String birthNumber = input.optString("birthNumber");
        JSONObject[] conflicts = all("patients")
                .filter(p -> workplaceId.equals(p.getString("workplaceId")))
                .filter(p -> !"".equals(birthNumber) && birthNumber.equals(p.optString("birthNumber")))
                .toArray(JSONObject[]::new);
        if (conflicts.length > 0 && !body.optBoolean("ignoreConflict")) {
            JSONArray conflictArray = new JSONArray();
            Stream.of(conflicts).map(this::patientAnswer).forEach(conflictArray::put);
            throw new Answer(409, new JSONObject().put("data", conflictArray)
                    .put("meta", new JSONObject().put("count", conflicts.length)));
        }
        JSONObject patient = new JSONObject(input.toString())
                .put("id", "p-" + UUID.randomUUID())
                .put("workplaceId", workplaceId);
        data.getJSONArray("patients").put(patient);
        return patientAnswer(patient);
    }

    private JSONObject invite(String workplaceId, JSONObject body) {
        String email = body.getString("email");
        JSONObject user = find("users", u -> email.equalsIgnoreCase(u.optString("email")));
        boolean isMember = user != null && find("members",
                mb -> workplaceId.equals(mb.getString("workplaceId")) && user.getString("id").equals(mb.getString("userId"))) != null;
        boolean isInvited = find("invitations",
                i -> workplaceId.equals(i.getString("workplaceId")) && email.equalsIgnoreCase(i.getString("email"))) != null;
        if (isMember || isInvited) {
            throw refusal(400, String.format("Uživatel %s je již členem pracoviště nebo do něj byl pozván.", email));
        }
        String userId = user != null ? user.getString("id") : "u-" + UUID.randomUUID();
        data.getJSONArray("invitations").put(new JSONObject(body.toString()).put("workplaceId", workplaceId).put("userId", userId));
        JSONArray result = new JSONArray().put(new JSONObject().put("workplaceId", workplaceId).put("userId", userId));
        return new JSONObject().put("result", result);
    }

    private JSONObject patient(String workplaceId, String patientId) {
        return find("patients", p -> workplaceId.equals(p.getString("workplaceId")) && patientId.equals(p.getString("id")));
    }

    private JSONObject patientAnswer(JSONObject patient) {
        String self = "/workplaces/" + patient.getString("workplaceId") + "/patients/" + patient.getString("id");
        String createEvent = "/workplaces/" + patient.getString("workplaceId") + "/calendar/event/new?patientId=" + patient.getString("id");
        return withLinks(new JSONObject().put("user", patient), self, "createEvent", createEvent);
    }

    /** The event's members, each patient with the patient's details. */
    private JSONArray members(String workplaceId, JSONObject event) {
        JSONArray result = new JSONArray();
        stream(event.getJSONArray("eventMembers")).forEach(member -> {
            JSONObject patient = member.optBoolean("isPatient") ? patient(workplaceId, member.getString("userId")) : null;
            result.put(patient == null ? member : new JSONObject(patient.toString()).put("userId", patient.get("id")).put("isPatient", true));
        });
        return result;
    }

    private static boolean hasMember(JSONObject event, String flag, String userId) {
        return stream(event.getJSONArray("eventMembers")).anyMatch(mb -> mb.optBoolean(flag) && userId.equals(mb.optString("userId")));
    }

    /** A copy of the object with a GET link "self" and further rel/path pairs. */
    private JSONObject withLinks(JSONObject object, String self, String... more) {
        JSONArray links = new JSONArray().put(link("self", self));
        for (int i = 0; i + 1 < more.length; i += 2) {
            links.put(link(more[i], more[i + 1]));
        }
        return new JSONObject(object.toString()).put("links", links);
    }

    private JSONObject link(String rel, String path) {
        return new JSONObject().put("rel", rel).put("method", "GET").put("href", base + path);
    }

    private static Matcher match(String request, String regex) {
        Matcher m = Pattern.compile(regex).matcher(request);
        return m.matches() ? m : null;
    }

    private Stream<JSONObject> all(String name) {
        return stream(data.getJSONArray(name));
    }

    private static Stream<JSONObject> stream(JSONArray array) {
        return IntStream.range(0, array.length()).mapToObj(array::getJSONObject);
    }

    private JSONObject find(String name, Predicate<JSONObject> filter) {
        return all(name).filter(filter).findFirst().orElse(null);
    }

    private static JSONObject list(Stream<JSONObject> items) {
        JSONArray array = new JSONArray(items.collect(Collectors.toList()));
        return new JSONObject().put("data", array).put("meta", new JSONObject().put("count", array.length()));
    }
}
