/*
 * Sends HTTPS requests to a remote partner API and wraps each raw response in a typed output
 * object. Every public method follows the same path. It puts path and query placeholders into a
 * map, and MeddiHelper.buildTargetUrl substitutes them into a template on the configured hostname.
 * It then asks the shared ExtraHeadersBuilder for headers derived from the caller's
 * IntegrationValues and passes URL, HTTP method, headers and an optional JSON body to the injected
 * IHttpsCaller. The resulting ResponseWithStatus goes to the matching wrapper constructor. The
 * instance's fields are final and set in the constructor, and no method here depends on an earlier
 * call.
 */
package cg.cz.integration.server.meddi;

import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.server.meddi.dto.DeletePatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetCalendarsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetCasesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentationFilesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentationsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetEventsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetPatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetPrescriptionsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetQuestionnairesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetUserOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetWorkplacesOutputWrapper;
import cg.cz.integration.server.meddi.dto.ImportPatientInputBuilder;
import cg.cz.integration.server.meddi.dto.ImportPatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.InviteUserInputBuilder;
import cg.cz.integration.server.meddi.dto.InviteUserOutputWrapper;
import cg.cz.integration.server.meddi.dto.PatientInputBuilder;
import cg.cz.integration.server.meddi.dto.UpdatePatientOutputWrapper;
import cg.cz.integration.server.meddi.posters.support.ApiKeyResolverImpl;
import cg.cz.integration.server.meddi.posters.support.ExtraHeadersBuilder;
import cg.cz.support.JSONHelper;

