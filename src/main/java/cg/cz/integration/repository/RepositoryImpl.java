/*
 * Implements the repository over a JDBC DataSource and passes all SQL work to an IStatements
 * object built from the given NowGenerator. Each method opens a connection in try-with-resources,
 * so the connection is closed even when a statement throws, and it hands that connection to one or
 * more statement calls. The setters treat a null or empty value as a request to delete the stored
 * entry. Tokens are trimmed and stored with their SHA-256 hex hash, and doctor ids are keyed by
 * that hash. Only assignPatient runs its statements inside an explicit serializable transaction.
 */
package cg.cz.integration.repository;

import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.server.meddi.MeddiHelper;

import cz.cgm.saplicensing.sapLicence.NowGenerator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
class RepositoryImpl implements IRepository {
	
	private static final Logger logger = LoggerFactory.getLogger(RepositoryImpl.class);
	
	private final DataSource ds;
	/**
	 * Each statement method takes its connection from the caller, so one method can run several
	 * statements on the same connection.
	 */
	private final RepositoryImpl.IStatements statements;

	public RepositoryImpl(DataSource ds, NowGenerator nowGenerator) {
		this.ds = ds;
		this.statements = new Statements(nowGenerator);
	}

	@Override
	public IntegrationValues getUserApiKeyAndWorkplaceId(String integrationSystem, String userId, String prac) throws SQLException {
		IntegrationValues result;
		try (Connection con = ds.getConnection()) {
			String apiKey = statements.getUserApiKey(con, integrationSystem, userId);
			String workplaceId = statements.getWorkplaceId(con, integrationSystem, prac);
			result = new IntegrationValues(apiKey, workplaceId);
		} 
		return result;
	}
	
	@Override
	public String getUserApiKey(String integrationSystem, String userId) throws SQLException {
		String result;
		try (Connection con = ds.getConnection()) {
			result = statements.getUserApiKey(con, integrationSystem, userId);
		} 
		return result;
	}

	@Override
	public void setUserApiCode(String integrationSystem, String zam, String token) throws SQLException {
		logger.info(String.format("+setUserApiCode|%s|%s",integrationSystem, zam));		
		try (Connection con = ds.getConnection()) {		
			if (token==null || "".equals(token)) {
				statements.removeUserApiKey(con, integrationSystem, zam);
			} else {
				token = token.trim();
				String tokenHash = DigestUtils.sha256Hex(token);
				statements.setUserApiKey(con, integrationSystem, zam, token, tokenHash);
			}
		} 		
		logger.info(String.format("-setUserApiCode|%s|%s",integrationSystem, zam));		
	}

	@Override
	public void setDoctorId(String integrationSystem, String zam, String token, String doctorId) throws SQLException {
		logger.info(String.format("+setDoctorId|%s|%s|%s",integrationSystem, zam, doctorId));		
		try (Connection con = ds.getConnection()) {		
			// A null token makes trim throw NullPointerException, so a token is required even for
			// removal. Removal locates the row by the token hash, not by zam.
			token = token.trim();
			String tokenHash = DigestUtils.sha256Hex(token);
			if (doctorId==null || "".equals(doctorId)) {
				statements.removeDoctorId(con, integrationSystem, tokenHash);
			} else {				
				statements.setDoctorId(con, integrationSystem, zam, tokenHash, doctorId);
			}
		} 		
		logger.info(String.format("-setDoctorId|%s|%s|%s",integrationSystem, zam, doctorId));				
	}
	
	@Override
	public String getWorkplaceId(String integrationSystem, String prac) throws SQLException {
		String result;
		try (Connection con = ds.getConnection()) {
			result = statements.getWorkplaceId(con, integrationSystem, prac);			
		} 
		return result;
	}

	@Override
	public List<String> getUsedWorkplaceIds(String integrationSystem) throws SQLException {
		List<String> result;
		try (Connection con = ds.getConnection()) {
			result = statements.getUsedWorkplaceIds(con, integrationSystem);			
		} 
		return result;
	}
	
	@Override
	public void appendUserInvitation(String integrationSystem, String zam, String zamInvited, String email, String response) throws SQLException {
		// The full invitation response is logged on entry and again on exit.
		logger.info(String.format("+appendUserInvitation|%s|%s|%s|%s",integrationSystem, zamInvited, email, response));		
		try (Connection con = ds.getConnection()) {
			// MeddiHelper pulls the workplace and user ids out of the raw response before the
			// insert, and the insert stores the whole response as well.
			String workplaceId = MeddiHelper.extractIdFromInvitationResult(response, "workplaceId");
			String userId = MeddiHelper.extractIdFromInvitationResult(response, "userId");
			statements.insertUserInvitation(con, integrationSystem, zam, zamInvited, email, workplaceId, userId, response);
		}		
		logger.info(String.format("-appendUserInvitation|%s|%s|%s|%s",integrationSystem, zamInvited, email, response));
	}

	@Override
	public void setWorkplaceId(String integrationSystem, String prac, String zam, String workplaceId)
			throws SQLException {
		try (Connection con = ds.getConnection()) {
			// A null or empty id deletes the workplace mapping for prac; otherwise the mapping is
			// stored together with zam.
			if (workplaceId==null || "".equals(workplaceId)) {
				statements.removeWorkplaceId(con, integrationSystem, prac);
			} else {
				statements.setWorkplaceId(con, integrationSystem, prac, zam, workplaceId);
			}
		} 		
	}

