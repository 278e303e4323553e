/*
 * Builds the request body for a patient import, holding the invitation flag, the conflict flag and
 * the nested patient object.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.GenericBuilder;

import org.json.JSONObject;

public class ImportPatientInputBuilder extends GenericBuilder {

    public void setSendEmailInvitation(boolean value) {
        json.put("sendEmailInvitation", value);
    }

    public void setIgnoreConflict(boolean value) {
        json.put("ignoreConflict", value);
    }

    public void importPatientInputMeddiDocument(PatientInputBuilder patientInputBuilder) {
        // Always turns the email invitation off, overwriting any earlier setSendEmailInvitation
        // call. A later call can still switch it back on.
        setSendEmailInvitation(false);
        JSONObject patient = patientInputBuilder.build();
        json.put("patient", patient);
    }
}
