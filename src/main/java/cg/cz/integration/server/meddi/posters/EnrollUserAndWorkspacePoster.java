/*
 * Reports, for the requesting zam and prac, whether the remote user token and workplace mapping
 * are known, and what the user may do next. post reads the integration settings once and sets the
 * workplace status from them. With a known user token, it runs the doctor check through a
 * GetDoctorPoster built from the same request json. When the workplace is not yet mapped and the
 * current user's role is "V", it also lists the remote workplaces that are still free to assign.
 * Exceptions are caught and reported in the result with status unexpected.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.container.ICgmserver;
import cg.cz.integration.ICgmHeaderParams;
import cg.cz.integration.IPoster;
import cg.cz.integration.ServerHelper;
import cg.cz.integration.client.EnrollUserAndWorkspaceInputWrapper;
import cg.cz.integration.client.EnrollUserAndWorkspaceOutputBuilder;
import cg.cz.integration.client.InvitationStatusOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.g2ais.dto.UserWrapper;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.GetWorkplacesOutputWrapper;
import cg.cz.integration.server.meddi.dto.WorkspaceWrapper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnrollUserAndWorkspacePoster extends EnrollUserAndWorkspaceInputWrapper implements IPoster {

    private final static Logger logger = LoggerFactory.getLogger(EnrollUserAndWorkspacePoster.class);
    private final IRepository repository;
    private final IMeddiCaller meddiCaller;
    private final ICgmserver cgmserver;
    private final ICgmHeaderParams cgmHeaderParams;
    /**
     * Built in the constructor from the same json, so it sees the same zam and prac as this
     * poster.
     */
    private final GetDoctorPoster getDoctorPoster;

    public EnrollUserAndWorkspacePoster(IRepository repository, IMeddiCaller meddiCaller, ICgmserver cgmserver, ICgmHeaderParams cgmHeaderParams, JSONObject json) {
        super(json);
        this.repository = repository;
        this.meddiCaller = meddiCaller;
        this.cgmserver = cgmserver;
        this.cgmHeaderParams = cgmHeaderParams;
        this.getDoctorPoster = new GetDoctorPoster(repository, meddiCaller, cgmHeaderParams, json);
    }


    @Override
    public JSONObject invoke() throws SQLException, IOException {
        JSONObject result = post().build();
        return result;
    }


    public EnrollUserAndWorkspaceOutputBuilder post() throws SQLException, IOException {
        logger.info(String.format("+post|%s", this.toString()));
        EnrollUserAndWorkspaceOutputBuilder result = new EnrollUserAndWorkspaceOutputBuilder();

        try {
            // Set before any work and never changed on the normal path, so only the exception
            // handler overrides it.
            result.setStatus("notconfigured");
            IntegrationValues integrationValues = repository.getUserApiKeyAndWorkplaceId("meddi", this.getZam(), this.getPrac());

            // A first mapping status is set here. The user-token branch below may replace it with
            // the same value or with notallowed.
            if (integrationValues.isWorkplace()) {
                result.setWorkplaceMappingStatus("mapped");
            } else {
                result.setWorkplaceMappingStatus("needed");
            }
            logger.info(integrationValues.toString());

            // The doctor check runs before the workplace logic, and any exception from it skips
            // the rest and lands in the catch block.
            if (integrationValues.isUser()) {
                result.setUserStatus("tokenknown");
                // zkontroluji že se mám opravdu jako doktor
                getDoctorPoster.execute(result, integrationValues);

                // pokud není zam a prac namapováno na parent_workplace tak nastavím příznak že by se mohlo namapovat
                if (!integrationValues.isWorkplace()) {
                    // pokud je uživatel vedoucí lékař, tak může namapovat
                    UserWrapper currentUserWrapper = ServerHelper.resolveCurrentUser(cgmserver, cgmHeaderParams, this.getZam());
                    // Only role "V" gets the list of unused workplaces. A null user or any other
                    // role ends in notallowed.
                    if (currentUserWrapper != null && "V".equals(currentUserWrapper.getRole())) {
                        GetWorkplacesOutputWrapper workplaces = meddiCaller.workplaces(integrationValues);
                        WorkspaceWrapper[] workspaceWrappers = resolveUnusedWorkplaces(workplaces);
                        result.appendAvailableWorkplacesForAssign(workspaceWrappers);
                        // This repeats the value already set above, keeping the status needed
                        // after the workplaces are added.
                        result.setWorkplaceMappingStatus("needed");
                    } else {
                        result.setWorkplaceMappingStatus("notallowed");
                    }
                }
            } else {
                result.setUserStatus("tokenunknown");
                // zkontrolovat stav zda byla odeslaný pozvánka a status jejího zpracování
                InvitationStatusOutputBuilder invitationStatusOutputBuilder = new InvitationStatusOutputBuilder();
                result.setInvitationStatus(invitationStatusOutputBuilder);
            }

        } catch(Exception ex) {
            // Output fields already set before the failure stay in the result, alongside the
            // exception data and the unexpected status.
            ex.printStackTrace();
            result.fromException(ex);
            result.setStatus("unexpected");
        }

        logger.info(String.format("-post|%s", result.toString()));
        return result;
    }

    /**
     * Loads the used workplace ids once and filters the remote list against them. For example,
     * with used ids [w1] and workplaces w1, w2 (both having a parent) and w3 (no parent), only w2
     * is returned.
     */
    private WorkspaceWrapper[] resolveUnusedWorkplaces(GetWorkplacesOutputWrapper workplaces) throws SQLException {
        // odfiltrovat ty workspaces které jsou už namapovaná
        List<String> usedWorkplaceIds = repository.getUsedWorkplaceIds("meddi");
        WorkspaceWrapper[] result = workplaces.getWorkplaceStream()
                .filter(w -> filterUsedWorkspaces(w, usedWorkplaceIds))
                .toArray(WorkspaceWrapper[]::new);
        return result;
    }

    /**
     * Keeps a workplace only when its parent id is non-empty and its own id is not already mapped.
     */
    private boolean filterUsedWorkspaces(WorkspaceWrapper workspaceWrapper, List<String> usedWorkplaceIds) {

        String parentWorkplaceId = workspaceWrapper.getParentWorkplaceId();
        // A top-level workplace has an empty parentWorkplaceId, because optString gives "", so it
        // is rejected without the list lookup.
        boolean result = parentWorkplaceId != null && !"".equals(parentWorkplaceId);
        if (result) {
            String id = workspaceWrapper.getId();
            result = !usedWorkplaceIds.contains(id);
        }
        return result;
    }
}