import cz.cgm.saplicensing.sapLicence.NowGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeddiCallerImpl implements IMeddiCaller {

    /**
     * Performs the network exchange; every method delegates to it and lets its IOException
     * propagate to the caller unchanged.
     */
    private final IHttpsCaller httpsCaller;
    /**
     * Clock source used only by patientEvents and doctorEvents to compute the start of the current
     * day.
     */
    private final NowGenerator nowGenerator;
    private final String meddiHostname;
    private final Logger logger = LoggerFactory.getLogger(MeddiCallerImpl.class);
    /**
     * Created once from an ApiKeyResolverImpl bound to the resolved hostname, so the key resolver
     * sees the host that requests actually go to; the headers themselves are rebuilt on every call
     * from that call's IntegrationValues.
     */
    private final ExtraHeadersBuilder extraHeadersBuilder;

    /**
     * A null, empty or whitespace-only hostname falls back to a built-in default; any other value
     * is kept exactly as given, including surrounding spaces, because the trimmed form is only
     * used for the test. The hostname must be resolved before the headers builder is created,
     * since the key resolver receives it.
     */
    public MeddiCallerImpl(IHttpsCaller httpsCaller, NowGenerator nowGenerator, String hostname) {
        this.httpsCaller = httpsCaller;
        this.nowGenerator = nowGenerator;
        meddiHostname = hostname == null || "".equals(hostname.trim()) ? "partner.api.meddiapp.cz" : hostname;
        extraHeadersBuilder = new ExtraHeadersBuilder(new ApiKeyResolverImpl(meddiHostname));
        logger.info(String.format("meddiHostname: %s", meddiHostname));
    }

    @Override
    public GetWorkplacesOutputWrapper workplaces(IntegrationValues integrationValues) throws IOException {
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces", null), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetWorkplacesOutputWrapper result = new GetWorkplacesOutputWrapper(response);
        return result;
    }

    @Override
    public GetUserOutputWrapper currentUser(IntegrationValues integrationValues) throws IOException {
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/user/me", null), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetUserOutputWrapper result = new GetUserOutputWrapper(response);
        return result;
    }

    @Override
    public GetCalendarsOutputWrapper calendars(IntegrationValues integrationValues) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/calendar", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetCalendarsOutputWrapper result = new GetCalendarsOutputWrapper(response);
        return result;
    }

    @Override
    public GetCasesOutputWrapper casesDoctor(IntegrationValues integrationValues, String doctorId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        String url;
        // A null doctorId selects a template without the doctor filter, so unsolved cases of the
        // whole workplace are requested; otherwise the same query gains doctorId set to the given
        // id. Both ask for at most 1000 entries in one response.
        if (doctorId == null) {
            url = "/workplaces/:workplaceId/cases?solved=false&limit=1000";
        } else {
            params.put(":doctorId", doctorId);
            url = "/workplaces/:workplaceId/cases?doctorId=:doctorId&solved=false&limit=1000";
        }
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, url, params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetCasesOutputWrapper result = new GetCasesOutputWrapper(response);
        return result;
    }

    @Override
    public GetCasesOutputWrapper cases(IntegrationValues integrationValues, String patientId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        params.put(":patientId", patientId);
        String url = "/workplaces/:workplaceId/cases?patientId=:patientId&limit=1000";
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, url, params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetCasesOutputWrapper result = new GetCasesOutputWrapper(response);
        return result;
    }

    @Override
    public InviteUserOutputWrapper inviteUser(IntegrationValues integrationValues, InviteUserInputBuilder input) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/members/invitation", params.entrySet()), "POST", extraHeadersBuilder.buildExtraHeaders(integrationValues), input.toString());
        InviteUserOutputWrapper result = new InviteUserOutputWrapper(response);
        return result;
    }

    @Override
    public ImportPatientOutputWrapper importPatient(IntegrationValues integrationValues, ImportPatientInputBuilder input) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/patient/import", params.entrySet()), "POST", extraHeadersBuilder.buildExtraHeaders(integrationValues), input.toString());
        ImportPatientOutputWrapper result = new ImportPatientOutputWrapper(response);
        return result;
    }

    @Override
    public GetPatientOutputWrapper patient(IntegrationValues integrationValues, String patientId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        params.put(":patientId", patientId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/patients/:patientId", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetPatientOutputWrapper result = new GetPatientOutputWrapper(response);
        return result;
    }

    @Override
    public DeletePatientOutputWrapper deletePatient(IntegrationValues integrationValues, String patientId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        params.put(":patientId", patientId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/patient/:patientId", params.entrySet()), "DELETE",
                extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        DeletePatientOutputWrapper result = new DeletePatientOutputWrapper(response);
        return result;
    }

    @Override
    public UpdatePatientOutputWrapper updatePatient(IntegrationValues integrationValues, String patientId, PatientInputBuilder input) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        params.put(":patientId", patientId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/patient/:patientId", params.entrySet()), "PATCH", extraHeadersBuilder.buildExtraHeaders(integrationValues), input.toString());
        UpdatePatientOutputWrapper result = new UpdatePatientOutputWrapper(response);
        return result;
    }

    @Override
    public GetEventsOutputWrapper patientEvents(IntegrationValues integrationValues, String patientId) throws IOException {
        // The start time is midnight at the beginning of the local date from nowGenerator,
        // converted by JSONHelper.localDateTimeToUtc. For example, a current time of 14:30 yields
        // 00:00 of that same day before conversion, so events earlier today are still included; at
        // most 1000 are requested.
        String today = JSONHelper.localDateTimeToUtc(nowGenerator.now().toLocalDate().atStartOfDay());
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        params.put(":patientId", patientId);
        // buildTargetUrl inserts the converted timestamp into the query text exactly as returned,
        // like any other placeholder value.
        params.put(":today", today);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/calendar/event?patientId=:patientId&start=:today&limit=1000", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetEventsOutputWrapper result = new GetEventsOutputWrapper(response);
        return result;
    }

    @Override
    public GetEventsOutputWrapper doctorEvents(IntegrationValues integrationValues, String doctorId) throws IOException {
        String today = JSONHelper.localDateTimeToUtc(nowGenerator.now().toLocalDate().atStartOfDay());
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        params.put(":doctorId", doctorId);
        params.put(":today", today);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/calendar/event?doctorId=:doctorId&start=:today&limit=1000", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetEventsOutputWrapper result = new GetEventsOutputWrapper(response);
        return result;
    }

    @Override
    public GetDocumentsOutputWrapper documents(IntegrationValues integrationValues, String patientId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":patientId", patientId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/user/:patientId/document?limit=1000", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetDocumentsOutputWrapper result = new GetDocumentsOutputWrapper(response);
        return result;
    }

    @Override
    public GetPrescriptionsOutputWrapper prescriptions(IntegrationValues integrationValues, String patientId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":workplaceId", integrationValues.getWorkplaceId());
        params.put(":patientId", patientId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/workplaces/:workplaceId/patient/:patientId/prescription?limit=1000", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetPrescriptionsOutputWrapper result = new GetPrescriptionsOutputWrapper(response);
        return result;
    }

    @Override
    public GetQuestionnairesOutputWrapper questionnaires(IntegrationValues integrationValues, String patientId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":patientId", patientId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/user/:patientId/questionnaire/result?limit=1000", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetQuestionnairesOutputWrapper result = new GetQuestionnairesOutputWrapper(response);
        return result;
    }

    @Override
    public GetDocumentationsOutputWrapper documentations(IntegrationValues integrationValues, String patientId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":patientId", patientId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/user/:patientId/documentation?limit=1000", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetDocumentationsOutputWrapper result = new GetDocumentationsOutputWrapper(response);
        return result;
    }

    @Override
    public GetDocumentationFilesOutputWrapper documentationFiles(IntegrationValues integrationValues, String patientId, String folderId) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(":patientId", patientId);
        params.put(":folderId", folderId);
        ResponseWithStatus response = httpsCaller.invoke(MeddiHelper.buildTargetUrl(meddiHostname, "/user/:patientId/documentation/:folderId/files?limit=1000", params.entrySet()), "GET", extraHeadersBuilder.buildExtraHeaders(integrationValues), null);
        GetDocumentationFilesOutputWrapper result = new GetDocumentationFilesOutputWrapper(response);
        return result;
    }
}
