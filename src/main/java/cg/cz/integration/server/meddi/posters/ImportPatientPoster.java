/*
 * Imports the patient identified by the request's pac value into the remote service reached
 * through meddiCaller, then hands off to GetPatientPoster to fill the response. post first checks
 * that integration values are configured for the prac/zam pair. It then loads the patient data
 * from cgmserver and looks in the repository for a stored remote id. Only when no id is stored
 * does it call importPatient, and on success it saves the new id with assignPatient. A 409 reply
 * fills the result with the active conflicting remote patients instead of an id, and any exception
 * becomes an 'unexpected' status rather than being thrown.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.container.ICgmserver;
import cg.cz.integration.ICgmHeaderParams;
import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.IPoster;
import cg.cz.integration.ServerHelper;
import cg.cz.integration.client.ConflictPatientBuilder;
import cg.cz.integration.client.Helper;
import cg.cz.integration.client.ImportPatientInputWrapper;
import cg.cz.integration.client.ImportPatientOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.ImportPatientInputBuilder;
import cg.cz.integration.server.meddi.dto.ImportPatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.PatientInputBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportPatientPoster extends ImportPatientInputWrapper implements IPoster {

  private static final Logger logger = LoggerFactory.getLogger(ImportPatientPoster.class);
  private final IRepository repository;
  private final IMeddiCaller meddiCaller;
  private final ICgmserver cgmserver;
  /**
   * The same params object as the constructor receives, passed to ServerHelper as the tenant
   * database when patient data is loaded.
   */
  private final ICgmserverTenantDatabase tenant;
  /**
   * Function name from the request headers; when it equals 'createpatient' the import asks the
   * remote side to ignore conflicts.
   */
  private final String function;
  private final GetPatientPoster getPatientPoster;

  public ImportPatientPoster(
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

    // Built from the same repository, caller, server, params and request JSON, so it works on the
    // same pac and prac values when post delegates to it.
    this.getPatientPoster = new GetPatientPoster(repository, meddiCaller, cgmserver, params, json);

  }

  @Override
  public JSONObject invoke() throws SQLException, IOException {

    final JSONObject result = post().build();
    return result;

  }

  public ImportPatientOutputBuilder post() throws SQLException, IOException {

    logger.info(String.format("+invoke|%s", toString()));

    final ImportPatientOutputBuilder result = new ImportPatientOutputBuilder();
    try {

      // Returned as is when the integration is not configured; later steps or the catch block may
      // replace it.
      result.setStatus("notconfigured");

      // Called inside the try, so if validation throws, the failure comes back as an 'unexpected'
      // status with the exception details.
      this.validate();
      final IntegrationValues integrationValues
          = GetPatientPoster.resolveIntegrationValues(this.repository, getPrac(), this.getZam());
      if (integrationValues.isConfigured()) {

        final GetPacsIVItemOutputWrapper getPacsIVItemWrapper
            = ServerHelper.resolvePacientInfo(cgmserver, tenant, getZam(), this.getPac());

        String patientId = GetPatientPoster.resolvePatientId(repository, getPrac(), this.getPac());

        // No stored id for this pac, so the patient is imported remotely and the returned id is
        // saved, letting the next call find it without importing again.
        if (patientId == null) {

          patientId = this.importPatient(result, getPacsIVItemWrapper, integrationValues);
          if (patientId != null) {
            this.assignPatient(this.getPac(), patientId);
          }

        }

        // The id is still null here after a conflict, an unexpected reply or missing patient data;
        // the result then carries only the conflict list or the error, with no patient details.
        if (patientId != null) {
          getPatientPoster.execute(result, integrationValues, patientId, getPacsIVItemWrapper);
        }

      }

    } catch (Exception ex) {

      ex.printStackTrace();
      result.fromException(ex);
      result.setStatus("unexpected");

    }

    logger.info(String.format("-invoke|%s", result.toString()));

    return result;

  }

  /**
   * Records the pac-to-remote-id mapping for the current prac and zam; a SQL error propagates to
   * the catch block in post.
   */
  private void assignPatient(String pac, String patientId)
      throws SQLException {

    this.repository.assignPatient("meddi", getPrac(), getZam(), pac, patientId);

  }

  /**
   * Sends the loaded patient data to the remote service and returns the new remote id on status
   * 200, otherwise null. A 409 reply fills result with conflicting patients, and any other code
   * marks result as an error. With null patient data no call is made and null is returned.
   */
  private String importPatient(
      ImportPatientOutputBuilder result,
      GetPacsIVItemOutputWrapper getPacsIVItemWrapper,
      IntegrationValues integrationValues)
      throws IOException, SQLException {

    String patientId = null;

    if (getPacsIVItemWrapper != null) {

      final ImportPatientInputBuilder importPatientInputBuilder
          = new ImportPatientInputBuilder();
      final boolean ignoreConflict = "createpatient".equals(function);

      final PatientInputBuilder patientInputBuilder = new PatientInputBuilder();
      patientInputBuilder.importPatientInputMeddiDocument(getPacsIVItemWrapper);

      importPatientInputBuilder.importPatientInputMeddiDocument(patientInputBuilder);

      importPatientInputBuilder.setIgnoreConflict(ignoreConflict);

      final ImportPatientOutputWrapper importPatientOutputWrapper
          = meddiCaller.importPatient(integrationValues, importPatientInputBuilder);

      if (200 == importPatientOutputWrapper.getStatusCode()) {

        patientId = importPatientOutputWrapper.getPatientId();

      } else if (409 == importPatientOutputWrapper.getStatusCode()) {

        // conflict: report the matching, non-archived patients
        result.setOriginalPatient(getPacsIVItemWrapper);

        // Collects each conflicting user id once, in sorted order, so the repository lookup gets
        // no duplicates; for example, ids b, a, b become [a, b].
        final String[] patientIds
            = importPatientOutputWrapper.getConflictPatientStream().map(p -> p.getUser().getId())
                .sorted().distinct().toArray(String[]::new);
        // Reverse lookup of those remote ids to the locally stored patient JSON for this
        // workplace, done in one call rather than one per conflict.
        final Map<String, JSONObject> lookupPacMap
            = this.repository.rlookupPatientIds("meddi", integrationValues.getWorkplaceId(), patientIds);

        final ConflictPatientBuilder[] conflictPatients = importPatientOutputWrapper.getConflictPatientStream()
            .map(patient -> {

              // A conflict with no local mapping gets a null pac.
              final JSONObject pacJson = lookupPacMap.getOrDefault(patient.getUser().getId(), null);
              // A non-empty archivedAt value marks the remote patient as archived; null and the
              // empty string both count as active.
              final boolean isArchived = patient.getUser().getArchivedAt() != null
                  && !"".equals(patient.getUser().getArchivedAt());

              final ConflictPatientBuilder conflictPatientBuilder = new ConflictPatientBuilder();
              conflictPatientBuilder.importFromMeddiPatientUser(patient.getUser());

              conflictPatientBuilder.setIsArchived(isArchived);
              conflictPatientBuilder.setPac(pacJson);
              // The patient's 'self' link becomes the URL reported for this conflict.
              conflictPatientBuilder.setUrl(
                  Helper.urlFromLinkStream(patient.getLinksStream(), "self"));

              return conflictPatientBuilder;

            }).toArray(ConflictPatientBuilder[]::new);

        // Archived conflicts are built but dropped here, so only active matches reach the
        // response.
        for (ConflictPatientBuilder conflictPatient : conflictPatients) {

          if(!conflictPatient.getIsArchived()) {

            result.addConflictPatient(conflictPatient);

          }

        }

      } else {
        // Any status other than 200 or 409 yields an error flag and a message, and the method
        // returns null.
        result.setError(true);
        result.setMessage(String.format("Neočekávaná odpověď serveru."));
      }

    }
    return patientId;

  }

}
