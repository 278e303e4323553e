/*
 * Read-only view of a patient user object from the JSON API. Top-level fields come back through
 * optString and optBoolean, which give empty strings and false when a field is missing. Address
 * fields are read with JSON pointer queries into the nested address object and come back as null
 * when absent.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.GenericWrapper;

import org.json.JSONObject;

public class PatientUserWrapper extends GenericWrapper {
    public PatientUserWrapper(JSONObject json) {
        super(json);
    }

    /**
     * Missing keys give an empty string here, not null.
     */
    public String getId() {
        return json.optString("id");
    }

    public String getUserId() {
        return json.optString("userId");
    }

    public String getFirstName() {
        return json.optString("firstName");
    }

    public String getBirthNumber() {
        return json.optString("birthNumber");
    }

    public String getBirthDate() {
        return json.optString("birthDate");
    }

    public String getInsuranceNumber() {
        return json.optString("insuranceNumber");
    }

    public String getInsuranceCompanyCode() {
        return json.optString("insuranceCompanyCode");
    }

    public String getLastName() {
        return json.optString("lastName");
    }

    public String getContactPhone() {
        return json.optString("contactPhone");
    }

    public String getContactEmail() {
        return json.optString("contactEmail");
    }

    /**
     * optBoolean returns false when isDoctor is missing or cannot be read as a boolean.
     */
    public boolean isDoctor() {
        return json.optBoolean("isDoctor");
    }

    public boolean isPatient() {
        return json.optBoolean("isPatient");
    }

    public String getArchivedAt() {
        return json.optString("archivedAt");
    }

    /**
     * optQuery returns null when /address/street can't be resolved, so this gives null rather than
     * an empty string. A non-string value is turned into text, so a street stored as the number 12
     * is returned as "12". The other address getters below follow the same pattern.
     */
    public String getStreet() {
        String result = null;
        Object street = json.optQuery("/address/street");
        if (street != null) {
            result = street.toString();
        }
        return result;
    }

    public String getCity() {
        String result = null;
        Object city = json.optQuery("/address/city");
        if (city != null) {
            result = city.toString();
        }
        return result;
    }

    public String getPostCode() {
        String result = null;
        Object postCode = json.optQuery("/address/postCode");
        if (postCode != null) {
            result = postCode.toString();
        }
        return result;
    }

    public String getGuideNumber() {
        String result = null;
        Object guideNumber = json.optQuery("/address/guideNumber");
        if (guideNumber != null) {
            result = guideNumber.toString();
        }
        return result;
    }

    public String getDescriptiveNumber() {
        String result = null;
        Object descriptiveNumber = json.optQuery("/address/descriptiveNumber");
        if (descriptiveNumber != null) {
            result = descriptiveNumber.toString();
        }
        return result;
    }
}
