/*
 * Sets the workplace id, name and type in the output JSON, each through JSONHelper.NormalizeNull.
 * Calling a setter again overwrites its key.
 */
package cg.cz.integration.client;

import cg.cz.integration.GenericBuilder;
import cg.cz.support.JSONHelper;

public class WorkplaceDetailOutputBuilder extends GenericBuilder {

    public void setId(final String id) {
        json.put("id", JSONHelper.NormalizeNull(id));
    }

    public void setName(final String name) {
        json.put("name", JSONHelper.NormalizeNull(name));
    }

    public void setType(final String type) {
        json.put("type", JSONHelper.NormalizeNull(type));
    }
}
