/*
 * Adds nothing to GenericOutputBuilder; it gives the invitation function its own output type.
 */
package cg.cz.integration.client;

public class SendUserInvitationOutputBuilder extends GenericOutputBuilder {

}
