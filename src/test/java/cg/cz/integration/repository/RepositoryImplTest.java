/*
 * Tests RepositoryImpl on a fresh in-memory H2 database per test, named by nanoTime and built from
 * schema.sql. NowGenerator is overridden to return the mutable field now, so a test can advance
 * the clock between writes.
 */
package cg.cz.integration.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cz.cgm.saplicensing.sapLicence.NowGenerator;

import java.sql.Connection;
import java.time.LocalDateTime;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RepositoryImplTest {
    /**
     * Read on every now() call, so changing it after setup changes the timestamp of later writes.
     */
    private LocalDateTime now = LocalDateTime.of(2026, 12, 1, 8, 0);
    private RepositoryImpl repository;

    @BeforeEach
    void createDatabase() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:repository" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        try (Connection con = dataSource.getConnection()) {
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql'");
        }
        repository = new RepositoryImpl(dataSource, new NowGenerator() {
            @Override
            public LocalDateTime now() {
                return now;
            }
        });
    }

    @Test
    void assignPatientTakesThePatientOverAndAnEmptyIdRemovesTheMapping() throws Exception {
        // With no workplace mapped for prac 10, assignPatient returns 0 and stores nothing.
        assertEquals(0, repository.assignPatient("meddi", "10", "1", "1001", "p-1"));
        assertNull(repository.lookupPatientId("meddi", "10", "1001"));
        repository.setWorkplaceId("meddi", "10", "1", "w-1");
        repository.assignPatient("meddi", "10", "1", "1001", "p-1");
        // Assigning p-1 to pac 1002 moves it away from 1001, so a patient id maps to one pac per
        // workplace.
        repository.assignPatient("meddi", "10", "1", "1002", "p-1");
        assertNull(repository.lookupPatientId("meddi", "10", "1001"));
        assertEquals("p-1", repository.lookupPatientId("meddi", "10", "1002"));
        // The reverse lookup is keyed by patient id within a workplace and returns the pac.
        assertEquals("1002", repository.rlookupPatientIds("meddi", "w-1", new String[] {"p-1"}).get("p-1").getString("pac"));
        // An empty patient id removes the pac's mapping.
        repository.assignPatient("meddi", "10", "1", "1002", "");
        assertNull(repository.lookupPatientId("meddi", "10", "1002"));
    }

    @Test
    void anEmptyApiCodeRemovesTheToken() throws Exception {
        repository.setUserApiCode("meddi", "1", "token-doctor");
        // The token is returned even though prac 10 has no workplace.
        assertEquals("token-doctor", repository.getUserApiKeyAndWorkplaceId("meddi", "1", "10").getUserToken());
        // An empty api code deletes the token rather than storing an empty one.
        repository.setUserApiCode("meddi", "1", "");
        assertNull(repository.getUserApiKey("meddi", "1"));
    }

    @Test
    void rlookupDoctorIdsGivesTheNewestMapping() throws Exception {
        repository.setUserApiCode("meddi", "1", "token-a");
        repository.setUserApiCode("meddi", "2", "token-b");
        // zam 2's mapping is written first. The clock then moves one hour, so zam 1's mapping of
        // the same MEDDI id is newer and wins the reverse lookup.
        repository.setDoctorId("meddi", "2", "token-b", "u-doctor");
        now = now.plusHours(1);
        repository.setDoctorId("meddi", "1", "token-a", "u-doctor");
        assertEquals("1", repository.rlookupDoctorIds("meddi", new String[] {"u-doctor"}).get("u-doctor").getString("zam"));
        // An empty id array yields an empty result rather than a query error.
        assertEquals(0, repository.rlookupDoctorIds("meddi", new String[0]).size());
    }
}
