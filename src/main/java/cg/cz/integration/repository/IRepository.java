/*
 * Declares storage operations for integration data, each scoped by an integration system name.
 * They cover user API keys, workplace ids, user invitations, doctor ids, and mappings between
 * local patient codes and external patient ids. Every method may throw SQLException.
 */
package cg.cz.integration.repository;

import cg.cz.integration.g2ais.IntegrationValues;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public
interface IRepository{

    public IntegrationValues getUserApiKeyAndWorkplaceId(String integrationSystem, String userId, String prac) throws SQLException;

    public String getUserApiKey(String integrationSystem, String zam) throws SQLException;
    
    /**
     * In RepositoryImpl, a null or empty token removes the stored key instead of setting it.
     */
    public void setUserApiCode(String integrationSystem, String zam, String token) throws SQLException;

	public String getWorkplaceId(String integrationSystem, String prac) throws SQLException;

	/**
	 * In RepositoryImpl, a null or empty wid removes the workplace mapping for prac.
	 */
	public void setWorkplaceId(String integrationSystem, String prac, String zam, String wid) throws SQLException;

	public List<String> getUsedWorkplaceIds(String integrationSystem) throws SQLException;

	public void appendUserInvitation(String integrationSystem, String zam, String zamInvited, String email, String response) throws SQLException;

	public String lookupPatientId(String integrationName, String prac, String pac) throws SQLException;
	
	/**
	 * The reverse lookups take arrays of external ids and return the matching rows as JSON objects
	 * in a map keyed by string.
	 */
	public Map<String, JSONObject> rlookupPatientIds(String integrationName, String workplaceId, String[] patientIds) throws SQLException;

	public Map<String, JSONObject> rlookupDoctorIds(String integrationName, String[] doctorIds) throws SQLException;

	public Map<String, JSONObject> rlookupPracPatientIds(String integrationName, String prac, String[] patientIds) throws SQLException;
	
	/**
	 * The int result is the count passed back by the underlying statement; RepositoryImpl returns
	 * 0 when prac has no workplace id.
	 */
	public int assignPatient(String integrationSystem, String prac, String zam, String pac, String patientId) throws SQLException;

	public void setDoctorId(String integrationSystem, String zam, String token, String doctorId) throws SQLException;

    
}
