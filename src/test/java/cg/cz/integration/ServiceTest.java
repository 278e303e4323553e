/*
 * End-to-end tests of every function through Main.start. Each test gets a fresh in-memory H2
 * database built from schema.sql, MeddiStub serving HTTPS from its data file, and CgmStub.
 * Requests are JSON POSTs to /meddi/<function> carrying the CGM headers. Tests seed state through
 * the service's own functions (setuserapicode, assignworkplace, assignpatient). They then check
 * the JSON answer, the rows in the integration schema and the collections MeddiStub holds.
 * Expected titles, ids and names come from meddi-data.json and cgm-data.json.
 */
package cg.cz.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.h2.jdbcx.JdbcDataSource;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import stubs.CgmStub;
import stubs.MeddiStub;

/** Each function through Main's wiring: H2 with schema.sql, the stand-ins in-process, HTTP POSTs. */
class ServiceTest {
    /**
     * Gives each test its own database name. DB_CLOSE_DELAY=-1 keeps an in-memory database alive
     * after its connections close, so reusing a name would carry rows into the next test.
     */
    private static final AtomicInteger DATABASES = new AtomicInteger();
    private final HttpClient client = HttpClient.newHttpClient();
    private MeddiStub meddi;
    private CgmStub cgm;
    private JdbcDataSource dataSource;
    private HttpServer service;

    /**
     * The trust store is JVM-wide and is set once before any test, so HTTPS calls to MeddiStub,
     * which serves from the same meddi.p12, are accepted.
     */
    @BeforeAll
    static void trustTheStandIn() {
        System.setProperty("javax.net.ssl.trustStore", "stubs/meddi.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the OS pick a free port, read back through getPort. CgmStub listens on the
        // fixed port 12382.
        meddi = new MeddiStub(0, "test-key", Path.of("stubs/meddi-data.json"), Path.of("stubs/meddi.p12"), "changeit");
        cgm = new CgmStub(12382, Path.of("stubs/cgm-data.json"));
        // MEDDI's port is known only once MeddiStub is running, so meddi.hostname is set from it
        // as host:port before Main.start. The opencalendar test expects URLs built from this
        // value.
        System.setProperty("meddi.hostname", "localhost:" + meddi.getPort());
        // Must equal the key MeddiStub was built with; ApiKeyResolverImpl returns this property.
        System.setProperty("meddi.apikey", "test-key");
        System.setProperty("cgmserver.name", "localhost");
        // With port 0 the service binds any free port, which post reads from service.getAddress().
        System.setProperty("port", "0");
        dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:service" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        try (Connection con = dataSource.getConnection()) {
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql'");
        }
        // Main.start runs only after the database, both stubs and every property are in place.
        service = Main.start(dataSource);
    }

    @AfterEach
    void stop() {
        // stop(0) closes the listener without waiting for open exchanges to finish.
        service.stop(0);
        cgm.stop();
        meddi.stop();
    }