	@Override
	public int assignPatient(String integrationSystem, String prac, String zam, String pac, String patientId) throws SQLException {
		int result = 0;
		try (Connection con = ds.getConnection()) {
			// Autocommit is switched off and isolation raised to serializable, so the workplace
			// read, the unassignment and the new assignment are committed together.
			con.setAutoCommit(false);
			con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			String workplaceId = statements.getWorkplaceId(con, integrationSystem, prac);
			// When prac has no workplace id, nothing is written and 0 is returned, but the empty
			// transaction is still committed.
			if (workplaceId!=null && !"".equals(workplaceId)) {
				if (patientId==null || "".equals(patientId)) {
					// An empty patientId detaches the local patient pac from the workplace, and
					// the statement's count is returned.
					result = statements.removePatientId(con, integrationSystem, pac, workplaceId);
				} else {
					// Any existing link of this external patient id within the workplace is
					// detached first. A positive count is logged in Czech as a forced disconnect,
					// and then the new link for pac is written.
					int unassignPatientIdResult = statements.unassignPatientId(con, integrationSystem, workplaceId, patientId);
					if (unassignPatientIdResult>0)
						logger.info(String.format("Pacient z eKartotéky %s byl násilně odpojen.", patientId));					
					result = statements.setPatientId(con, integrationSystem, zam, pac, workplaceId, patientId);
				}
			}	
			// If any statement throws, this commit is skipped and the connection closes with the
			// transaction uncommitted.
			con.commit();
		} 
		return result;
	}



	

	@Override
	public String lookupPatientId(String integrationName, String prac, String pac) throws SQLException {
		String result = null;  
		try (Connection con = ds.getConnection()) {
			// The single code is passed through the batch lookup, whose map is keyed by pac. A row
			// found without patientid yields an empty string from optString, while an unknown pac
			// yields null.
			Map<String, JSONObject> foundPatients = statements.lookupPatientIds(con, integrationName, prac, new String[]{pac});
			JSONObject found = foundPatients.getOrDefault(pac, null);
			if (found!=null) {
				result = found.optString("patientid");
			}
		} 
		return result;
	}

	@Override
	public Map<String, JSONObject> rlookupPracPatientIds(String integrationName, String prac, String[] patientIds)
			throws SQLException {
		Map<String, JSONObject> result = null;
		try (Connection con = ds.getConnection()) {
			// The statement's map is returned as is, and it is not checked for null.
			result = statements.rlookupPracPatientIds(con, integrationName, prac, patientIds);
		} 
		return result;
	}
	

	
	@Override
	public Map<String, JSONObject> rlookupPatientIds(String integrationName, String workplaceId, String[] patientIds) throws SQLException {
		Map<String, JSONObject> result = null;
		try (Connection con = ds.getConnection()) {
			result = statements.rlookupPatientIds(con, integrationName, workplaceId, patientIds);
		} 
		return result;		
	}

	@Override
	public Map<String, JSONObject> rlookupDoctorIds(String integrationName, String[] doctorIds) throws SQLException {
		Map<String, JSONObject> result = null;
		// An empty id array returns a new empty HashMap without opening a connection; a null array
		// throws NullPointerException here.
		if (doctorIds.length > 0) {
			try (Connection con = ds.getConnection()) {
				result = statements.rlookupDoctorIds(con, integrationName, doctorIds);
			} 
		} else {
			result = new HashMap<>();			
		}
		return result;		
	}




	
	/**
	 * Statement contract used by RepositoryImpl. Every method runs on the connection passed in,
	 * which lets assignPatient keep its calls in one transaction. The int results are counts that
	 * the repository either returns directly or, for unassignPatientId, tests for being above
	 * zero.
	 */
	public interface IStatements {
		int setUserApiKey(Connection con, String integrationSystem, String zam, String token, final String tokenHash) throws SQLException;
		int setWorkplaceId(Connection con, String integrationSystem, String prac, String zam, String workplaceId)	throws SQLException;
		String getUserApiKey(Connection con, String integrationSystem, String userId) throws SQLException;
		String getWorkplaceId(Connection con, String integrationSystem, String prac) throws SQLException;	
		int removeUserApiKey(Connection con, String integrationSystem, String zam) throws SQLException;
		int removeWorkplaceId(Connection con, String integrationSystem, String prac) throws SQLException;
		List<String> getUsedWorkplaceIds(Connection con, String integrationSystem)	throws SQLException;
		int insertUserInvitation(Connection con, String integrationSystem, String zam, String zamInvited, String email,
				String workplaceId, String userId, String response) throws SQLException;
		int setPatientId(Connection con, String integrationSystem, String zam, String pac, String workplaceId, String patientId) throws SQLException;
		int removePatientId(Connection con, String integrationSystem, String pac, String workplaceId) throws SQLException;
		Map<String, JSONObject> lookupPatientIds(Connection con, String integrationName, String prac, String[] pacs) throws SQLException;
		Map<String, JSONObject> rlookupPatientIds(Connection con, String integrationName, String workplaceId,
				String[] patientIds) throws SQLException;
		Map<String, JSONObject> rlookupDoctorIds(Connection con, String integrationName,
				String[] doctorIds) throws SQLException;
		Map<String, JSONObject> rlookupPracPatientIds(Connection con, String integrationName, String prac, String[] patientIds)
				throws SQLException;
		int removeDoctorId(Connection con, String integrationSystem, String tokenHash) throws SQLException;
		int setDoctorId(Connection con, String integrationSystem, String zam, String tokenHash, String doctorId) throws SQLException;	
		int unassignPatientId(Connection con, String integrationSystem, String workplaceId, String patientId) throws SQLException;

	}
}
