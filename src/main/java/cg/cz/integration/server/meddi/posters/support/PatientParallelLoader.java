/*
 * Starts seven MEDDI calls for one patient in the constructor, each on its own new thread, and
 * stores their futures. The getters block on the matching future and rethrow a failed call's
 * IOException. Documentation files need a folder id, so they are fetched synchronously on demand
 * instead.
 */
package cg.cz.integration.server.meddi.posters.support;

import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.GetCalendarsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetCasesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentationFilesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentationsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetDocumentsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetEventsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetPrescriptionsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetQuestionnairesOutputWrapper;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/** Loads the patient's data from MEDDI at once; each getter waits for its own load. */
public class PatientParallelLoader {
    private final IMeddiCaller meddiCaller;
    private final IntegrationValues integrationValues;
    private final String patientId;
    /**
     * Each future is created once and never replaced. A second getter call therefore returns the
     * same result, or rethrows the same IOException, without a new request.
     */
    private final CompletableFuture<GetCasesOutputWrapper> cases;
    private final CompletableFuture<GetCalendarsOutputWrapper> calendars;
    private final CompletableFuture<GetEventsOutputWrapper> patientEvents;
    private final CompletableFuture<GetDocumentsOutputWrapper> documents;
    private final CompletableFuture<GetPrescriptionsOutputWrapper> prescriptions;
    private final CompletableFuture<GetQuestionnairesOutputWrapper> questionnaires;
    private final CompletableFuture<GetDocumentationsOutputWrapper> documentations;

    /**
     * All seven requests start here, before any getter is called, and run even if their results
     * are never read. One failing load does not stop the others.
     */
    public PatientParallelLoader(IMeddiCaller meddiCaller, IntegrationValues integrationValues, String patientId) {
        this.meddiCaller = meddiCaller;
        this.integrationValues = integrationValues;
        this.patientId = patientId;
        cases = start(() -> meddiCaller.cases(integrationValues, patientId));
        // Calendars are loaded with the IntegrationValues only, not the patient id.
        calendars = start(() -> meddiCaller.calendars(integrationValues));
        patientEvents = start(() -> meddiCaller.patientEvents(integrationValues, patientId));
        documents = start(() -> meddiCaller.documents(integrationValues, patientId));
        prescriptions = start(() -> meddiCaller.prescriptions(integrationValues, patientId));
        questionnaires = start(() -> meddiCaller.questionnaires(integrationValues, patientId));
        documentations = start(() -> meddiCaller.documentations(integrationValues, patientId));
    }

    /**
     * Lets the lambdas throw IOException, which Supplier cannot declare.
     */
    private interface ILoad<T> {
        T load() throws IOException;
    }

    private static <T> CompletableFuture<T> start(ILoad<T> load) {
        // The executor starts a new thread for every task instead of using the common pool, so
        // each loader creates seven threads.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return load.load();
            } catch (IOException ex) {
                // Wrapping the exception in a CompletionException keeps the IOException as its
                // cause, which await unwraps.
                throw new CompletionException(ex);
            }
        }, r -> new Thread(r).start());
    }

    /**
     * join waits with no timeout and does not respond to interrupts. An IOException cause is
     * rethrown as is; any other failure, such as a RuntimeException from the caller, propagates as
     * the CompletionException.
     */
    private static <T> T await(CompletableFuture<T> future) throws IOException {
        try {
            return future.join();
        } catch (CompletionException ex) {
            if (ex.getCause() instanceof IOException) {
                throw (IOException) ex.getCause();
            }
            throw ex;
        }
    }

    public GetCasesOutputWrapper cases() throws IOException {
        return await(cases);
    }

    public GetCalendarsOutputWrapper calendars() throws IOException {
        return await(calendars);
    }

    public GetEventsOutputWrapper patientEvents() throws IOException {
        return await(patientEvents);
    }

    public GetDocumentsOutputWrapper documents() throws IOException {
        return await(documents);
    }

    public GetPrescriptionsOutputWrapper prescriptions() throws IOException {
        return await(prescriptions);
    }

    public GetQuestionnairesOutputWrapper questionnaires() throws IOException {
        return await(questionnaires);
    }

    public GetDocumentationsOutputWrapper documentations() throws IOException {
        return await(documentations);
    }

    /**
     * Not preloaded: each call makes a new request on the calling thread with the given folder id.
     */
    public GetDocumentationFilesOutputWrapper documentationFiles(String folderId) throws IOException {
        return meddiCaller.documentationFiles(integrationValues, patientId, folderId);
    }
}
