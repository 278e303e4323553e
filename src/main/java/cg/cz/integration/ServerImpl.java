/*
 * Handles one request by asking PosterFactory for the poster that matches the function in the
 * header parameters, running it, then logging and returning its JSON result.
 */
package cg.cz.integration;

import cg.cz.container.ICgmserver;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerImpl implements IServer {
	private final Logger logger = LoggerFactory.getLogger(ServerImpl.class);
	private final PosterFactory posterFactory;

	public ServerImpl(ICgmserver cgmserver, IRepository repository, IMeddiCaller meddiCaller) {
		// One factory, and so one set of shared collaborators, serves every request this instance
		// handles.
		posterFactory = new PosterFactory(repository, meddiCaller, cgmserver);
	}

	public JSONObject post(ICgmHeaderParams cgmHeaderParams, JSONObject inputJson) throws IOException, SQLException {
		IPoster poster = posterFactory.create(cgmHeaderParams.getFunction(), cgmHeaderParams, inputJson);
		JSONObject result = poster.invoke();
		logger.info(result.toString());
		return result;
	}

}
