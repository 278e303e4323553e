/*
 * Adds the authenticated user id and the requested function name to the AIS routing data.
 */
package cg.cz.integration;

public interface ICgmHeaderParams extends ICgmserverTenantDatabase {
	String getAuthUserId();

	String getFunction();

}
