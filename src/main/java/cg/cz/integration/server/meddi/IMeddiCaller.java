/*
 * Declares the MEDDI calls, one method per operation. Each takes the request's IntegrationValues
 * plus, where needed, a patient, doctor or folder id or an input builder, and returns a typed
 * wrapper or throws IOException. PatientParallelLoader runs seven of these calls at once on
 * separate threads, so an implementation must allow concurrent calls with the same
 * IntegrationValues.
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

import java.io.IOException;

public interface IMeddiCaller {
    GetWorkplacesOutputWrapper workplaces(IntegrationValues integrationValues) throws IOException;

    GetUserOutputWrapper currentUser(IntegrationValues integrationValues) throws IOException;

    /**
     * Takes no patient or doctor id, only the IntegrationValues.
     */
    GetCalendarsOutputWrapper calendars(IntegrationValues integrationValues) throws IOException;

    /**
     * Takes a doctor id where cases takes a patient id; both return the same wrapper type.
     */
    GetCasesOutputWrapper casesDoctor(IntegrationValues integrationValues, String doctorId) throws IOException;

    GetCasesOutputWrapper cases(IntegrationValues integrationValues, String patientId) throws IOException;

    /**
     * The input comes as a builder, as it does for importPatient and updatePatient.
     */
    InviteUserOutputWrapper inviteUser(IntegrationValues integrationValues, InviteUserInputBuilder input) throws IOException;

    ImportPatientOutputWrapper importPatient(IntegrationValues integrationValues, ImportPatientInputBuilder input) throws IOException;

    GetPatientOutputWrapper patient(IntegrationValues integrationValues, String patientId) throws IOException;

    DeletePatientOutputWrapper deletePatient(IntegrationValues integrationValues, String patientId) throws IOException;

    /**
     * Takes the patient id separately from the PatientInputBuilder input.
     */
    UpdatePatientOutputWrapper updatePatient(IntegrationValues integrationValues, String patientId, PatientInputBuilder input) throws IOException;

    GetEventsOutputWrapper patientEvents(IntegrationValues integrationValues, String patientId) throws IOException;

    /**
     * Returns the same wrapper type as patientEvents but is selected by a doctor id.
     */
    GetEventsOutputWrapper doctorEvents(IntegrationValues integrationValues, String doctorId) throws IOException;

    GetDocumentsOutputWrapper documents(IntegrationValues integrationValues, String patientId) throws IOException;

    GetPrescriptionsOutputWrapper prescriptions(IntegrationValues integrationValues, String patientId) throws IOException;

    GetQuestionnairesOutputWrapper questionnaires(IntegrationValues integrationValues, String patientId) throws IOException;

    GetDocumentationsOutputWrapper documentations(IntegrationValues integrationValues, String patientId) throws IOException;

    /**
     * This is the only call that needs a folder id as well as the patient id.
     * PatientParallelLoader does not preload it; it calls it directly each time.
     */
    GetDocumentationFilesOutputWrapper documentationFiles(IntegrationValues integrationValues, String patientId, String folderId) throws IOException;
}
