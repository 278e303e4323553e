/*
 * Wraps an enroll request, offering only the inherited prac and zam getters and validation.
 */
package cg.cz.integration.client;

import org.json.JSONObject;

public class EnrollUserAndWorkspaceInputWrapper extends GenericInputWrapper {


    public EnrollUserAndWorkspaceInputWrapper(final JSONObject json)
    {
        super(json);
    }
}
