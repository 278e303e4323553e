/*
 * Identifies the AIS, by type and URL, that a call is routed to.
 */
package cg.cz.integration;

public interface ICgmserverTenantDatabase {
	String getAisType();
	String getAisUrl();
}
