/*
 * Handles a request to link a local patient to a remote patient id. It looks up the integration
 * settings for the request's zam and prac, and refuses to go on unless they are configured and
 * prac, zam and pac are all non-empty. It then stores the link through the repository. invoke is
 * the IPoster entry point and returns the built JSON of an otherwise empty output builder.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.integration.IPoster;
import cg.cz.integration.client.AssignPatientInputWrapper;
import cg.cz.integration.client.AssignPatientOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.repository.IRepository;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignPatientPoster extends AssignPatientInputWrapper implements IPoster {
    private final static Logger logger = LoggerFactory.getLogger(AssignPatientPoster.class);
    private final IRepository repository;

    public AssignPatientPoster(IRepository repository, JSONObject json) {
        super(json);
        this.repository = repository;
    }

    @Override
    public JSONObject invoke() throws SQLException, IOException {
        // Any IllegalStateException thrown in post propagates out of invoke, because neither
        // method catches it.
        JSONObject result = post().build();
        return result;
    }

    public AssignPatientOutputBuilder post() throws SQLException, IOException {
        logger.info(String.format("+invoke|%s", this.toString()));
        AssignPatientOutputBuilder result = new AssignPatientOutputBuilder();
        // The lookup runs before prac and zam are checked, so it can receive null or empty values.
        IntegrationValues integrationValues = repository.getUserApiKeyAndWorkplaceId("meddi", this.getZam(), this.getPrac());

        // The configuration check comes first, so an unconfigured connection is reported even when
        // the other inputs are also missing.
        if (!integrationValues.isConfigured()) {
            throw new IllegalStateException(String.format("Není nakonfigurováno spojení do MEDDI."));
        }

        String prac = this.getPrac();
        if (prac == null || "".equals(prac)) {
            throw new IllegalStateException(String.format("Nebyl uvedeno Prac."));
        }

        String zam = this.getZam();
        if (zam == null || "".equals(zam)) {
            throw new IllegalStateException(String.format("Nebyl uvedeno Zam."));
        }

        String pac = this.getPac();
        if (pac == null || "".equals(pac)) {
            throw new IllegalStateException(String.format("Nebyl uvedeno Pac."));
        }

        // patientId is not checked and is passed as given, so a null value reaches assignPatient
        // unchanged.
        String patientId = this.getPatientId();
        repository.assignPatient("meddi", prac, zam, pac, patientId);

        // The result is never filled with data, so the logged and returned builder is always its
        // default state.
        logger.info(String.format("-invoke|%s", result.toString()));
        return result;
    }
}
