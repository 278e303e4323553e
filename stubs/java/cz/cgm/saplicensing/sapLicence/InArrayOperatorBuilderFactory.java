/*
 * Stand-in for InArrayOperatorBuilderFactory of CGM's sapLicence library, which can't be had here:
 * only the members that this project calls, written from its callers.
 */
package cz.cgm.saplicensing.sapLicence;

import java.sql.Connection;
import java.sql.SQLException;

public class InArrayOperatorBuilderFactory {

	public static boolean isH2Databse(Connection connection) throws SQLException {
		return "H2".equals(connection.getMetaData().getDatabaseProductName());
	}

	public static InArrayOperatorBuilder createFromConnection(Connection connection) throws SQLException {
		return new InArrayOperatorBuilder(isH2Databse(connection));
	}
}
