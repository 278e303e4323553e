/*
 * Handles a request to delete a remote patient and then clear the local link to it. After
 * validate, it reads the integration settings and looks up the stored patient id. It calls the
 * remote delete only when both are present. Failures of the remote call or any other exception are
 * reported in the output builder instead of being thrown.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.IPoster;
import cg.cz.integration.client.DeletePatientInputWrapper;
import cg.cz.integration.client.DeletePatientOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.DeletePatientOutputWrapper;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeletePatientPoster extends DeletePatientInputWrapper implements IPoster {
    private final static Logger logger = LoggerFactory.getLogger(DeletePatientPoster.class);
    private final IRepository repository;
    private final IMeddiCaller meddiCaller;
    private final ICgmserverTenantDatabase tenant;

    public DeletePatientPoster(IRepository repository, IMeddiCaller meddiCaller, ICgmserverTenantDatabase tenant, JSONObject json) {
        super(json);
        this.repository = repository;
        this.meddiCaller = meddiCaller;
        this.tenant = tenant;
    }

    @Override
    public JSONObject invoke() throws SQLException, IOException {
        logger.info(String.format("+invoke|%s", this.toString()));
        // validate runs outside the try block, so its exceptions propagate to the caller rather
        // than being recorded in the result.
        this.validate();
        DeletePatientOutputBuilder result = new DeletePatientOutputBuilder();

        try {
            IntegrationValues integrationValues = repository.getUserApiKeyAndWorkplaceId("meddi", this.getZam(), this.getPrac());
            // An unconfigured connection is a silent no-op that returns a result with no error
            // set.
            if (integrationValues.isConfigured()) {
                String patientId = repository.lookupPatientId("meddi", this.getPrac(), this.getPac());
                // With no stored link, there is nothing to delete, and the result again carries no
                // error.
                if (patientId != null) {
                    DeletePatientOutputWrapper deletePatientOutputWrapper = meddiCaller.deletePatient(integrationValues, patientId);
                    // The local link is cleared only when the remote delete reports no error, so a
                    // failed delete leaves the mapping in place.
                    if (deletePatientOutputWrapper.getError() == null) {
                        // Passing null as the patient id clears the stored mapping for this prac
                        // and pac.
                        repository.assignPatient("meddi", this.getPrac(), this.getZam(), this.getPac(), null);
                    } else {
                        result.setError(true);
                        // String.valueOf turns the error object into the message text, whatever
                        // its type.
                        result.setMessage(String.valueOf(deletePatientOutputWrapper.getError()));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception in the remote call or the repository becomes error data in the result,
            // and the build still happens below.
            result.fromException(ex);
        }

        logger.info(String.format("-invoke|%s", result.toString()));
        return result.build();
    }
}
