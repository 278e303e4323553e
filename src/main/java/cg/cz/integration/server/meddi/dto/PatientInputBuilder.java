/*
 * Builds the JSON body for creating or updating a patient. Name, identity, insurance and contact
 * fields go at the top level of the inherited json. Street, city, post code and house numbers go
 * into a nested address object that the constructor attaches up front. Each setter passes its
 * value through NormalizeNull before storing it. importPatientInputMeddiDocument fills all of
 * these fields in one pass from a patient read out of a PACS item, and setId is left to the
 * caller.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.GenericBuilder;
import cg.cz.integration.g2ais.dto.GetPacsIVItemOutputWrapper;
import cg.cz.integration.g2ais.dto.PatientWrapper;
import cg.cz.integration.server.meddi.MeddiHelper;
import cg.cz.support.JSONHelper;

import org.json.JSONObject;

public class PatientInputBuilder extends GenericBuilder {
    /**
     * Attached to json in the constructor and only mutated afterwards, so the address setters
     * write straight into the body under address.
     */
    private final JSONObject address = new JSONObject();

    public PatientInputBuilder() {
        json.put("address", address);
    }

    public void setFirstName(String value) {
        json.put("firstName", JSONHelper.NormalizeNull(value));
    }

    public void setLastName(String value) {
        json.put("lastName", JSONHelper.NormalizeNull(value));
    }

    public void setStreet(String value) {
        address.put("street", JSONHelper.NormalizeNull(value));
    }

    public void setCity(String value) {
        address.put("city", JSONHelper.NormalizeNull(value));
    }

    public void setPostCode(String value) {
        // Spaces are removed before storing, so "110 00" is stored as "11000". The null check
        // keeps replace from being called on a null value, and null then goes to NormalizeNull
        // unchanged.
        if (value != null) {
            value = value.replace(" ", "");
        }
        address.put("postCode", JSONHelper.NormalizeNull(value));
    }

    public void setGuideNumber(String value) {
        address.put("guideNumber", JSONHelper.NormalizeNull(value));
    }

    public void setDescriptiveNumber(String value) {
        address.put("descriptiveNumber", JSONHelper.NormalizeNull(value));
    }

    public void setBirthNumber(String value) {
        json.put("birthNumber", JSONHelper.NormalizeNull(value));
    }

    public void setBirthDate(String value) {
        json.put("birthDate", JSONHelper.NormalizeNull(value));
    }

    public void setInsuranceNumber(String value) {
        json.put("insuranceNumber", JSONHelper.NormalizeNull(value));
    }

    public void setContactPhone(String value) {
        json.put("contactPhone", JSONHelper.NormalizeNull(value));
    }

    public void setContactEmail(String value) {
        json.put("contactEmail", JSONHelper.NormalizeNull(value));
    }

    /**
     * Copies every patient field from the PACS item into this builder, converting the birth date
     * on the way. If the item has no patient, nothing is written and the builder keeps whatever
     * was set before.
     */
    public void importPatientInputMeddiDocument(GetPacsIVItemOutputWrapper pacsIVItemWrapper) {
        PatientWrapper jsonWrapper = pacsIVItemWrapper.getPatient();
        if (jsonWrapper != null) {
            this.setFirstName(jsonWrapper.getFirstName());
            this.setLastName(jsonWrapper.getLastName());
            this.setStreet(jsonWrapper.getStreet());
            this.setCity(jsonWrapper.getCity());
            this.setPostCode(jsonWrapper.getPostCode());
            this.setGuideNumber(jsonWrapper.getGuideNumber());
            // The source house number is stored as the descriptive number in the address.
            this.setDescriptiveNumber(jsonWrapper.getHouseNumber());
            this.setBirthNumber(jsonWrapper.getBirthNumber());
            String birthDate = jsonWrapper.getBirthDate();
            // getPacsIVItemOutput4Source vrací birthDate ve formátu MDate
            // ale potřebuju ho ve formátu meddi
            String meddiBirthDate = MeddiHelper.transformMdateToMeddidate(birthDate);
            // The converted value is stored, not the raw birthDate read above.
            this.setBirthDate(meddiBirthDate);
            this.setInsuranceNumber(jsonWrapper.getInsuranceNumber());
            this.setContactPhone(jsonWrapper.getContactPhone());
            this.setContactEmail(jsonWrapper.getContactEmail());
            // The insurance company code is taken from the source's getZp value. It can only be
            // set through this import, because its setter is private.
            this.setInsuranceCompanyCode(jsonWrapper.getZp());
        }
    }

    private void setInsuranceCompanyCode(String value) {
        json.put("insuranceCompanyCode", JSONHelper.NormalizeNull(value));
    }

    /**
     * Sets the top-level id; importPatientInputMeddiDocument does not set it, so the caller
     * supplies it separately.
     */
    public void setId(String jsonId) {
        json.put("id", JSONHelper.NormalizeNull(jsonId));
    }
}
