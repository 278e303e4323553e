/*
 * Stores the API code from the request for the calling zam in the repository and answers with an
 * empty generic result. The code is saved as given with no remote call, and a SQL failure
 * propagates from post through invoke to the caller.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.integration.IPoster;
import cg.cz.integration.client.GenericOutputBuilder;
import cg.cz.integration.client.SetUserApiCodeInputWrapper;
import cg.cz.integration.repository.IRepository;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetUserApiCodePoster extends SetUserApiCodeInputWrapper implements IPoster {

  private static final Logger logger = LoggerFactory.getLogger(SetUserApiCodePoster.class);
  private final IRepository repository;

  public SetUserApiCodePoster(IRepository repository, JSONObject json) {

    super(json);

    this.repository = repository;

  }

  @Override
  public JSONObject invoke() throws SQLException, IOException {

    final JSONObject result = post().build();
    return result;

  }

  private GenericOutputBuilder post() throws SQLException {

    logger.info(String.format("+post|%s", toString()));

    final GenericOutputBuilder result = new GenericOutputBuilder();

    final String apiCode = this.getApiCode();

    // Uses the same integration key string as the other posters' repository calls.
    this.repository.setUserApiCode("meddi", this.getZam(), apiCode);

    logger.info(String.format("-post|%s", result.toString()));

    return result;

  }

}
