/*
 * Adds nothing to GenericBuilder; it only gives this output its own type.
 */
package cg.cz.integration.client;

import cg.cz.integration.GenericBuilder;

public class InvitationStatusOutputBuilder extends GenericBuilder {

}
