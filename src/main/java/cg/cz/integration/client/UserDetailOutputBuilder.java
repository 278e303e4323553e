/*
 * Copies one user's eight fields, read through the nested ICloudUser view, into the output JSON
 * under fixed lower-case keys. Each value first passes through JSONHelper.NormalizeNull.
 */
package cg.cz.integration.client;

import cg.cz.integration.GenericBuilder;
import cg.cz.support.JSONHelper;

public class UserDetailOutputBuilder extends GenericBuilder {

    /**
     * Calling this again overwrites the same keys. A null cloudUser throws before any key is set.
     */
    public void fillFormCloudUser(final ICloudUser cloudUser)
    {
        json.put("id", JSONHelper.NormalizeNull(cloudUser.getId()));
        json.put("email", JSONHelper.NormalizeNull(cloudUser.getEmail()));
        json.put("firstname", JSONHelper.NormalizeNull(cloudUser.getFirstName()));
        json.put("lastname", JSONHelper.NormalizeNull(cloudUser.getLastName()));
        json.put("phone", JSONHelper.NormalizeNull(cloudUser.getPhone()));
        json.put("isdoctor", JSONHelper.NormalizeNull(cloudUser.getIsDoctor()));
        json.put("isnurse", JSONHelper.NormalizeNull(cloudUser.getIsNurse()));
        json.put("approved", JSONHelper.NormalizeNull(cloudUser.getApproved()));
    }

    /**
     * Every getter returns a String, the doctor, nurse and approval flags included.
     */
    public interface ICloudUser {
        String getEmail();

        String getId();

        String getFirstName();

        String getLastName();

        String getPhone();

        String getIsDoctor();

        String getIsNurse();

        String getApproved();
    }
}
