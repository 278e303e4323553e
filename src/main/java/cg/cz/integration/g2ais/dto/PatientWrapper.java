/*
 * Exposes patient fields read from a JSON object. Each getter reads one key through a shared
 * helper that trims the text. Because optString defaults to an empty string, a missing key gives
 * an empty string instead of null.
 */
package cg.cz.integration.g2ais.dto;

import cg.cz.integration.client.GenericWrapper;

import org.json.JSONObject;

public class PatientWrapper extends GenericWrapper {

	public PatientWrapper(JSONObject obj) {
		super(obj);
	}

	public String getFirstName() {
		String firstname = extractPatientAttribute("firstname");
		return firstname;
	}
	
	/**
	 * The helper trims leading and trailing whitespace, so a value made only of spaces becomes
	 * empty, which getContactPhone relies on.
	 */
	private String extractPatientAttribute(String attribute) {
		String val = json.optString(attribute);
		if (val!=null)
			val = val.trim();
		return val;
	}


	public String getLastName() {
		String lastname = extractPatientAttribute("lastname");
		return lastname;
	}

	public String getStreet() {
		String street = extractPatientAttribute("street");
		return street;
	}
	
	public String getCity() {
		String city = extractPatientAttribute("city");
		return city;
	}
	
	public String getPostCode() {
		String postCode = extractPatientAttribute("postcode");
		return postCode;
	}
	
	public String getGuideNumber() {
		String guidenumber = extractPatientAttribute("guidenumber");
		return guidenumber;
	}
	
	public String getHouseNumber() {
		String housenumber = extractPatientAttribute("housenumber");
		return housenumber;
	}


	public String getBirthNumber() {
		String birthnumber = extractPatientAttribute("birthnumber");
		return birthnumber;
	}


	/**
	 * The birth date is read from the key dayofbirth.
	 */
	public String getBirthDate() {
		String dateofbirth = extractPatientAttribute("dayofbirth");
		return dateofbirth;
	}


	/**
	 * The insurance number is read from the key insurantid.
	 */
	public String getInsuranceNumber() {
		String insurantnumber = extractPatientAttribute("insurantid");
		return insurantnumber;
	}


	public String getZp() {
		String zp = extractPatientAttribute("zp");
		return zp;
	}


	/**
	 * The mobile number wins when it is non-empty after trimming; otherwise the landline number is
	 * returned, and that may be empty as well. For example, mobilenumber "  " with phonenumber
	 * "123" trims to "" and so gives "123".
	 */
	public String getContactPhone() {
		String mobilenumber = extractPatientAttribute("mobilenumber");
		String phonenumber = extractPatientAttribute("phonenumber");
		String phone = (mobilenumber!=null && !"".equals(mobilenumber))?mobilenumber:phonenumber;		 
		return phone;
	}


	public String getContactEmail() {
		String emailaddress = extractPatientAttribute("emailaddress");
		return emailaddress;
	}

	
	
}
