/*
 * Builds the JSON answer for a doctor's view of the MEDDI cloud. invoke loads the caller's stored
 * integration values, execute fills a GetDoctorOutputBuilder, and the builder's JSON is returned.
 * execute first fetches the cloud's current user and stores that id as the doctor id. When the
 * integration is configured, it then loads the workplace, the doctor's cases and events and all
 * calendars, and maps cloud patient and doctor ids back to local records in two batched repository
 * lookups. Finally it appends the matching cases, events and calendars, and the doctor id from the
 * first step filters what is appended.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.IPoster;
import cg.cz.integration.client.GetDoctorInputWrapper;
import cg.cz.integration.client.GetDoctorOutputBuilder;
import cg.cz.integration.client.UserDetailOutputBuilder;
import cg.cz.integration.client.WorkplaceDetailOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.CalendarWrapper;
import cg.cz.integration.server.meddi.dto.CaseWrapper;
import cg.cz.integration.server.meddi.dto.EventWrapper;
import cg.cz.integration.server.meddi.dto.GetCalendarsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetCasesOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetEventsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetUserOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetWorkplacesOutputWrapper;
import cg.cz.integration.server.meddi.dto.PatientUserWrapper;
import cg.cz.integration.server.meddi.dto.WorkspaceWrapper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDoctorPoster extends GetDoctorInputWrapper implements IPoster {

    private final static Logger logger = LoggerFactory.getLogger(GetDoctorPoster.class);

    private final IRepository repository;
    private final IMeddiCaller meddiCaller;
    @SuppressWarnings("unused")
    private final ICgmserverTenantDatabase tenant;

    public GetDoctorPoster(
            final IRepository repository,
            final IMeddiCaller meddiCaller,
            final ICgmserverTenantDatabase tenant,
            JSONObject json) {
        super(json);

        this.repository = repository;
        this.meddiCaller = meddiCaller;
        this.tenant = tenant;
    }

    @Override
    public JSONObject invoke() throws SQLException, IOException {
        logger.info(String.format("+invoke|%s", toString()));
        GetDoctorOutputBuilder outputBuilder = new GetDoctorOutputBuilder();

        // Values are keyed by "meddi" plus this request's zam and prac, and are read before
        // anything is built, so a caller without a token stops with IllegalStateException and no
        // output at all.
        IntegrationValues integrationValues = repository.getUserApiKeyAndWorkplaceId("meddi", getZam(), getPrac());
        if (!integrationValues.isUser()) {
            throw new IllegalStateException(String.format("Uživatel nemá nakonfigurován přístpový token."));
        }

        execute(outputBuilder, integrationValues);

        JSONObject result = outputBuilder.build();
        logger.info(String.format("-invoke|%s", result.toString()));
        return result;
    }

    /**
     * Fills result in place. If the values carry no user, or the cloud user has no id, doctorId
     * stays null and every case and event passes the filters below.
     */
    public void execute(GetDoctorOutputBuilder result, IntegrationValues integrationValues) throws IOException, SQLException {
        String doctorId = null;
        if (integrationValues.isUser()) {
            /* User logged to MEDDI cloud */
            doctorId = resolveCurrentUserDetail(result, integrationValues);
            /* Remember last checked user in database */
            if (doctorId != null && !"".equals(doctorId)) {
                // Stored only for a non-null, non-empty id, so a cloud user without an id never
                // overwrites the saved doctor id.
                repository.setDoctorId("meddi", getZam(), integrationValues.getUserToken(), doctorId);
            }
        }

        // Without a configured cloud nothing more is added and no status is set here.
        if (integrationValues.isConfigured()) {
            /* Cloud is configured. Resolve the configured workplace */
            GetWorkplacesOutputWrapper workplaces = meddiCaller.workplaces(integrationValues);
            // The first workplace whose id equals the configured workplace id is used; if none
            // matches, no workplace detail is set and the rest still runs.
            Optional<WorkspaceWrapper> foundWorkplace = workplaces.getWorkplaceStream()
                    .filter(w -> integrationValues.getWorkplaceId().equals(w.getId()))
                    .findFirst();

            if (foundWorkplace.isPresent()) {
                WorkplaceDetailOutputBuilder workplaceDetailOutputBuilder = new WorkplaceDetailOutputBuilder();
                workplaceDetailOutputBuilder.setName(foundWorkplace.get().getName());
                workplaceDetailOutputBuilder.setType(foundWorkplace.get().getType());
                workplaceDetailOutputBuilder.setId(foundWorkplace.get().getId());
                result.setWorkplaceDetail(workplaceDetailOutputBuilder);
            }
            /* Get owned Cases */
            GetCasesOutputWrapper casesOutputWrapper = meddiCaller.casesDoctor(integrationValues, doctorId);
            /* Get owned Events */
            GetEventsOutputWrapper eventsOutputWrapper = meddiCaller.doctorEvents(integrationValues, doctorId);

            // Patient ids come from two sources: the patient id of every case and the user id of
            // each event member flagged as patient.
            Stream<String> casesPatientIdStream = casesOutputWrapper.getCaseStream().map(c -> c.getPatientId());
            Stream<String> eventsPatientIdStream = eventsOutputWrapper.getEventStream()
                    .flatMap(e -> e.getEventMembersStream())
                    .filter(m -> m.isPatient())
                    .map(c -> c.getUserId());

            // Sorting before distinct gives a duplicate-free ascending array, so each id is looked
            // up once; for example, case ids [p2, p1] and event patient ids [p1] become [p1, p2].
            String[] patientIds = Stream.concat(casesPatientIdStream, eventsPatientIdStream)
                    .sorted()
                    .distinct()
                    .toArray(String[]::new);

            // Only doctor members of events are collected; case doctor ids are not added, so a
            // case whose doctor never appears as an event member gets no entry from lookupZams.
            String[] zamIds = eventsOutputWrapper.getEventStream()
                    .flatMap(e -> e.getEventMembersStream())
                    .filter(m -> m.isDoctor())
                    .map(c -> c.getUserId())
                    .sorted()
                    .distinct()
                    .toArray(String[]::new);

            // Reverse lookups from cloud ids to local records. The patient lookup is scoped to the
            // configured workplace and the doctor lookup is not; an id with no local match is
            // absent from the map.
            Map<String, JSONObject> lookupPacs = repository.rlookupPatientIds("meddi", integrationValues.getWorkplaceId(), patientIds);
            Map<String, JSONObject> lookupZams = repository.rlookupDoctorIds("meddi", zamIds);

            logger.info(String.format("lookupPacs:%d", lookupPacs.size()));

            // Cases are ordered with CaseWrapper.compare before appending, so the output follows
            // that comparator rather than the order the cloud returned.
            CaseWrapper[] wrappers = casesOutputWrapper.getCaseStream()
                    .sorted((c1, c2) -> CaseWrapper.compare(c1, c2))
                    .toArray(CaseWrapper[]::new);
            for (CaseWrapper wrap : wrappers) {
                // With a known doctorId only cases owned by that doctor are kept; a missing local
                // patient or doctor is passed to appendCase as null.
                if (doctorId == null || doctorId.equals(wrap.getDoctorId())) {
                    JSONObject aisPatient = lookupPacs.getOrDefault(wrap.getPatientId(), null);
                    JSONObject aisDoctor = lookupZams.getOrDefault(wrap.getDoctorId(), null);
                    result.appendCase(wrap, aisPatient, wrap.getPatient(), aisDoctor, wrap.getPatientId());
                }
            }

            GetCalendarsOutputWrapper calendars = meddiCaller.calendars(integrationValues);
            // Collectors.toMap throws IllegalStateException if two calendars share an id, which
            // aborts the whole request.
            Map<String, CalendarWrapper> calendarMap = calendars.getCalendarStream()
                    .collect(Collectors.toMap(CalendarWrapper::getId, Function.identity()));

            EventWrapper[] eventWrappers = eventsOutputWrapper.getEventStream().toArray(EventWrapper[]::new);
            for (EventWrapper event : eventWrappers) {
                // The set holds every member id, patients and doctors alike. Collectors.toSet
                // gives no defined iteration order, so the sort does not decide which member the
                // loops below meet first.
                Set<String> eventMemberIdSet = event.getEventMembersStream()
                        .map(m -> m.getUserId())
                        .sorted()
                        .distinct()
                        .collect(Collectors.toSet());
                // An event is kept when doctorId is null or the doctor is one of its members.
                if (doctorId == null || eventMemberIdSet.contains(doctorId)) {
                    JSONObject aisPatient = null;
                    // Each of the three loops stops at the first member that matches; if several
                    // members match, the one picked follows the set's iteration order.
                    for (String eventMemberId : eventMemberIdSet) {
                        aisPatient = lookupPacs.getOrDefault(eventMemberId, null);
                        if (aisPatient != null) {
                            break;
                        }
                    }
                    JSONObject aisDoctor = null;
                    for (String eventMemberId : eventMemberIdSet) {
                        aisDoctor = lookupZams.getOrDefault(eventMemberId, null);
                        if (aisDoctor != null) {
                            break;
                        }
                    }
                    PatientUserWrapper patient = null;
                    for (String eventMemberId : eventMemberIdSet) {

                        // Re-scans the event's members for a patient entry with this id, giving
                        // the cloud-side patient that appendEvent receives alongside the local
                        // record.
                        Optional<PatientUserWrapper> foundMember = event.getEventMembersStream()
                                .filter(m -> m.isPatient() && eventMemberId.equals(m.getUserId()))
                                .findFirst();
                        if (foundMember.isPresent()) {
                            patient = foundMember.get();
                            break;
                        }
                    }
                    // An event whose calendar id is not in the map is appended with a null
                    // calendar.
                    CalendarWrapper calendar = calendarMap.getOrDefault(event.getCalendarId(), null);

                    result.appendEvent(event, calendar, aisPatient, patient, aisDoctor);
                }
            }
            // Every fetched calendar is appended, including ones that no kept event refers to.
            for (CalendarWrapper calendar : calendarMap.values()) {
                result.appendCalendar(calendar);
            }

            // Status joined is set only on the configured path, after all appends have run.
            result.setStatus("joined");
        }
    }

    /**
     * Fetches the cloud's current user for these credentials, copies it into the user detail
     * section of result and returns its id, which may be null or empty; execute decides whether to
     * persist it.
     */
    private String resolveCurrentUserDetail(GetDoctorOutputBuilder result, IntegrationValues integrationValues) throws IOException {
        GetUserOutputWrapper currentUser = meddiCaller.currentUser(integrationValues);
        String id = currentUser.getId();
        logger.info(currentUser.toString());
        UserDetailOutputBuilder userDetail = new UserDetailOutputBuilder();
        userDetail.fillFormCloudUser(currentUser);
        result.setUserDetail(userDetail);
        return id;
    }

    private String[] generateOrphanedPatientIds(String[] patientIds, Set<String> foundPatientIds) {
        ArrayList<String> orphanedPatientIds = new ArrayList<>();
        for (String patientId : patientIds) {
            if (!foundPatientIds.contains(patientId)) {
                orphanedPatientIds.add(patientId);
            }
        }
        String[] result = orphanedPatientIds.toArray(new String[orphanedPatientIds.size()]);
        return result;
    }

}
