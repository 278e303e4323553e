/*
 * Builds the patient detail response. It holds a patient object merged from the cloud record and a
 * G2 record, plus arrays of cases, events, documents, prescriptions, questionnaires and
 * documentation files. Each array is created on its first append. Each entry holds the raw cloud
 * JSON under meddi, next to a few flattened fields and a url chosen by Helper. Cases and events go
 * to Helper without AIS or patient context, so those entries carry no patient summary and no zam.
 */
package cg.cz.integration.client;

import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;
import cg.cz.integration.server.meddi.dto.CalendarWrapper;
import cg.cz.integration.server.meddi.dto.CaseWrapper;
import cg.cz.integration.server.meddi.dto.DocumentWrapper;
import cg.cz.integration.server.meddi.dto.EventWrapper;
import cg.cz.integration.server.meddi.dto.GetPatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.PrescriptionWrapper;
import cg.cz.integration.server.meddi.dto.QuestionnaireWrapper;
import cg.cz.support.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPatientOutputBuilder extends GenericOutputBuilder {

    public void setStatus(final String status) {
        json.put("status", status);
    }

    public void appendCase(final CaseWrapper caseWrapper)
    {
        Helper.appendCase(json, caseWrapper, null, null, null, null);
    }


    public void setPatientDetail(final GetPatientOutputWrapper patientOutputWrapper, final GetPacsIVItemOutputWrapper g2Patient)
    {
        ConflictPatientBuilder conflictPatientBuilder = new ConflictPatientBuilder();
        conflictPatientBuilder.importFromMeddiPatientUser(patientOutputWrapper.getUser());
        // url takes the GET self link and urlcreateevent the GET createEvent link. Each is null
        // when no GET link with that rel has a non-empty href.
        conflictPatientBuilder.setUrl(Helper.urlFromLinkStream(patientOutputWrapper.getLinksStream(), "self"));
        conflictPatientBuilder.setLinks(patientOutputWrapper.getLinks());
        conflictPatientBuilder.setUrlCreateEvent( Helper.urlFromLinkStream(patientOutputWrapper.getLinksStream(), "createEvent"));

        // This only adds the g2patient key, so it does not overwrite url, links or urlcreateevent
        // written above.
        conflictPatientBuilder.setG2PatientDetail(g2Patient);

        json.put("patient", conflictPatientBuilder.build());
    }


    public void appendEvent(final EventWrapper eventWrapper, final CalendarWrapper calendarWrapper) {
        Helper.appendEvent(json, eventWrapper, calendarWrapper, null, null, null);
    }

    public void appendDocument(final DocumentWrapper documentWrapper) {

        // The document array is created on the first append, so the key is absent when there are
        // no documents.
        JSONArray jsonArray = json.optJSONArray("document");
        if (null == jsonArray) {
            jsonArray = new JSONArray();
            json.put("document", jsonArray);
        }

        JSONObject object = new JSONObject();
        object.put("meddi", documentWrapper.toJson());

        object.put("dat", JSONHelper.utcToLocalDateTime(documentWrapper.getCreatedAt()));
        object.put("title", JSONHelper.NormalizeNull(documentWrapper.getTitle()));

        // The document url is the GET link with rel pdf. urlrel is also set to pdf, because pdf is
        // neither empty nor self.
        Helper.addUrlToObject(object, documentWrapper.getLinksStream(), "pdf");
        object.put("type", JSONHelper.NormalizeNull(documentWrapper.getType()));

        jsonArray.put(object);
    }

    public void appendPrescription(final PrescriptionWrapper prescriptionWrapper)
    {
        JSONArray jsonArray = json.optJSONArray("prescription");
        if (null == jsonArray) {
            jsonArray = new JSONArray();
            json.put("prescription", jsonArray);
        }

        JSONObject object = new JSONObject();
        object.put("meddi", prescriptionWrapper.toJson());
        // With a null rel, the prescription url comes from the GET self link and no urlrel key is
        // written.
        Helper.addUrlToObject(object, prescriptionWrapper.getLinksStream(), null);

        jsonArray.put(object);
    }

    public void appendQuestionnaire(final QuestionnaireWrapper questionnaireWrapper) {

        JSONArray jsonArray = json.optJSONArray("questionnaire");
        if (null == jsonArray) {
            jsonArray = new JSONArray();
            json.put("questionnaire", jsonArray);
        }

        JSONObject object = new JSONObject();
        object.put("meddi", questionnaireWrapper.toJson());

        // Like prescriptions, the questionnaire url is the GET self link, with no urlrel.
        Helper.addUrlToObject(object, questionnaireWrapper.getLinksStream(), null);
        object.put("dat", JSONHelper.utcToLocalDateTime(questionnaireWrapper.getCreatedAt()));
        object.put("title", JSONHelper.NormalizeNull(questionnaireWrapper.getTitle()));
        jsonArray.put(object);

    }

    /**
     * Calls build on the file builder when the file is appended and adds the result to
     * documentationfile, creating that array on first use.
     */
    public void appendDocumentationFile(final DocumentationFileBuilder file) {

        JSONArray jsonArray = json.optJSONArray("documentationfile");
        if (null == jsonArray) {
            jsonArray = new JSONArray();
            json.put("documentationfile", jsonArray);
        }

        jsonArray.put(file.build());
    }

}
