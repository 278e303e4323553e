/*
 * Provides shared lookups for the current user and for one patient record through an ICgmserver.
 * Both methods build a request for the given user id, add the authenticated user id when the
 * tenant is an ICgmHeaderParams, and call the server. Each then picks one item from the response
 * and returns null when nothing matches.
 */
package cg.cz.integration;

import cg.cz.container.ICgmserver;
import cg.cz.integration.g2ais.dto.GetPacsIVInputBuilder;
import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;
import cg.cz.integration.g2ais.dto.GetPacsIVOutputWrapper;
import cg.cz.integration.g2ais.dto.GetUsersInputBuilder;
import cg.cz.integration.g2ais.dto.GetUsersOutputWrapper;
import cg.cz.integration.g2ais.dto.UserWrapper;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerHelper {
	private static final Logger logger = LoggerFactory.getLogger(ServerHelper.class);

	private static UserWrapper getCurrentUser(String userId, GetUsersOutputWrapper getUsersOutputWrapper) {
		// Collectors.toMap throws IllegalStateException if two users in the response share an id.
		Map<String, UserWrapper> userMap = getUsersOutputWrapper.getUserStream()
				.collect(Collectors.toMap(UserWrapper::getUserId, Function.identity()));
		// A zam that is not in the list gives null, which is logged and returned as is.
		UserWrapper currentUser = userMap.getOrDefault(userId, null);
		logger.info(String.format("currentUser|%s",currentUser));
		return currentUser;
	}

	public static UserWrapper resolveCurrentUser(ICgmserver cgmserver, ICgmserverTenantDatabase cgmHeaderParams,
			String zam) throws IOException {
		GetUsersInputBuilder getUsersInputBuilder = new GetUsersInputBuilder();
		getUsersInputBuilder.setUserId(zam);
		// GET USERS
		String authUserId = "";
		if (cgmHeaderParams instanceof ICgmHeaderParams) {
			authUserId = ((ICgmHeaderParams) cgmHeaderParams).getAuthUserId();
		}

		getUsersInputBuilder.setAuthUserId(authUserId);

		GetUsersOutputWrapper getUsersOutputWrapper = cgmserver.GetUsers(cgmHeaderParams, getUsersInputBuilder);
		UserWrapper currentUser = getCurrentUser(zam, getUsersOutputWrapper);
		return currentUser;
	}

	public static GetPacsIVItemOutputWrapper resolvePacientInfo(ICgmserver cgmserver, ICgmserverTenantDatabase tenant, String zam,
			String pac) throws IOException  {
		GetPacsIVInputBuilder getPacsIVInputBuilder = new GetPacsIVInputBuilder();
		// Only the paci query is requested, for a single patient, and only the first returned item
		// is used.
		getPacsIVInputBuilder.setQuery(new String[] {"paci"});
		getPacsIVInputBuilder.setUserId(zam);
		getPacsIVInputBuilder.setPacs(new String[] {pac});
		String authUserId = "";
		if (tenant instanceof ICgmHeaderParams) {
			authUserId = ((ICgmHeaderParams) tenant).getAuthUserId();
		}
		getPacsIVInputBuilder.setAuthUserId(authUserId);
		GetPacsIVOutputWrapper getPacsIVresult = cgmserver.GetPacsIV(tenant, getPacsIVInputBuilder);
		Stream<GetPacsIVItemOutputWrapper> pacStream = getPacsIVresult.getResultStream();
		Optional<GetPacsIVItemOutputWrapper> first = pacStream.findFirst();
		GetPacsIVItemOutputWrapper result;
		// An empty result stream gives null rather than an exception.
		if (first.isPresent()) {
			result = first.get();
		} else {
			result = null;
		}
		return result;
	}
}
