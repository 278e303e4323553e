/*
 * Proposes invitation data for another worker. invoke requires a non-empty izam and a configured
 * MEDDI integration for the calling zam and prac. execute then looks up the local user for izam
 * and copies that user's full name into the output builder, whose JSON is returned.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.container.ICgmserver;
import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.IPoster;
import cg.cz.integration.ServerHelper;
import cg.cz.integration.client.GetUserInvitationProposalInputWrapper;
import cg.cz.integration.client.GetUserInvitationProposalOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.g2ais.dto.UserWrapper;
import cg.cz.integration.repository.IRepository;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetUserInvitationProposalPoster extends GetUserInvitationProposalInputWrapper implements IPoster {

    private final static Logger logger = LoggerFactory.getLogger(GetUserInvitationProposalPoster.class);

    private final IRepository repository;
    private final ICgmserver cgmserver;
    private final ICgmserverTenantDatabase tenant;

    public GetUserInvitationProposalPoster(
            final IRepository repository,
            final ICgmserver cgmserver,
            final ICgmserverTenantDatabase tenant,
            JSONObject json) {
        super(json);

        this.repository = repository;
        this.cgmserver = cgmserver;
        this.tenant = tenant;
    }

    @Override
    public JSONObject invoke() throws SQLException, IOException {
        logger.info(String.format("+invoke|%s", toString()));
        GetUserInvitationProposalOutputBuilder outputBuilder = new GetUserInvitationProposalOutputBuilder();

        String izam = getIzam();
        // A null or empty izam stops the request with IllegalStateException before the repository
        // is read.
        if (izam == null || "".equals(izam)) {
            throw new IllegalStateException(String.format("Nebyl uvedeno id zvaného pracovníka."));
        }
        IntegrationValues integrationValues = repository.getUserApiKeyAndWorkplaceId("meddi", getZam(), getPrac());
        // Only isConfigured is required here, not a user token; an unconfigured integration stops
        // the request with IllegalStateException.
        if (!integrationValues.isConfigured()) {
            throw new IllegalStateException(String.format("Není nakonfigurováno spojení do MEDDI."));
        }

        execute(outputBuilder, integrationValues, izam);

        JSONObject result = outputBuilder.build();
        logger.info(String.format("-invoke|%s", result.toString()));
        return result;
    }

    /**
     * When no user is found for izam nothing is set and no error is raised, so the builder's JSON
     * goes out without a name.
     */
    public void execute(GetUserInvitationProposalOutputBuilder getUserInvitationProposalOutputBuilder, IntegrationValues integrationValues, String izam) throws IOException {
        UserWrapper currentUserWrapper = ServerHelper.resolveCurrentUser(cgmserver, tenant, izam);
        if (currentUserWrapper != null) {
            // The user's full name goes into the last-name field as is.
            getUserInvitationProposalOutputBuilder.setLastName(currentUserWrapper.getFullName());
        }
    }

}
