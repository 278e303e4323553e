/*
 * Answers a request for one patient's MEDDI cloud data. invoke checks the input, resolves the
 * caller's integration values and the cloud id linked to the local patient, and reads the local
 * patient record. execute then fills a GetPatientOutputBuilder with the cloud patient detail,
 * cases, events with their calendars, documents, prescriptions, questionnaires and documentation
 * files. Every read after the patient detail goes through one PatientParallelLoader built for that
 * patient. The status tells the caller how far it got: notconfigured, unexpected or joined.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.container.ICgmserver;
import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.IPoster;
import cg.cz.integration.ServerHelper;
import cg.cz.integration.client.DocumentationFileBuilder;
import cg.cz.integration.client.GetPatientInputWrapper;
import cg.cz.integration.client.GetPatientOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.CalendarWrapper;
import cg.cz.integration.server.meddi.dto.CaseWrapper;
import cg.cz.integration.server.meddi.dto.DocumentWrapper;
import cg.cz.integration.server.meddi.dto.DocumentationFileWrapper;
import cg.cz.integration.server.meddi.dto.DocumentationFolderWrapper;
import cg.cz.integration.server.meddi.dto.EventWrapper;
import cg.cz.integration.server.meddi.dto.GetCalendarsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetCasesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentationFilesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentationsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetEventsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetPatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetPrescriptionsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetQuestionnairesOutputWrapper;
import cg.cz.integration.server.meddi.dto.PrescriptionWrapper;
import cg.cz.integration.server.meddi.dto.QuestionnaireWrapper;
import cg.cz.integration.server.meddi.posters.support.PatientParallelLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPatientPoster extends GetPatientInputWrapper implements IPoster {

    private final static Logger logger = LoggerFactory.getLogger(GetPatientPoster.class);

    private final IRepository repository;
    private final IMeddiCaller meddiCaller;
    private final ICgmserver cgmserver;
    private final ICgmserverTenantDatabase tenant;

    public GetPatientPoster(
            final IRepository repository,
            final IMeddiCaller meddiCaller,
            final ICgmserver cgmserver,
            final ICgmserverTenantDatabase tenant,
            JSONObject json) {
        super(json);

        this.repository = repository;
        this.meddiCaller = meddiCaller;
        this.cgmserver = cgmserver;
        this.tenant = tenant;
    }

    /**
     * Takes prac before zam but passes them to the repository in zam, prac order, so callers must
     * keep this argument order.
     */
    public static IntegrationValues resolveIntegrationValues(IRepository repository, String prac, String zam) throws SQLException {
        IntegrationValues integrationValues = repository.getUserApiKeyAndWorkplaceId("meddi", zam, prac);
        return integrationValues;
    }

    /**
     * Maps the local patient pac at workplace prac to its cloud id; a null result means the
     * patient is not linked, and invoke then loads nothing.
     */
    public static String resolvePatientId(IRepository repository, String prac, String pac) throws SQLException {
        return repository.lookupPatientId("meddi", prac, pac);
    }

    @Override
    public JSONObject invoke() throws SQLException, IOException {
        logger.info(String.format("+invoke|%s", toString()));
        validate();

        GetPatientOutputBuilder result = new GetPatientOutputBuilder();
        // Preset so that an unconfigured integration or an unlinked patient returns notconfigured
        // instead of an empty status.
        result.setStatus("notconfigured");
        // Any exception from the lookups or execute is caught, printed, stored on the result and
        // reported as status unexpected, so invoke returns a result instead of throwing; only
        // validate runs outside this block.
        try {
            IntegrationValues integrationValues = resolveIntegrationValues(repository, getPrac(), getZam());
            if (integrationValues.isConfigured()) {
                /* Try to resolve patientId AIS -> CLOUD */
                String patientId = resolvePatientId(repository, getPrac(), getPac());
                if (patientId != null) {
                    // The local patient info is read only after a cloud id was found, and is
                    // handed on so that setPatientDetail can combine both sides.
                    GetPacsIVItemOutputWrapper getPacsIVItemWrapper = ServerHelper.resolvePacientInfo(cgmserver, tenant, getZam(), getPac());
                    execute(result, integrationValues, patientId, getPacsIVItemWrapper);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result.fromException(ex);
            result.setStatus("unexpected");
        }

        logger.info(String.format("-invoke|%s", result.toString()));
        return result.build();
    }

    /**
     * Adds sections in a fixed order and sets joined only at the end. An exception from any loader
     * call ends it early without joined, which invoke turns into unexpected.
     */
    public void execute(GetPatientOutputBuilder result, IntegrationValues integrationValues, String patientId, GetPacsIVItemOutputWrapper g2Patient) throws IOException {
        /* Obtain cloud patient detail */
        try {

            // An IOException here is logged and skipped, so the other sections still load and the
            // result can be joined without a patient detail.
            GetPatientOutputWrapper patient = meddiCaller.patient(integrationValues, patientId);
            result.setPatientDetail(patient, g2Patient);
        } catch (IOException ex) {
            logger.error(String.format("lookup meddi patient %s failed. Ex:%s", patientId, ex.getMessage()));
        }
        // Every loader call below uses the credentials and patient id given here.
        PatientParallelLoader patientParallelLoader = new PatientParallelLoader(meddiCaller, integrationValues, patientId);
        GetCasesOutputWrapper casesOutputWrapper = patientParallelLoader.cases();
        /* Obtain cloud patient cases */
        CaseWrapper[] caseWrappers = casesOutputWrapper.getCaseStream().toArray(CaseWrapper[]::new);
        for (CaseWrapper caseWrapper : caseWrappers) {
            result.appendCase(caseWrapper);
        }
        /* Obtain cloud calendars */
        GetCalendarsOutputWrapper calendars = patientParallelLoader.calendars();
        // Calendars are keyed by id for the event loop; a duplicate id makes toMap throw, which
        // invoke reports as unexpected.
        Map<String, CalendarWrapper> calendarMap = calendars.getCalendarStream()
                .collect(Collectors.toMap(CalendarWrapper::getId, Function.identity()));

        /* Obtain cloud patient events */
        GetEventsOutputWrapper eventsResult = patientParallelLoader.patientEvents();

        EventWrapper[] events = eventsResult.getEventStream().toArray(EventWrapper[]::new);
        for (EventWrapper event : events) {
            // An event whose calendar is not in the map is appended with a null calendar.
            CalendarWrapper calendar = calendarMap.getOrDefault(event.getCalendarId(), null);

            result.appendEvent(event, calendar);
        }
        /* Obtain cloud patient documents */
        GetDocumentsOutputWrapper documentsOutputWrapper = patientParallelLoader.documents();

        DocumentWrapper[] documents = documentsOutputWrapper.getDocumentStream().toArray(DocumentWrapper[]::new);
        for (DocumentWrapper document : documents) {
            result.appendDocument(document);
        }
        /* Obtain cloud patient prescriptions */
        GetPrescriptionsOutputWrapper prescriptionsOutputWrapper = patientParallelLoader.prescriptions();

        PrescriptionWrapper[] prescriptions = prescriptionsOutputWrapper.getPrescriptionStream().toArray(PrescriptionWrapper[]::new);
        for (PrescriptionWrapper prescription : prescriptions) {
            result.appendPrescription(prescription);
        }
        /* Obtain cloud patient questionnaires */
        GetQuestionnairesOutputWrapper questionnairesOutputWrapper = patientParallelLoader.questionnaires();

        QuestionnaireWrapper[] questionnaires = questionnairesOutputWrapper.getQuestionnaireStream().toArray(QuestionnaireWrapper[]::new);
        for (QuestionnaireWrapper questionnaire : questionnaires) {
            result.appendQuestionnaire(questionnaire);
        }

        /* Obtain cloud patient documentation files */
        GetDocumentationsOutputWrapper documentationsOutputWrapper = patientParallelLoader.documentations();

        // Folders are keyed by id so that parents can be found while walking up; a duplicate id
        // makes toMap throw.
        Map<String, DocumentationFolderWrapper> folderMap = documentationsOutputWrapper.getDocumentationFolderStream()
                .collect(Collectors.toMap((f) -> f.getId(), Function.identity()));

        // Files are fetched folder by folder in the map's iteration order, not the order of the
        // cloud response; a null response for a folder skips it.
        for (DocumentationFolderWrapper documentationFolder : folderMap.values()) {
            GetDocumentationFilesOutputWrapper documentationFilesOutputWrapper = patientParallelLoader.documentationFiles(documentationFolder.getId());
            if (documentationFilesOutputWrapper != null) {

                DocumentationFileWrapper[] documentationFiles = documentationFilesOutputWrapper.getDocumentationFileStream().toArray(DocumentationFileWrapper[]::new);

                for (DocumentationFileWrapper documentationFile : documentationFiles) {
                    DocumentationFileBuilder documentationFileBuilder = new DocumentationFileBuilder(documentationFile);

                    // Each file first gets its own folder, and the walk below then appends
                    // ancestors nearest first.
                    DocumentationFolderWrapper folder = documentationFolder;
                    documentationFileBuilder.appendDocumentationFolder(folder);

                    /* Walk up the folder hierarchy, appending each parent folder */
                    while (folder != null && (folder.getParentDocumentationFolderId() != null || "".equals(folder.getParentDocumentationFolderId()))) {
                        DocumentationFolderWrapper parentFolder = folderMap.getOrDefault(folder.getParentDocumentationFolderId(), null);
                        folder = null;
                        if (parentFolder != null) {
                            folder = parentFolder;
                            documentationFileBuilder.appendDocumentationFolder(parentFolder);
                        }
                    }
                    result.appendDocumentationFile(documentationFileBuilder);
                }
            }
        }

        // Reached only when every loader call succeeded.
        result.setStatus("joined");
    }

}