    /**
     * Sends to the function's path on the service's actual port. The AIS URL is sent URL-encoded,
     * matching the decoding CgmHeaderParamsTest checks. The reply must be a JSON object, or the
     * JSONObject constructor throws.
     */
    private JSONObject post(String function, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + service.getAddress().getPort() + "/meddi/" + function))
                .header("X-CGM-AISTYPE", "MEDICUS")
                .header("X-CGM-AISURL", "medicus%3A%2F%2Flocalhost%2Fordinace")
                .header("X-CGM-USERID", "1")
                .header("X-CGM-AUTHUSERID", "1")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        return new JSONObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /** The user's token and the workplace, as the AIS sets them. */
    private void configure(String zam, String token, String prac, String workplaceId) throws Exception {
        // The token is stored first. The workplace is mapped only when workplaceId is non-null, so
        // null leaves the prac unmapped for the not-configured cases.
        post("setuserapicode", String.format("{\"prac\":\"%s\",\"zam\":\"%s\",\"apicode\":\"%s\"}", prac, zam, token));
        if (workplaceId != null) {
            post("assignworkplace", String.format("{\"prac\":\"%s\",\"zam\":\"%s\",\"workplaceid\":\"%s\"}", prac, zam, workplaceId));
        }
    }

    private void assignPatient(String pac, String patientId) throws Exception {
        // Always sent as prac 10 and zam 1, so a workplace for prac 10 must be configured first.
        post("assignpatient", String.format("{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"%s\",\"patientid\":\"%s\"}", pac, patientId));
    }

    /**
     * Returns the first column of each row as a string, in result order.
     */
    private List<String> query(String sql) throws SQLException {
        List<String> result = new ArrayList<>();
        try (Connection con = dataSource.getConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result;
    }

    /**
     * Evaluates a JSON pointer on each element. String.valueOf turns a missing match into "null".
     * A set is returned, so order and duplicates are ignored.
     */
    private static Set<String> values(JSONArray array, String pointer) {
        return IntStream.range(0, array.length()).mapToObj(i -> String.valueOf(array.getJSONObject(i).query(pointer)))
                .collect(Collectors.toSet());
    }

    /**
     * Finds a patient in MeddiStub's patients collection by id, or null if there is none.
     */
    private JSONObject meddiPatient(String id) {
        JSONArray patients = meddi.collection("patients");
        return IntStream.range(0, patients.length()).mapToObj(patients::getJSONObject)
                .filter(p -> id.equals(p.getString("id"))).findFirst().orElse(null);
    }

    @Test
    void setUserApiCodeStoresTheToken() throws Exception {
        // The code is sent with surrounding spaces and expected back trimmed; the answer is an
        // empty object.
        assertEquals(new JSONObject().toString(), post("setuserapicode", "{\"prac\":\"10\",\"zam\":\"1\",\"apicode\":\" token-doctor \"}").toString());
        assertEquals(List.of("token-doctor"), query("SELECT token FROM integration.doctor WHERE integrationsystem='meddi' AND zam='1'"));
    }

    @Test
    void assignWorkplaceMapsThePrac() throws Exception {
        // The workplace mapping is stored even though no token was set beforehand.
        post("assignworkplace", "{\"prac\":\"10\",\"zam\":\"1\",\"workplaceid\":\"w-1\"}");
        assertEquals(List.of("w-1"), query("SELECT workplaceid FROM integration.workplace WHERE prac='10'"));
    }

    @Test
    void assignPatientMapsThePac() throws Exception {
        // The token, the workplace and the pac mapping must all exist before getdoctor.
        configure("1", "token-doctor", "10", "w-1");
        assignPatient("1001", "p-1");
        assertEquals(List.of("p-1"), query("SELECT patientid FROM integration.patient WHERE pac='1001' AND workplaceid='w-1'"));
    }

    @Test
    void getDoctorListsTheDoctorsOpenCasesAndComingEvents() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        assignPatient("1001", "p-1");
        JSONObject result = post("getdoctor", "{\"prac\":\"10\",\"zam\":\"1\"}");
        assertEquals("joined", result.getString("status"));
        assertEquals("u-doctor", result.getJSONObject("userdetail").getString("id"));
        assertEquals("w-1", result.getJSONObject("workplacedetail").getString("id"));
        assertEquals(Set.of("Bolest zad", "Kontrola tlaku"), values(result.getJSONArray("case"), "/title"));
        assertEquals(Set.of("Kontrola"), values(result.getJSONArray("event"), "/title"));
        // The event's patient is enriched from the pac mapping and from CGM patient data.
        assertEquals("1001", result.getJSONArray("event").getJSONObject(0).query("/patient/pac"));
        assertEquals("Svoboda", result.getJSONArray("event").getJSONObject(0).query("/patient/lastName"));
        assertEquals(Set.of("default", "other"), values(result.getJSONArray("calendar"), "/type"));
        // getdoctor records the doctor's MEDDI user id in doctorcloud.
        assertEquals(List.of("u-doctor"), query("SELECT doctorid FROM integration.doctorcloud"));
    }

    @Test
    void enrollUserAndWorkspaceOffersTheHeadDoctorTheUnusedChildWorkplaces() throws Exception {
        // zam 2 already maps prac 20 to w-1. zam 1 has a token but prac 10 has no workplace, so
        // only the remaining w-2 is offered.
        configure("2", "token-nurse", "20", "w-1");
        configure("1", "token-doctor", "10", null);
        JSONObject result = post("enrolluserandworkspace", "{\"prac\":\"10\",\"zam\":\"1\"}");
        assertEquals("tokenknown", result.getString("userstatus"));
        assertEquals("needed", result.getString("workplacemappingstatus"));
        assertEquals(Set.of("w-2"), values(result.getJSONArray("availableworkplacesforassign"), "/id"));
    }

    @Test
    void getUserInvitationProposalNamesTheInvitedUser() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        // The invited user's name is looked up by izam from CGM data.
        assertEquals("MUDr. Eva Malá", post("getuserinvitationproposal", "{\"prac\":\"10\",\"zam\":\"1\",\"izam\":\"2\"}").getString("lastname"));
    }

    @Test
    void sendUserInvitationInvitesAndRecordsTheInvitation() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        // The email, first name and last name are forwarded to MEDDI as the invitation.
        JSONObject result = post("senduserinvitation",
                "{\"prac\":\"10\",\"zam\":\"1\",\"izam\":\"2\",\"email\":\"eva.mala@example.cz\",\"firstname\":\"Eva\",\"lastname\":\"Malá\"}");
        assertFalse(result.optBoolean("error"));
        assertEquals("eva.mala@example.cz", meddi.collection("invitations").getJSONObject(0).getString("email"));
        // The role id equals the one MeddiHelperTest expects for role L.
        assertEquals("[\"468c74be-4782-4331-aaf8-a3f261046ee6\"]", meddi.collection("invitations").getJSONObject(0).query("/workplaceMembers/0/roleId").toString());
        // The invitation is recorded locally as izam and the sender's workplace.
        assertEquals(List.of("2|w-1"), query("SELECT zam || '|' || workplaceid FROM integration.userinvitation WHERE email='eva.mala@example.cz'"));
    }

    @Test
    void createPatientImportsDespiteTheConflictAndMapsThePac() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        // MEDDI already holds a patient that conflicts with pac 1003 (see enrollPatient), yet
        // createpatient imports a new one and maps the pac to it.
        JSONObject result = post("createpatient", "{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1003\"}");
        String patientId = result.getJSONObject("patient").getString("id");
        assertEquals("joined", result.getString("status"));
        assertEquals(List.of(patientId), query("SELECT patientid FROM integration.patient WHERE pac='1003'"));
        assertEquals("Dvořáková", meddiPatient(patientId).getString("lastName"));
        // The new MEDDI patient carries the address taken from the AIS data.
        assertEquals("158", meddiPatient(patientId).query("/address/descriptiveNumber"));
    }

    @Test
    void enrollPatientListsTheConflictingPatient() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        // enrollpatient only reports the conflict: MEDDI still holds two patients and no mapping
        // is stored.
        JSONObject result = post("enrollpatient", "{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1003\"}");
        assertEquals(Set.of("p-2"), values(result.getJSONArray("conflictpatient"), "/id"));
        assertEquals("8551152345", result.getJSONObject("originalpatient").getString("birthNumber"));
        assertEquals(2, meddi.collection("patients").length());
        assertEquals(List.of(), query("SELECT patientid FROM integration.patient"));
    }

    @Test
    void getPatientListsEverythingMeddiHoldsOfThePatient() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        assignPatient("1001", "p-1");
        // getpatient gathers cases, events, documents, prescriptions, questionnaires and
        // documentation files for the mapped MEDDI patient.
        JSONObject result = post("getpatient", "{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1001\"}");
        assertEquals("joined", result.getString("status"));
        assertEquals("p-1", result.getJSONObject("patient").getString("id"));
        assertEquals("Petr", result.query("/patient/g2patient/firstName"));
        assertEquals(Set.of("Bolest zad", "Chřipka"), values(result.getJSONArray("case"), "/title"));
        assertEquals(Set.of("Kontrola"), values(result.getJSONArray("event"), "/title"));
        assertEquals(Set.of("Lékařská zpráva"), values(result.getJSONArray("document"), "/title"));
        assertTrue(result.getJSONArray("document").getJSONObject(0).getString("url").endsWith("/document/d-1/pdf"));
        // Prescriptions keep MEDDI's data under the meddi key, so the id is read from /meddi/id.
        assertEquals(Set.of("rx-1"), values(result.getJSONArray("prescription"), "/meddi/id"));
        assertEquals(Set.of("Vstupní dotazník"), values(result.getJSONArray("questionnaire"), "/title"));
        JSONArray files = result.getJSONArray("documentationfile");
        assertEquals(Set.of("krevni-obraz.pdf", "rtg-hrudniku.pdf"), values(files, "/name"));
        // Folders are compared as an ordered list: the krevni file belongs to f-2 then f-1, the
        // other file only to f-1.
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            String folders = file.getString("name").startsWith("krevni") ? "[f-2, f-1]" : "[f-1]";
            assertEquals(folders, IntStream.range(0, file.getJSONArray("documentationfolder").length())
                    .mapToObj(j -> file.getJSONArray("documentationfolder").getJSONObject(j).query("/meddi/id")).collect(Collectors.toList()).toString());
        }
    }

    @Test
    void updatePatientSendsTheAisDataToMeddi() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        assignPatient("1001", "p-1");
        assertFalse(post("updatepatient", "{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1001\"}").optBoolean("error"));
        // After the update, MEDDI's phone for p-1 comes from the AIS data.
        assertEquals("+420603333333", meddiPatient("p-1").getString("contactPhone"));
    }

    @Test
    void deletePatientArchivesThePatientAndRemovesTheMapping() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        assignPatient("1001", "p-1");
        assertFalse(post("deletepatient", "{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1001\"}").optBoolean("error"));
        assertEquals(List.of(), query("SELECT patientid FROM integration.patient"));
        // Deletion archives the patient in MEDDI rather than removing it, and drops the local
        // mapping.
        assertFalse(meddiPatient("p-1").optString("archivedAt").isEmpty());
    }

    @Test
    void openCalendarGivesThePatientsOrTheDefaultCalendar() throws Exception {
        configure("1", "token-doctor", "10", "w-1");
        assignPatient("1001", "p-1");
        String base = "https://localhost:" + meddi.getPort() + "/workplaces/w-1";
        assertEquals(base + "/calendar/event/new?patientId=p-1", post("opencalendar", "{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1001\"}").getString("url"));
        assertEquals(base + "/calendar/c-default", post("opencalendar", "{\"prac\":\"10\",\"zam\":\"1\"}").getString("url"));
    }

    @Nested
    class Rules {

        @Test
        void aRequestWithoutPracZamOrPacAnswersThePostersMessage() throws Exception {
            // Missing prac, zam or pac is answered with a JSON message rather than a failed call.
            assertEquals("Nebylo uvedeno id pracoviste.", post("getpatient", "{\"zam\":\"1\",\"pac\":\"1001\"}").getString("message"));
            assertEquals("Nebylo uvedeno id zamestnance.", post("getpatient", "{\"prac\":\"10\",\"pac\":\"1001\"}").getString("message"));
            assertEquals("Nebylo uvedeno id pacienta.", post("deletepatient", "{\"prac\":\"10\",\"zam\":\"1\"}").getString("message"));
            configure("1", "token-doctor", "10", "w-1");
            // assignpatient words its missing-pac message differently from the other functions.
            assertEquals("Nebyl uvedeno Pac.", post("assignpatient", "{\"prac\":\"10\",\"zam\":\"1\",\"patientid\":\"p-1\"}").getString("message"));
        }

        @Test
        void aFunctionUsedBeforeTheTokenOrWorkplaceIsSetSaysSo() throws Exception {
            // zam 1 has a token but prac 10 has no workplace. getpatient answers with a status,
            // opencalendar with a message, and zam 2, which has no token, is reported as
            // tokenunknown.
            configure("1", "token-doctor", "10", null);
            assertEquals("notconfigured", post("getpatient", "{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1001\"}").getString("status"));
            assertEquals("Není nakonfigurováno spojení do MEDDI.", post("opencalendar", "{\"prac\":\"10\",\"zam\":\"1\"}").getString("message"));
            assertEquals("tokenunknown", post("enrolluserandworkspace", "{\"prac\":\"10\",\"zam\":\"2\"}").getString("userstatus"));
        }

        @Test
        void onlyTheHeadDoctorMayMapAWorkplace() throws Exception {
            // Even with a token, zam 2 may not map prac 10, and the answer omits the workplace
            // list entirely.
            configure("2", "token-doctor", "10", null);
            JSONObject result = post("enrolluserandworkspace", "{\"prac\":\"10\",\"zam\":\"2\"}");
            assertEquals("notallowed", result.getString("workplacemappingstatus"));
            assertNull(result.optJSONArray("availableworkplacesforassign"));
        }

        @Test
        void aSecondInvitationOfTheSameEmailAnswersMeddisMessage() throws Exception {
            configure("1", "token-doctor", "10", "w-1");
            String invitation = "{\"prac\":\"10\",\"zam\":\"1\",\"izam\":\"2\",\"email\":\"eva.mala@example.cz\"}";
            post("senduserinvitation", invitation);
            // MEDDI refuses the repeat. Its message is passed through with error true, and only
            // the first invitation is recorded.
            JSONObject result = post("senduserinvitation", invitation);
            assertTrue(result.getBoolean("error"));
            assertEquals("Uživatel eva.mala@example.cz je již členem pracoviště nebo do něj byl pozván.", result.getString("message"));
            assertEquals(List.of("eva.mala@example.cz"), query("SELECT email FROM integration.userinvitation"));
        }
    }
}
