/*
 * Stand-in for InArrayOperatorBuilder of CGM's sapLicence library, which can't be had here:
 * only the members that this project calls, written from its callers.
 * PostgreSQL gets "= ANY (?)" with one varchar array, H2 an "IN (?, ?, ...)" list.
 */
package cz.cgm.saplicensing.sapLicence;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;

public class InArrayOperatorBuilder {
	private final boolean h2;

	InArrayOperatorBuilder(boolean h2) {
		this.h2 = h2;
	}

	public String buildInClauseFromArray(int count) {
		return h2 ? "IN (" + String.join(", ", Collections.nCopies(count, "?")) + ")" : "= ANY (?)";
	}

	public void fillInClauseFromArray(String[] values, PreparedStatement statement, int offset) throws SQLException {
		if (h2) {
			for (int i = 0; i < values.length; i++) {
				statement.setString(offset + 1 + i, values[i]);
			}
		} else {
			statement.setArray(offset + 1, statement.getConnection().createArrayOf("varchar", values));
		}
	}
}
