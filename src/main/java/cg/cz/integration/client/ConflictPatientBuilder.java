/*
 * Builds a JSON summary of one patient for the client, combining cloud user fields, the pac and
 * prac of an AIS patient record, links and an optional nested G2 patient.
 * importFromMeddiPatientUser fills the flat person fields and embeds the whole user JSON. Each
 * setter then writes one key into the same json object, so a later setId replaces the id chosen on
 * import. setG2PatientDetail turns the G2 record into a patient user through PatientInputBuilder
 * and passes it through a fresh builder, so both patients share one field layout.
 */
package cg.cz.integration.client;

import cg.cz.integration.GenericBuilder;
import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;
import cg.cz.integration.server.meddi.dto.PatientInputBuilder;
import cg.cz.integration.server.meddi.dto.PatientUserWrapper;
import cg.cz.support.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConflictPatientBuilder extends GenericBuilder {

    public void importFromMeddiPatientUser(final PatientUserWrapper patient)
    {
        if (null != patient) {
            String id = patient.getId();
            // The id falls back to the user id when the patient's own id is null or empty; for
            // example, id "" with userId "u1" gives id "u1".
            if (null == id || "".equals(id)) {
                id = patient.getUserId();
            }
            json.put("id", JSONHelper.NormalizeNull(id));
            json.put("firstName", JSONHelper.NormalizeNull(patient.getFirstName()));
            json.put("lastName", JSONHelper.NormalizeNull(patient.getLastName()));
            json.put("birthDate", JSONHelper.NormalizeNull(patient.getBirthDate()));
            json.put("birthNumber", JSONHelper.NormalizeNull(patient.getBirthNumber()));
            json.put("insuranceNumber", JSONHelper.NormalizeNull(patient.getInsuranceNumber()));
            json.put("insuranceCompanyCode", JSONHelper.NormalizeNull(patient.getInsuranceCompanyCode()));
            json.put("street", JSONHelper.NormalizeNull(patient.getStreet()));
            json.put("guideNumber", JSONHelper.NormalizeNull(patient.getGuideNumber()));
            json.put("descriptiveNumber", JSONHelper.NormalizeNull(patient.getDescriptiveNumber()));
            json.put("city", JSONHelper.NormalizeNull(patient.getCity()));
            json.put("postCode", JSONHelper.NormalizeNull(patient.getPostCode()));
            json.put("contactEmail", JSONHelper.NormalizeNull(patient.getContactEmail()));
            json.put("phone", JSONHelper.NormalizeNull(patient.getContactPhone()));
            // The whole source object is placed under user, so the client also receives fields not
            // copied above.
            json.put("user", patient.toJson());
        }
    }


    public void setUrl(final String url)
    {
        json.put("url", url);
    }
    public void setId(final String patientId) {
        json.put("id", JSONHelper.NormalizeNull(patientId));
    }

    public void setIsArchived(final boolean isArchived) {
        json.put("isArchived", isArchived);
    }

    /**
     * Returns false when setIsArchived was never called.
     */
    public boolean getIsArchived() {
        return json.optBoolean("isArchived", false);
    }

    /**
     * A null aisPatient still writes both keys, with null passed to NormalizeNull. optString gives
     * an empty string for a key the record lacks.
     */
    public void setPac(final JSONObject aisPatient)
    {
        String pac = null;
        String prac = null;
        if (null != aisPatient) {
            pac = aisPatient.optString("pac");
            prac = aisPatient.optString("prac");
        }
        json.put("pac", JSONHelper.NormalizeNull(pac));
        json.put("prac", JSONHelper.NormalizeNull(prac));
    }

    public void setLinks(final JSONArray links)
    {
        json.put("links", links);
    }

    public void setUrlCreateEvent(final String url) {
        json.put("urlcreateevent", url);
    }

    /**
     * The inner builder runs only the import, so the nested g2patient has no url, links, pac, prac
     * or archived flag.
     */
    public void setG2PatientDetail(final GetPacsIVItemOutputWrapper g2Patient)
    {
        PatientInputBuilder input = new PatientInputBuilder();
        input.importPatientInputMeddiDocument(g2Patient);
        ConflictPatientBuilder conflictPatientBuilder = new ConflictPatientBuilder();
        PatientUserWrapper patientUser = new PatientUserWrapper(input.build());
        conflictPatientBuilder.importFromMeddiPatientUser(patientUser);

        json.put("g2patient", conflictPatientBuilder.build());
    }
}
