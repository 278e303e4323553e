/*
 * Base for request wrappers: reads prac and zam from the request JSON and checks that both are
 * present.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class GenericInputWrapper extends GenericWrapper {

    public GenericInputWrapper(final JSONObject json)
    {
        super(json);
    }


    public String getPrac()
    {
        String result = json.optString("prac");
        return result;
    }

    public String getZam()
    {
        String result = json.optString("zam");
        return result;
    }


    /**
     * Checks prac before zam and throws IllegalStateException on the first empty one. optString
     * returns an empty string for a missing key, so a missing field and an empty field fail alike.
     */
    public void validate() {
        String prac = this.getPrac();
        if (null == prac || "".equals(prac)) {
            throw new IllegalStateException(String.format("Nebylo uvedeno id pracoviste."));
        }

        String zam = this.getZam();
        if (null == zam || "".equals(zam)) {
            throw new IllegalStateException(String.format("Nebylo uvedeno id zamestnance."));
        }

    }
}
