/*
 * Runs DeletePatientPoster against an H2-backed RepositoryImpl. MeddiCallerImpl's IHttpsCaller
 * lambda always answers 200 with an error key. The test checks that an error inside a 2xx body is
 * reported and that the local patient mapping survives.
 */
package cg.cz.integration.server.meddi.posters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cg.cz.integration.repository.RepositoryImpl;
import cg.cz.integration.server.meddi.MeddiCallerImpl;
import cg.cz.integration.server.meddi.ResponseWithStatus;

import cz.cgm.saplicensing.sapLicence.NowGenerator;

import java.sql.Connection;

import org.h2.jdbcx.JdbcDataSource;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DeletePatientPosterTest {

    @Test
    void anErrorInMeddisAnswerIsReportedAndKeepsTheMapping() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        // The fixed name with DB_CLOSE_DELAY=-1 keeps this database alive for the rest of the JVM
        // run.
        dataSource.setURL("jdbc:h2:mem:deletepatient;DB_CLOSE_DELAY=-1");
        try (Connection con = dataSource.getConnection()) {
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql'");
        }
        RepositoryImpl repository = new RepositoryImpl(dataSource, new NowGenerator());
        // Seeding order matters: token, then workplace, then patient. assignPatient stores nothing
        // while prac 10 has no workplace.
        repository.setUserApiCode("meddi", "1", "token-doctor");
        repository.setWorkplaceId("meddi", "10", "1", "w-1");
        repository.assignPatient("meddi", "10", "1", "1001", "p-1");
        MeddiCallerImpl meddiCaller = new MeddiCallerImpl(
                (url, method, headers, body) -> new ResponseWithStatus(200, "{\"error\":\"archived\"}", null), new NowGenerator(), "meddi.example");
        JSONObject result = new DeletePatientPoster(repository, meddiCaller, null,
                new JSONObject("{\"prac\":\"10\",\"zam\":\"1\",\"pac\":\"1001\"}")).invoke();
        assertTrue(result.getBoolean("error"));
        // The message is MEDDI's error value.
        assertEquals("archived", result.getString("message"));
        // The mapping is still present, so the failure left the repository unchanged.
        assertEquals("p-1", repository.lookupPatientId("meddi", "10", "1001"));
    }
}
