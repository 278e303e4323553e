/*
 * Builds the calendar answer by putting the url into the inherited json, storing a null url as
 * JSONObject.NULL.
 */
package cg.cz.integration.client;

import cg.cz.support.JSONHelper;

public class OpenCalendarOutputBuilder extends GenericOutputBuilder {

    public void setUrl(final String url)
    {
        json.put("url", JSONHelper.NormalizeNull(url));
    }
}
