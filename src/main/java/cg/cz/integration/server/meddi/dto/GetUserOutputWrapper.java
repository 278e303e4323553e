/*
 * Adapts a user lookup response to the ICloudUser interface, reading each field straight from the
 * top-level JSON as a string.
 */
package cg.cz.integration.server.meddi.dto;

import cg.cz.integration.client.JsonApiCallResultWrapper;
import cg.cz.integration.client.UserDetailOutputBuilder;
import cg.cz.integration.server.meddi.ResponseWithStatus;

import java.io.IOException;

public class GetUserOutputWrapper extends JsonApiCallResultWrapper implements UserDetailOutputBuilder.ICloudUser {
    public GetUserOutputWrapper(ResponseWithStatus response) throws IOException {
        super(response);
    }

    @Override
    public String getEmail() {
        return json.optString("email");
    }

    @Override
    public String getId() {
        return json.optString("id");
    }

    @Override
    public String getFirstName() {
        return json.optString("firstName");
    }

    @Override
    public String getLastName() {
        return json.optString("lastName");
    }

    @Override
    public String getPhone() {
        return json.optString("phone");
    }

    @Override
    public String getIsDoctor() {
        return json.optString("isDoctor");
    }

    @Override
    public String getIsNurse() {
        return json.optString("isNurse");
    }

    @Override
    public String getApproved() {
        return json.optString("approved");
    }
}
