/*
 * Builds the doctor response: nested user and workplace detail objects, a status string, and lists
 * of cases, events and calendars. Helper builds the case and event entries from the AIS patient,
 * the cloud patient and the AIS doctor passed in. As a result, each entry can carry a patient
 * summary and the doctor's zam.
 */
package cg.cz.integration.client;

import cg.cz.integration.server.meddi.dto.CalendarWrapper;
import cg.cz.integration.server.meddi.dto.CaseWrapper;
import cg.cz.integration.server.meddi.dto.EventWrapper;
import cg.cz.integration.server.meddi.dto.LinkWrapper;
import cg.cz.integration.server.meddi.dto.PatientUserWrapper;
import cg.cz.support.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDoctorOutputBuilder extends GenericOutputBuilder {

    public void setUserDetail(final UserDetailOutputBuilder userDetailOutputBuilder) {
        json.put("userdetail", JSONHelper.NormalizeNull(userDetailOutputBuilder.build()));
    }

    public void setStatus(final String status) {
        json.put("status", status);
    }

    /**
     * A non-empty patientId replaces the id taken from the patient user in the case's patient
     * summary.
     */
    public void appendCase(final CaseWrapper caseWrapper, final JSONObject aisPatient, final PatientUserWrapper patientUserWrapper, final JSONObject aisDoctor, final String patientId)
    {
        Helper.appendCase(json, caseWrapper, aisPatient, patientUserWrapper, aisDoctor, patientId);
    }

    public void appendEvent(final EventWrapper eventWrapper, final CalendarWrapper calendarWrapper, final JSONObject aisPatient, final PatientUserWrapper patientUserWrapper, final JSONObject aisDoctor) {
        Helper.appendEvent(json, eventWrapper, calendarWrapper, aisPatient, patientUserWrapper, aisDoctor);
    }


    public void setWorkplaceDetail(final WorkplaceDetailOutputBuilder workplaceDetailOutputBuilder) {
        json.put("workplacedetail", JSONHelper.NormalizeNull(workplaceDetailOutputBuilder.build()));
    }

    public void appendCalendar(final CalendarWrapper calendar) {

        // The calendar array is created on the first append, so the key is absent when no calendar
        // is added.
        JSONArray jsonArray = json.optJSONArray("calendar");
        if (null == jsonArray) {
            jsonArray = new JSONArray();
            json.put("calendar", jsonArray);
        }

        JSONObject calendarObject = new JSONObject();
        // adds: urlself: "", or any other url
        LinkWrapper[] links = calendar.getLinksStream().toArray(LinkWrapper[]::new);
        // Each link becomes its own key built from its rel, trimmed and lower-cased. For example,
        // a rel of "Self " gives urlself. A later link with the same rel overwrites the earlier
        // href.
        for(LinkWrapper link: links) {
            String attrName = "url" + link.getRel().trim().toLowerCase();
            calendarObject.put(attrName, link.getHref());
        }
        calendarObject.put("type", calendar.getType());
        calendarObject.put("name", calendar.getName());
        calendarObject.put("meddi", calendar.toJson());

        jsonArray.put(calendarObject);
    }

}
