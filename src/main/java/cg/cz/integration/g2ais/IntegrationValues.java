/*
 * Holds a user token and a workplace id and reports whether each, and so the pair, is set.
 * toString shows only whether the token is set, never the token itself.
 */
package cg.cz.integration.g2ais;

public class IntegrationValues {
	private final String userToken;
	private final String workplaceId;

	public IntegrationValues(String userToken, String workplaceId) {
		this.userToken = userToken;
		this.workplaceId = workplaceId;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getWorkplaceId() {
		return workplaceId;
	}

	/**
	 * Null and the empty string both count as not set. The workplace id follows the same rule.
	 */
	public boolean isUser() {
		return userToken != null && !"".equals(userToken);
	}

	public boolean isWorkplace() {
		return workplaceId != null && !"".equals(workplaceId);
	}

	public boolean isConfigured() {
		return isUser() && isWorkplace();
	}

	@Override
	public String toString() {
		return String.format("IntegrationValues{user:%s, workplaceId:%s}", isUser(), workplaceId);
	}
}
