package cg.cz.integration.repository;

import cz.cgm.saplicensing.sapLicence.InArrayOperatorBuilder;
import cz.cgm.saplicensing.sapLicence.InArrayOperatorBuilderFactory;
import cz.cgm.saplicensing.sapLicence.NowGenerator;
import cz.cgm.saplicensing.sapLicence.SqlBuilderHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Statements implements RepositoryImpl.IStatements {
    private final NowGenerator nowGenerator;

    public Statements(NowGenerator nowGenerator) {
        this.nowGenerator = nowGenerator;
    }

    /**
     * @param con            Connectiopn to use.
     * @param integrationSystem      System that generated the request to set the API-key.
     * @param zam            Doctor Id the API-Key belongs to.
     * @param token          API-key that will identify a doctor across IS.
     * @param tokenHash      Hashed value of the token.
     * @return Count of rows affected.
     * @throws SQLException
     */
    @Override
    public int setUserApiKey(Connection con, String integrationSystem, String zam, String token, String tokenHash) throws SQLException {
        String sql;
        // Only H2 gets the MERGE form; any other database gets PostgreSQL's ON CONFLICT, which
        // needs a unique constraint on (integrationsystem,zam). Both branches end with the same
        // row because every non-key column is either inserted or listed in DO UPDATE SET. A new
        // column must go into both statements and into the SET list.
        if (!InArrayOperatorBuilderFactory.isH2Databse(con)) {
            sql =
                    "INSERT INTO integration.doctor (integrationsystem,zam,token,tokenhash,updated)" +
                            " VALUES (?,?,?,?,?)" +
                            " ON CONFLICT (integrationsystem,zam) DO UPDATE SET token=excluded.token, updated=excluded.updated, tokenhash=excluded.tokenhash";
        } else {
            // H2 variant of the PostgreSQL upsert statement
            sql = "MERGE INTO integration.doctor (integrationsystem,zam,token,tokenhash,updated)" +
                    " KEY (integrationsystem,zam)" +
                    " VALUES (?,?,?,?,?)";
        }

        PreparedStatement s = con.prepareStatement(sql);
        try {
            s.setString(1, integrationSystem);
            s.setString(2, zam);
            s.setString(3, token);
            s.setString(4, tokenHash);
            // The updated time comes from the injected nowGenerator, not the database clock, so
            // every 'updated' value written by this class follows that generator.
            s.setTimestamp(5, Timestamp.valueOf(nowGenerator.now()));
            // An upsert reports one affected row whether it inserted or updated, so the count
            // cannot tell a new key from a replaced one.
            return s.executeUpdate();
        } finally {
            s.close();
        }
    }

    /**
     * Sets entry into the database.
     *
     * @param con            Connection to use.
     * @param integrationSystem      IS that generated the request.
     * @param prac           Workplace's zam the id belongs to.
     * @param zam            Doctor that requested to add the prac's workplaceid.
     * @param workplaceId    Workplace string id.
     * @return How many rows were affected (obtested from calling JDBCs executeUpdate)
     */
    @Override
    public int setWorkplaceId(Connection con, String integrationSystem, String prac, String zam, String workplaceId) throws SQLException {

        String sql;
        if (!InArrayOperatorBuilderFactory.isH2Databse(con)) {
            sql =
                    "INSERT INTO integration.workplace (integrationsystem,prac,workplaceid,updated,updatedby)" +
                            " VALUES (?,?,?,?,?)" +
                            " ON CONFLICT (integrationsystem, prac) DO UPDATE SET workplaceid=excluded.workplaceid, updated=excluded.updated, updatedby=excluded.updatedby";
        } else {
            // H2 variant of the PostgreSQL upsert statement
            sql = "MERGE INTO integration.workplace (integrationsystem,prac,workplaceid,updated,updatedby)" +
                    " KEY (integrationsystem,prac)" +
                    " VALUES (?,?,?,?,?)";
        }

        PreparedStatement s = con.prepareStatement(sql);
        try {
            s.setString(1, integrationSystem);
            s.setString(2, prac);
            s.setString(3, workplaceId);
            s.setTimestamp(4, Timestamp.valueOf(nowGenerator.now()));
            // The fifth placeholder is updatedby and gets the requesting doctor's zam, after the
            // timestamp. The order differs from the method signature, so keep it aligned with the
            // column list.
            s.setString(5, zam);
            return s.executeUpdate();
        } finally {
            s.close();
        }
    }

    /**
     * @param con            Connection to be used to query the DB.
     * @param integrationSystem      IS that generated the request to assign a patient to a workplaceid.
     * @param zam            Doctor's zam.
     * @param pac            Patient's Personal Administrative Code.
     * @param workplaceId    String workplaceid
     * @param patientId      String patientid
     * @return Count of affected rows.
     * @throws SQLException
     */
    @Override
    public int setPatientId(Connection con, String integrationSystem, String zam, String pac, String workplaceId, String patientId) throws SQLException {
        String sql;
        if (!InArrayOperatorBuilderFactory.isH2Databse(con)) {
            sql =
                    "INSERT INTO integration.patient (integrationsystem,pac,workplaceid,patientid,updated,updatedby)" +
                            " VALUES (?,?,?,?,?,?)" +
                            " ON CONFLICT (integrationsystem,pac,workplaceid) DO UPDATE SET patientid=excluded.patientid, updated=excluded.updated, updatedby=excluded.updatedby";
        } else {
            // H2 variant of the PostgreSQL upsert statement
            sql = "MERGE INTO integration.patient (integrationsystem,pac,workplaceid,patientid,updated,updatedby)" +
                    " KEY (integrationsystem,pac,workplaceid)" +
                    " VALUES (?,?,?,?,?,?)";
        }

        PreparedStatement s = con.prepareStatement(sql);
        try {
            s.setString(1, integrationSystem);
            s.setString(2, pac);
            s.setString(3, workplaceId);
            s.setString(4, patientId);
            s.setTimestamp(5, Timestamp.valueOf(nowGenerator.now()));
            // The requesting doctor's zam goes into updatedby. The patient key is
            // (integrationsystem,pac,workplaceid), so one pac can hold a different patientid per
            // workplace.
            s.setString(6, zam);
            return s.executeUpdate();
        } finally {
            s.close();
        }
    }

    /**
     * Attempts to remove the API key from the database. Technically it removes the whole entry.
     * @param con Connection to be used to remove the value.
     * @param integrationSystem IS that genrated the request
     * @param userId Used to identify the user
     * @return Count of affected rows.
     */
    @Override
    public int removeUserApiKey(Connection con, String integrationSystem, String userId) throws SQLException {
        // Deleting the doctor row also drops its tokenhash. doctorcloud rows that reference that
        // tokenhash are left in place; removeDoctorId deletes those separately.
        String sql =
                "DELETE FROM integration.doctor WHERE integrationsystem=? AND zam=?";

        try(PreparedStatement s = con.prepareStatement(sql)){
            s.setString(1, integrationSystem);
            s.setString(2, userId);
            return s.executeUpdate();
        }
    }

    /**
     * @param con         Connection to get the API-key
     * @param integrationSystem   IS that generated the request.
     * @param zam         Doctors zam for filtering.
     * @return API-key if the record exist in the databse, otherwise null.
     * @throws SQLException
     */
    @Override
    public String getUserApiKey(Connection con, String integrationSystem, String zam) throws SQLException {
        String sql = "SELECT token FROM integration.doctor WHERE integrationsystem=? AND zam=?";
        try (PreparedStatement s = con.prepareStatement(sql)) {
            s.setString(1, integrationSystem);
            s.setString(2, zam);
            try (ResultSet rs = s.executeQuery()) {
                // The ON CONFLICT target in setUserApiKey means at most one row matches here, so
                // taking the first is enough. An empty result yields null rather than an
                // exception.
                List<String> tokens = SqlBuilderHelper.fetchPlain0(rs, "token");
                if (tokens.size() > 0) {
                    return tokens.get(0);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * @param con            Connection to be used for executing the query.
     * @param integrationSystem      IS from which the request to get workplaceIDs was called.
     * @return List of workplace ids used within the IS.
     * @throws SQLException
     */
    @Override
    public List<String> getUsedWorkplaceIds(Connection con, String integrationSystem) throws SQLException {
        // There is no DISTINCT, so the list repeats a workplaceid that is stored for more than one
        // prac.
        String sql =
                "SELECT workplaceid FROM integration.workplace WHERE integrationsystem=?";

        try (PreparedStatement s = con.prepareStatement(sql)) {
            s.setString(1, integrationSystem);
            try (ResultSet rs = s.executeQuery()) {
                return SqlBuilderHelper.fetchPlain0(rs, "workplaceid");
            }
        }
    }

    public List<JSONObject> getInvitedUsers(Connection con, String integrationSystem, String prac, String zam) throws SQLException{
        // The zam filter matches the invited doctor, because insertUserInvitation stores
        // zamInvited in the zam column. The inner join drops invitations whose workplaceid has no
        // workplace row for this prac.
        String sql =
                "SELECT userinvitation.userid, userinvitation.email, userinvitation.updated, userinvitation.updatedby\n" +
                        "FROM integration.userinvitation\n" +
                        "JOIN integration.workplace ON userinvitation.integrationsystem=workplace.integrationsystem and userinvitation.workplaceid=workplace.workplaceid\n" +
                        "WHERE userinvitation.integrationsystem=? AND workplace.prac=? AND userinvitation.zam=?;";

        try (PreparedStatement s = con.prepareStatement(sql)) {
            s.setString(1, integrationSystem);
            s.setString(2, prac);
            s.setString(3, zam);
            try (ResultSet rs = s.executeQuery()) {
                return SqlBuilderHelper.fetch0(rs);
            }
        }
    }

    @Override
    public int insertUserInvitation(Connection con, String integrationSystem, String zam, String zamInvited, String email, String workplaceid, String userId, String response) throws SQLException {
        // This is a plain insert with no conflict handling, so a repeated invitation that violates
        // a table constraint surfaces as SQLException.
        String sql = "INSERT INTO integration.userinvitation (integrationsystem,zam,workplaceid,userid,email,updated,updatedby,response) VALUES (?,?,?,?,?,?,?,?)";

        PreparedStatement s = con.prepareStatement(sql);
        try {
            s.setString(1, integrationSystem);
            // Column zam receives the invited doctor's zam, while the inviting doctor's zam goes
            // into updatedby at parameter 7.
            s.setString(2, zamInvited);
            s.setString(3, workplaceid);
            s.setString(4, userId);
            s.setString(5, email);
            s.setTimestamp(6, Timestamp.valueOf(nowGenerator.now()));
            s.setString(7, zam);
            s.setString(8, response);
            return s.executeUpdate();
        } finally {
            s.close();
        }
    }

    /**
     * @param con            Connection to be used to execute the statement.
     * @param integrationSystem      IS that generated the request.
     * @param prac           Workplace's zam to identify a workplaceid.
     * @return Workplace id if the record exists, otherwise null.
     * @throws SQLException
     */
    @Override
    public String getWorkplaceId(Connection con, String integrationSystem, String prac) throws SQLException {
        String sql =
                "SELECT workplaceid FROM integration.workplace WHERE integrationsystem=? AND prac=?";

        try (PreparedStatement s = con.prepareStatement(sql)) {
            s.setString(1, integrationSystem);
            s.setString(2, prac);
            try (ResultSet rs = s.executeQuery()) {
                // workplace is keyed by (integrationsystem,prac) in setWorkplaceId, so at most one
                // workplaceid comes back. null means the prac has none assigned.
                List<String> workplaceIds = SqlBuilderHelper.fetchPlain0(rs, "workplaceid");
                if (workplaceIds.size() > 0) {
                    return workplaceIds.get(0);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Removes entry based on the workplace zam and IS.
     *
     * @param con            Database connection to be used.
     * @param integrationSystem      IS that generated the request.
     * @param prac           Workplace's zam, acting as an identifier.
     * @return How many rows were affected (obtained from JDBC's executeUpdate)
     */
    @Override
    public int removeWorkplaceId(Connection con, String integrationSystem, String prac) throws SQLException {
        String sql =
                "DELETE FROM integration.workplace WHERE integrationsystem=? AND prac=?";

        try (PreparedStatement s = con.prepareStatement(sql)) {
            s.setString(1, integrationSystem);
            s.setString(2, prac);
            return s.executeUpdate();
        }
    }

    /**
     * Remove patiendid row.
     *
     * @param con            Connection to be used for executing.
     * @param integrationSystem      Source IS of the request.
     * @param pac            Patient to indentify the row.
     * @param workplaceId    Workplace's id.
     * @return Count of affected rows.
     * @throws SQLException
     */
    @Override
    public int removePatientId(Connection con, String integrationSystem, String pac, String workplaceId) throws SQLException {
        String sql =
                "DELETE FROM integration.patient WHERE integrationsystem=? AND pac=? AND workplaceid=?";

        PreparedStatement s = con.prepareStatement(sql);
        try {
            s.setString(1, integrationSystem);
            s.setString(2, pac);
            s.setString(3, workplaceId);

            return s.executeUpdate();
        } finally {
            s.close();
        }
    }

    /**
     * @param connection     Connection to be used to query the DB
     * @param integrationName      IS that generated the request to get workplaceids by patients
     * @param workplaceId    Workplace ID under which the patientIds were assigned
     * @param patientIds   Patient ids to look up
     * @return Map of patient rows keyed by Patient Id
     * @throws SQLException
     */
    @Override
    public Map<String, JSONObject> rlookupPatientIds(Connection connection, String integrationName, String workplaceId, String[] patientIds) throws SQLException {
        InArrayOperatorBuilder operatorHelper = InArrayOperatorBuilderFactory.createFromConnection(connection);

        // The IN list is built with one placeholder per element of patientIds, so the SQL text
        // changes with the array length.
        String sql = String.format(
                "SELECT patient.pac,patient.patientid,workplace.prac,patient.workplaceid \n" +
                        "FROM integration.patient\n" +
                        "JOIN integration.workplace ON workplace.integrationsystem=patient.integrationsystem AND workplace.workplaceid=patient.workplaceid\n" +
                        "WHERE patient.integrationsystem=? AND patient.workplaceid=? AND patient.patientid %s;",
                operatorHelper.buildInClauseFromArray(patientIds.length)
        );
        PreparedStatement st = connection.prepareStatement(sql);
        try {
            st.setString(1, integrationName);
            st.setString(2, workplaceId);
            // The offset 2 equals the number of parameters already bound above, so the array
            // values follow them. Adding a fixed parameter before the IN clause means raising this
            // offset.
            operatorHelper.fillInClauseFromArray(patientIds, st, 2);

            try (ResultSet rs = st.executeQuery()) {
                // Rows are keyed by patientid, which is not part of the patient upsert key. Within
                // a single workplaceid, two pacs can still carry the same patientid.
                return SqlBuilderHelper.fetchSingle0(rs, "patientid");
            }
        } finally {
            st.close();
        }
    }

    /**
     * @param connection    Connection to be used to query the DB.
     * @param integrationName      IS that generated the request to lookup patients.
     * @param prac        Workplace Zam defining the WorkplaceId under which PatientIds were set.
     * @param pacs      Patients Personal Administrative Codes.
     * @return Lookup of PersonalAdministrativeCodes and PatientId
     * @throws SQLException
     */
    @Override
    public Map<String, JSONObject> lookupPatientIds(Connection connection, String integrationName, String prac, String[] pacs) throws SQLException {
        InArrayOperatorBuilder operatorHelper = InArrayOperatorBuilderFactory.createFromConnection(connection);

        // workplace has one workplaceid per (integrationsystem,prac), and patient has one row per
        // (integrationsystem,pac,workplaceid). Together they give at most one row per pac here.
        String sql = String.format(
                "SELECT patient.pac,patient.patientid,workplace.prac,patient.workplaceid \n" +
                        "FROM integration.patient\n" +
                        "JOIN integration.workplace ON workplace.integrationsystem=patient.integrationsystem AND workplace.workplaceid=patient.workplaceid\n" +
                        "WHERE patient.integrationsystem=? AND workplace.prac=? AND patient.pac %s;",
                operatorHelper.buildInClauseFromArray(pacs.length)
        );
        PreparedStatement st = connection.prepareStatement(sql);
        try {
            st.setString(1, integrationName);
            st.setString(2, prac);
            // The offset 2 matches the two fixed parameters bound above. It must stay in step with
            // the placeholders that precede the IN list.
            operatorHelper.fillInClauseFromArray(pacs, st, 2);
            try (ResultSet rs = st.executeQuery()) {
                return SqlBuilderHelper.fetchSingle0(rs, "pac");
            }
        } finally {
            st.close();
        }
    }

    /** Looks up the newest doctor mapping for each of the provided doctorIds.
     *
     * @param connection         Connection to be used to execute the statement.
     * @param integrationName    IS which generateed the request to check for doctorids.
     * @param doctorIds          Array of cloud ids.
     * @return Map of doctor rows keyed by DoctorId
     * @throws SQLException
     */
    @Override
    public Map<String, JSONObject> rlookupDoctorIds(Connection connection, String integrationName, String[] doctorIds) throws SQLException {
        InArrayOperatorBuilder operatorHelper = InArrayOperatorBuilderFactory.createFromConnection(connection);

        // DISTINCT ON is PostgreSQL syntax and keeps the first row per doctorid in ORDER BY order.
        // Sorting by updated DESC therefore keeps the newest mapping. The ORDER BY must keep
        // doctorid as its leading key for DISTINCT ON to be accepted.
        String sql = String.format(
                "SELECT DISTINCT ON (doctorcloud.doctorid) doctorcloud.doctorid, doctor.zam, doctorcloud.updated " +
                        "FROM integration.doctorcloud JOIN integration.doctor ON doctorcloud.integrationsystem=doctor.integrationsystem AND doctorcloud.tokenhash=doctor.tokenhash " +
                        "WHERE doctor.integrationsystem=? AND doctorcloud.doctorid %s ORDER BY doctorcloud.doctorid, doctorcloud.updated DESC;",
                operatorHelper.buildInClauseFromArray(doctorIds.length)
        );
        PreparedStatement st = connection.prepareStatement(sql);

        try {
            st.setString(1, integrationName);
            // The offset 1 matches the single fixed parameter (integrationName) bound above.
            operatorHelper.fillInClauseFromArray(doctorIds, st, 1);
            try (ResultSet rs = st.executeQuery()) {
                return SqlBuilderHelper.fetchSingle0(rs, "doctorid");
            }
        } finally {
            st.close();
        }
    }

    /**
     * @param connection    Connection to be used to query the DB.
     * @param integrationName      IS that generated the request to lookup patients by patient ids.
     * @param prac        Workplace Zam defining the WorkplaceId under which PatientIds were set.
     * @param patientIds   Patient ids to look up
     * @return Lookup of patient rows by PatientId.
     * @throws SQLException
     */
    @Override
    public Map<String, JSONObject> rlookupPracPatientIds(Connection connection, String integrationName, String prac, String[] patientIds) throws SQLException {
        InArrayOperatorBuilder operatorHelper = InArrayOperatorBuilderFactory.createFromConnection(connection);

        // This query filters by prac where rlookupPatientIds filters by workplaceid. It therefore
        // reaches the workplaceid through the workplace table and returns nothing for a prac
        // without one.
        String sql = String.format(
                "SELECT patient.pac,patient.patientid,workplace.prac,patient.workplaceid \n" +
                        "FROM integration.patient\n" +
                        "JOIN integration.workplace ON workplace.integrationsystem=patient.integrationsystem AND workplace.workplaceid=patient.workplaceid\n" +
                        "WHERE patient.integrationsystem=? AND workplace.prac=? AND patient.patientid %s;",
                operatorHelper.buildInClauseFromArray(patientIds.length)
        );
        PreparedStatement st = connection.prepareStatement(sql);
        try {
            st.setString(1, integrationName);
            st.setString(2, prac);
            // The offset 2 matches the two fixed parameters bound above.
            operatorHelper.fillInClauseFromArray(patientIds, st, 2);

            try (ResultSet rs = st.executeQuery()) {
                // patientid is not unique across pacs, so more than one row can share the same key
                // here.
                return SqlBuilderHelper.fetchSingle0(rs, "patientid");
            }
        } finally {
            st.close();
        }
    }

    /**
     * @param con          Connection to be used to execute the statement.
     * @param integrationSystem        IS which generated removal of the DoctorId->TokenHash mapping
     * @param tokenHash        Doctor's token hash of the mapping
     * @return Count of affected rows.
     * @throws SQLException
     */
    @Override
    public int removeDoctorId(Connection con, String integrationSystem, String tokenHash) throws SQLException {
        // This removes every doctorcloud row for the tokenhash; because of the upsert key that is
        // at most one row.
        String sql =
                "DELETE FROM integration.doctorcloud WHERE integrationsystem=? AND tokenhash=?";

        try(PreparedStatement s = con.prepareStatement(sql)) {
            s.setString(1, integrationSystem);
            s.setString(2, tokenHash);
            return s.executeUpdate();
        }
    }

    /**
     * Unassignes a patient using a workplaceId and patientId pair.
     *
     * @param con Connection to be used to execute the ->  SQL.
     * @param integrationSystem           IS generated the request to remove a patient-workplaceid mapping.
     * @param workplaceId Id of the workplace
     * @param patientId   Id of the patient for the specified workplaceId
     * @return How many rows were affected (obtested from calling JDBCs executeUpdate)
     * @throws SQLException
     */
    @Override
    public int unassignPatientId(Connection con, String integrationSystem, String workplaceId, String patientId) throws SQLException {
        // patientid is not part of the patient key, so this delete can remove several rows that
        // belong to different pacs in the same workplace.
        String sql = "DELETE FROM integration.patient WHERE integrationsystem=? AND workplaceid=? AND patientid=?;";

        PreparedStatement s = con.prepareStatement(sql);
        try {
            s.setString(1, integrationSystem);
            s.setString(2, workplaceId);
            s.setString(3, patientId);

            return s.executeUpdate();

        } finally {
            s.close();
        }
    }

    /**
     * @param con        Connection to be used to execute the query.
     * @param integrationSystem      IS that generated the request to set DoctorId->TokenHash mapping
     * @param zam        Doctor's zam
     * @param tokenHash  Token hash defining the user
     * @param doctorId   ID that should be associated with the TokenHash
     * @return Count of affected rows.
     * @throws SQLException
     */
    @Override
    public int setDoctorId(Connection con, String integrationSystem, String zam, String tokenHash, String doctorId) throws SQLException {
        String sql;
        // The doctorcloud upsert is keyed by (integrationsystem,tokenhash), so one token hash maps
        // to one doctorid. Setting a new doctorid replaces the previous one and refreshes updated.
        if (!InArrayOperatorBuilderFactory.isH2Databse(con)) {
            sql =
                    "INSERT INTO integration.doctorcloud (integrationsystem,tokenhash,doctorid,updatedby,updated)" +
                            " VALUES (?,?,?,?,?)" +
                            " ON CONFLICT (integrationsystem,tokenhash) DO UPDATE SET doctorid=excluded.doctorid, updatedby=excluded.updatedby, updated=excluded.updated";
        } else {
            // H2 variant of the PostgreSQL upsert statement
            sql = "MERGE INTO integration.doctorcloud (integrationsystem,tokenhash,doctorid,updatedby,updated)" +
                    " KEY (integrationsystem,tokenhash)" +
                    " VALUES (?,?,?,?,?)";
        }

        PreparedStatement s = con.prepareStatement(sql);
        try {
            s.setString(1, integrationSystem);
            s.setString(2, tokenHash);
            s.setString(3, doctorId);
            // zam is stored only as updatedby; the link to the doctor row is the tokenhash.
            s.setString(4, zam);
            s.setTimestamp(5, Timestamp.valueOf(nowGenerator.now()));
            return s.executeUpdate();
        } finally {
            s.close();
        }
    }

}
