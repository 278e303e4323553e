/*
 * Pushes the current patient data from cgmserver to an already linked remote patient. post
 * validates the request first. Only when integration values are configured and the repository
 * holds a remote id for the pac does it load the patient data, build the update input with that id
 * and call meddiCaller.updatePatient. The remote reply is only logged, the result carries no
 * patient data, and an exception raised after validation is recorded in the result instead of
 * thrown.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.container.ICgmserver;
import cg.cz.integration.ICgmHeaderParams;
import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.IPoster;
import cg.cz.integration.ServerHelper;
import cg.cz.integration.client.UpdatePatientInputWrapper;
import cg.cz.integration.client.UpdatePatientOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.PatientInputBuilder;
import cg.cz.integration.server.meddi.dto.UpdatePatientOutputWrapper;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePatientPoster extends UpdatePatientInputWrapper implements IPoster {

  private static final Logger logger = LoggerFactory.getLogger(UpdatePatientPoster.class);
  private final IRepository repository;
  private final IMeddiCaller meddiCaller;
  private final ICgmserver cgmserver;
  private final ICgmserverTenantDatabase tenant;
  private final String function;
  private final GetPatientPoster getPatientPoster;

  public UpdatePatientPoster(
      IRepository repository,
      IMeddiCaller meddiCaller,
      ICgmserver cgmserver,
      ICgmHeaderParams params,
      JSONObject json) {

    super(json);

    this.repository = repository;
    this.meddiCaller = meddiCaller;
    this.cgmserver = cgmserver;
    this.tenant = params;
    this.function = params.getFunction();

    this.getPatientPoster = new GetPatientPoster(repository, meddiCaller, cgmserver, params, json);

  }

  @Override
  public JSONObject invoke() throws SQLException, IOException {

    final JSONObject result = post().build();
    return result;

  }

  public UpdatePatientOutputBuilder post() throws SQLException, IOException {

    logger.info(String.format("+invoke|%s", toString()));

    // Runs before the try, so a validation failure is thrown to the caller rather than recorded in
    // the result.
    this.validate();

    final UpdatePatientOutputBuilder result = new UpdatePatientOutputBuilder();

    try {

      final IntegrationValues integrationValues
          = this.repository.getUserApiKeyAndWorkplaceId("meddi", getZam(), getPrac());

      if (integrationValues.isConfigured()) {

        // Patients without a stored remote id are skipped without error, since this poster never
        // imports.
        final String patientId = this.repository.lookupPatientId("meddi", getPrac(), getPac());

        if (patientId != null) {

          final GetPacsIVItemOutputWrapper getPacsIVItemWrapper
              = ServerHelper.resolvePacientInfo(cgmserver, tenant, getZam(), this.getPac());

          if (getPacsIVItemWrapper != null) {

            final PatientInputBuilder input = new PatientInputBuilder();
            input.importPatientInputMeddiDocument(getPacsIVItemWrapper);

            // The remote id is set on the input and also passed to updatePatient as a separate
            // argument.
            input.setId(patientId);

            final UpdatePatientOutputWrapper updatePatientOutputWrapper
                = this.meddiCaller.updatePatient(integrationValues, patientId, input);

            logger.info(String.format("updatePatientOutput:%s", updatePatientOutputWrapper.toString()));

          }

        }

      }

    } catch (Exception ex) {

      ex.printStackTrace();
      // No status is set here; only the exception details are recorded.
      result.fromException(ex);

    }

    logger.info(String.format("-invoke|%s", result.toString()));

    return result;

  }

}
