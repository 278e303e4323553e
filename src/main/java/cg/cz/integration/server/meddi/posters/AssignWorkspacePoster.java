/*
 * Handles a request to map a prac and zam pair to a remote workplace id by storing it through the
 * repository. Unlike the patient poster, it does no configuration lookup and no input check before
 * writing.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.integration.IPoster;
import cg.cz.integration.client.AssignWorkplaceInputWrapper;
import cg.cz.integration.client.AssignWorkplaceOutputBuilder;
import cg.cz.integration.repository.IRepository;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignWorkspacePoster extends AssignWorkplaceInputWrapper implements IPoster {
    private final static Logger logger = LoggerFactory.getLogger(AssignWorkspacePoster.class);
    private final IRepository repository;

    public AssignWorkspacePoster(IRepository repository, JSONObject json) {
        super(json);
        this.repository = repository;
    }

    @Override
    public JSONObject invoke() throws SQLException, IOException {
        JSONObject result = post().build();
        return result;
    }

    /**
     * The repository call runs with whatever prac, zam and workplaceId the request carries,
     * including null. Repository exceptions propagate to the caller.
     */
    public AssignWorkplaceOutputBuilder post() throws SQLException, IOException {
        logger.info(String.format("+invoke|%s", this.toString()));
        AssignWorkplaceOutputBuilder result = new AssignWorkplaceOutputBuilder();
        String prac = this.getPrac();
        String workplaceId = this.getWorkplaceId();
        // Stored under the meddi integration key, which is the same key the other posters use for
        // their lookups.
        repository.setWorkplaceId("meddi", prac, this.getZam(), workplaceId);
        logger.info(String.format("-invoke|%s", result.toString()));
        return result;
    }
}
