/*
 * Static helpers used by the API caller: URL building from templates, request header assembly,
 * date reformatting, role mapping and parsing of invitation responses. It also checks whether a
 * conflicting patient reported by the server matches the one being imported. That check copies
 * both JSON objects, strips null and empty values recursively, drops id and birthDate, and
 * compares what remains with JSONObject.similar.
 */
package cg.cz.integration.server.meddi;

import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.g2ais.dto.UserWrapper;
import cg.cz.integration.server.meddi.dto.ConflictPatientWrapper;
import cg.cz.integration.server.meddi.dto.ImportPatientInputBuilder;
import cg.cz.integration.server.meddi.dto.PatientUserWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeddiHelper {
    private static final Logger logger = LoggerFactory.getLogger(MeddiHelper.class);

    /**
     * Splits an eight-character string 4-2-2 with dashes; characters are not checked, so
     * "abcdefgh" becomes "abcd-ef-gh". A null input or any other length returns null.
     */
    public static String transformMdateToMeddidate(String birthDate) {
        String meddiBirthDate = null;
        if (birthDate != null && birthDate.length() == 8) {
            meddiBirthDate = String.format("%s-%s-%s", birthDate.substring(0, 4), birthDate.substring(4, 6), birthDate.substring(6, 8));
        }
        return meddiBirthDate;
    }

    public static String buildTargetUrl(String meddiHostname, String refUrl, Set<Map.Entry<String, String>> params) {
        String transformedRefUrl = refUrl;
        if (params != null) {
            for (Map.Entry<String, String> entry : params) {
                transformedRefUrl = transformedRefUrl.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        String result = "https://" + meddiHostname + transformedRefUrl;
        return result;
    }

    /**
     * Reads attr from the first element of the top-level "result" array; a missing array, an empty
     * array or a missing attribute makes org.json throw JSONException.
     */
    public static String extractIdFromInvitationResult(String json, String attr) {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonArray = jsonObject.getJSONArray("result");
        JSONObject resultObject = jsonArray.getJSONObject(0);
        String result = resultObject.getString(attr);
        return result;
    }

    /**
     * Builds a fresh two-entry map: the resolver's key under "apikey" and the user token as a
     * bearer credential under "Authorization".
     */
    public static Set<Map.Entry<String, String>> buildExtraHeaders(IntegrationValues integrationValues, IApiKeyResolver apiKeyResolver) {
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("apikey", apiKeyResolver.resolveApiKey());
        extraHeaders.put("Authorization", buildBearerToken(integrationValues.getUserToken()));
        Set<Map.Entry<String, String>> result = extraHeaders.entrySet();
        return result;
    }

    /**
     * A null argument yields the text "Bearer null" through string concatenation.
     */
    public static String buildBearerToken(String apiKey) {
        String result = "Bearer " + apiKey;
        return result;
    }

    /**
     * Role "V" maps to the admin, manager and doctor ids in that order, "L" to doctor only and "S"
     * to nurse only. Any other role gives an empty array, and a null role throws
     * NullPointerException from the string switch.
     */
    public static String[] generateRoleIds(UserWrapper userWrapper) {
        String nurse = "1516376a-fcdc-4988-95e4-eaa976d08a5e";
        String admin = "e970a93b-fdf6-4100-bb5a-198d0c7419ee";
        String manager = "c010551e-35e5-47db-97df-8e4e227f8051";
        String doctor = "468c74be-4782-4331-aaf8-a3f261046ee6";

        List<String> roleIds = new ArrayList<>();
        String role = userWrapper.getRole();
        switch (role) {
            case "V" -> {
                roleIds.add(admin);
                roleIds.add(manager);
                roleIds.add(doctor);
            }
            case "L" -> {
                roleIds.add(doctor);
            }
            case "S" -> {
                roleIds.add(nurse);
            }
        }

        String[] result = roleIds.toArray(new String[roleIds.size()]);
        return result;
    }

    /**
     * Returns true only when the conflict patient, its user and that user's id are all present and
     * the purged objects compare similar. The input patient is copied by reparsing its text, so
     * the purge never alters the builder's JSON; build() must contain a "patient" object.
     */
    public static boolean isConflictPatientSimilar(ImportPatientInputBuilder importPatientInputBuilder, ConflictPatientWrapper conflictPatient) {
        boolean result = false;
        if (conflictPatient != null) {
            PatientUserWrapper conflictPatientUser = conflictPatient.getUser();
            if (conflictPatientUser != null) {
                String conflictPatientId = conflictPatientUser.getId();
                if (conflictPatientId != null) {
                    JSONObject inputObject = importPatientInputBuilder.build();
                    JSONObject patientObject = new JSONObject(inputObject.optJSONObject("patient").toString());
                    purgeEmptyAttributes(patientObject);
                    JSONObject conflictPatientObject = new JSONObject(conflictPatientUser.toJson().toString());
                    purgeEmptyAttributes(conflictPatientObject);

                    if (isPatientSimilar(patientObject, conflictPatientObject)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private static void purgeEmptyAttributes(JSONObject object) {
        Set<String> attributes = object.keySet();
        // Iterates over a snapshot of the keys because removing from the live key set while
        // looping over it would fail. Nested objects are cleaned recursively but stay even when
        // left empty; arrays are not entered.
        for (String attribute : attributes.toArray(new String[attributes.size()])) {
            JSONObject child = object.optJSONObject(attribute);
            if (child != null) {
                purgeEmptyAttributes(child);
            } else if (object.isNull(attribute) || "".equals(object.optString(attribute))) {
                object.remove(attribute);
            }
        }
    }

    private static boolean isPatientSimilar(JSONObject patient, JSONObject conflictPatientObject) {
        boolean result = false;
        // id is dropped only from the conflict side, and birthDate from both, so neither takes
        // part in the comparison; both arguments are modified in place, which is why
        // isConflictPatientSimilar passes copies.
        conflictPatientObject.remove("id");
        if (patient != null) {
            if (patient.has("birthDate")) {
                patient.remove("birthDate");
            }
            if (conflictPatientObject.has("birthDate")) {
                conflictPatientObject.remove("birthDate");
            }
            if (patient.similar(conflictPatientObject)) {
                result = true;
            } else {
                logger.info(String.format("Kolizní pacient se odlišuje od požadovaného."));
                logger.info(String.format("vstupni: %s", patient.toString()));
                logger.info(String.format("kolizni: %s", conflictPatientObject.toString()));
            }
        }
        return result;
    }

    /**
     * Supplies the value placed under the "apikey" header by buildExtraHeaders.
     */
    public interface IApiKeyResolver {
        String resolveApiKey();
    }
}
