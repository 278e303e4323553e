/*
 * Static helpers that append case and event entries to a response and pick urls from a stream of
 * links. appendCase and appendEvent create their target array on first use, flatten the wrapper's
 * fields and convert UTC times to local ones. When a patient is given, they also nest a
 * ConflictPatientBuilder summary with the archived flag and the AIS pac and prac.
 * urlFromLinkStream finds the first GET link with a given rel, defaulting to self. addUrlToObject
 * stores that link as url.
 */
package cg.cz.integration.client;

import cg.cz.integration.server.meddi.dto.CalendarWrapper;
import cg.cz.integration.server.meddi.dto.CaseWrapper;
import cg.cz.integration.server.meddi.dto.EventWrapper;
import cg.cz.integration.server.meddi.dto.LinkWrapper;
import cg.cz.integration.server.meddi.dto.PatientUserWrapper;
import cg.cz.support.JSONHelper;

import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Helper {

    private static final Logger logger = LoggerFactory.getLogger(Helper.class);

    public static void appendCase(final JSONObject json, final CaseWrapper caseWrapper, final JSONObject aisPatient, final PatientUserWrapper patient,
                                  final JSONObject aisDoctor, final String patientId) {

        // A patient counts as archived only when archivedAt is non-null and non-empty. With no
        // patient the flag is false and no patient summary is added.
        boolean isPatientArchived = null != patient && null != patient.getArchivedAt() && !"".equals(patient.getArchivedAt());
        JSONArray jsonArray = json.optJSONArray("case");
        if (null ==  jsonArray) {
            jsonArray = new JSONArray();
            json.put("case", jsonArray);
        }

        JSONObject caseObject = new JSONObject();
        caseObject.put("title", caseWrapper.getTitle());
        caseObject.put("solved", caseWrapper.getSolved());
        caseObject.put("url", caseWrapper.getUrl());
        caseObject.put("dat", JSONHelper.utcToLocalDateTime(caseWrapper.getCreatedAt()));
        caseObject.put("lastCaseEntryTime", JSONHelper.utcToLocalDateTime(caseWrapper.getLastCaseEntryTime()));
        if (null != patient) {
            ConflictPatientBuilder cpb = new ConflictPatientBuilder();
            cpb.importFromMeddiPatientUser(patient);
            cpb.setIsArchived(isPatientArchived);
            cpb.setPac(aisPatient);
            // An explicit patientId replaces the id set on import, which was the patient id or,
            // failing that, the user id.
            if (null != patientId && !"".equals(patientId)) {
                cpb.setId(patientId);
            }
            JSONObject cloudPatientObject =  cpb.build();
            caseObject.put("patient", JSONHelper.NormalizeNull(cloudPatientObject));
        }
        // Only the doctor's zam is copied; optString gives an empty string when the doctor record
        // lacks it.
        if (null != aisDoctor) {
            caseObject.put("zam", JSONHelper.NormalizeNull(aisDoctor.optString("zam")));
        }

        // The raw case JSON goes under meddi, next to the flattened fields.
        caseObject.put("meddi", caseWrapper.toJson());

        jsonArray.put(caseObject);
    }


    public static void appendEvent(final JSONObject json, final EventWrapper eventWrapper, final CalendarWrapper calendarWrapper,
                                   final JSONObject aisPatient, final PatientUserWrapper patient, final JSONObject aisDoctor) {

        // Same archived rule as appendCase: archivedAt must be non-null and non-empty.
        boolean isPatientArchived = null != patient && null != patient.getArchivedAt() && !"".equals(patient.getArchivedAt());

        JSONArray jsonArray = json.optJSONArray("event");
        if (null ==  jsonArray) {
            jsonArray = new JSONArray();
            json.put("event", jsonArray);
        }

        JSONObject eventObject = new JSONObject();
        eventObject.put("title", JSONHelper.NormalizeNull(eventWrapper.getTitle()));
        eventObject.put("type", JSONHelper.NormalizeNull(eventWrapper.getType()));
        eventObject.put("description", JSONHelper.NormalizeNull(eventWrapper.getDescription()));
        eventObject.put("end", JSONHelper.utcToLocalDateTime(eventWrapper.getEnd()));
        eventObject.put("start", JSONHelper.utcToLocalDateTime(eventWrapper.getStart()));

        // The event url comes from the GET self link. Since the rel is self, no urlrel key is
        // written.
        Helper.addUrlToObject(eventObject, eventWrapper.getLinksStream(), "self");

        // The calendar summary is added only when a calendar is given, and its url uses the
        // default self link.
        if (null != calendarWrapper) {
            JSONObject calendarObject = new JSONObject();
            calendarObject.put("name", JSONHelper.NormalizeNull(calendarWrapper.getName()));
            calendarObject.put("type", JSONHelper.NormalizeNull(calendarWrapper.getType()));
            Helper.addUrlToObject(calendarObject, calendarWrapper.getLinksStream(), null);
            eventObject.put("calendar", calendarObject);
        }


        // Unlike appendCase, there is no patientId override here, so the id comes from the patient
        // id or the user id.
        if (null != patient) {
            ConflictPatientBuilder cpb = new ConflictPatientBuilder();
            cpb.importFromMeddiPatientUser(patient);
            cpb.setIsArchived(isPatientArchived);
            cpb.setPac(aisPatient);
            JSONObject cloudPatientObject =  cpb.build();
            eventObject.put("patient", JSONHelper.NormalizeNull(cloudPatientObject));
        }

        if (null != aisDoctor) {
            eventObject.put("zam", JSONHelper.NormalizeNull(aisDoctor.optString("zam")));
        }

        jsonArray.put(eventObject);
    }


    /**
     * url is written even when no link matches. urlrel is written only for a rel that is not null,
     * empty or self; for example, rel pdf gives urlrel pdf, while null and self give none.
     */
    public static void addUrlToObject(final JSONObject jsonObject, final Stream<LinkWrapper> linkStream, final String rel) {
        String url = Helper.urlFromLinkStream(linkStream, rel);
        jsonObject.put("url", JSONHelper.NormalizeNull(url));
        if (null != rel && !"".equals(rel) && !"self".equals(rel)) {
            jsonObject.put("urlrel", rel);
        }
    }

    /**
     * findFirst is a terminal operation, so the stream passed in serves one lookup only. A null
     * rel means self. For example, with links [POST self "a", GET self " b "] and rel null, the
     * result is "b". When no GET link of that rel has a non-empty href, the result is null.
     */
    public static String urlFromLinkStream(final Stream<LinkWrapper> linkStream, String rel)
    {
        String url = null;
        if (null == rel) {
            rel  = "self";
        }
        final String relForFind = rel;

        // first GET link with the given rel and a non-empty href
        Optional<LinkWrapper> firstLink = linkStream
                .filter(l -> {
                    return relForFind.equals(l.getRel())
                            && "GET".equals(l.getMethod())
                            && (null != l.getHref() && !"".equals(l.getHref()));
                })
                .findFirst();

        if (firstLink.isPresent()) {
            String href = firstLink.get().getHref();
            // The filter already excludes a null href. Trimming strips surrounding spaces, so an
            // href made only of spaces yields an empty url.
            if (null != href) {
                url = href.trim();
            }
        }

        return url;
    }

}
