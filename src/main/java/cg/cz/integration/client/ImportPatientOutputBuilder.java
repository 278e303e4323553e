/*
 * Adds an original patient and a list of conflict patients to the patient output.
 */
package cg.cz.integration.client;

import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;

import org.json.JSONArray;

public class ImportPatientOutputBuilder extends GetPatientOutputBuilder {

    public void setOriginalPatient(final GetPacsIVItemOutputWrapper g2Patient)
    {
        // Only the "g2patient" node of a throwaway conflict entry is kept, so the original patient
        // has the same shape.
        ConflictPatientBuilder conflictPatientBuilder = new ConflictPatientBuilder();
        conflictPatientBuilder.setG2PatientDetail(g2Patient);
        json.put("originalpatient", conflictPatientBuilder.build().get("g2patient"));
    }

    public void addConflictPatient(final ConflictPatientBuilder conflictPatient) {

        // The array is created on the first add, so the key is absent until a conflict is added.
        JSONArray jsonArray = json.optJSONArray("conflictpatient");
        if (null == jsonArray) {
            jsonArray = new JSONArray();
            json.put("conflictpatient", jsonArray);
        }

        jsonArray.put(conflictPatient.build());
    }
}
