/*
 * Invites the employee identified by invitedZam to the remote service by email. post requires a
 * non-empty email, configured integration values for the calling zam and prac, an employee record
 * from cgmserver and at least one role id derived from it; each missing piece throws
 * IllegalStateException. The invitation combines the request's name and salutation fields with the
 * workplace id and roles. Only a 200 reply is recorded in the repository; any other reply is
 * returned as an error message.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.container.ICgmserver;
import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.IPoster;
import cg.cz.integration.ServerHelper;
import cg.cz.integration.client.SendUserInvitationInputWrapper;
import cg.cz.integration.client.SendUserInvitationOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.g2ais.dto.UserWrapper;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.MeddiHelper;
import cg.cz.integration.server.meddi.dto.InviteUserInputBuilder;
import cg.cz.integration.server.meddi.dto.InviteUserOutputWrapper;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendUserInvitationPoster extends SendUserInvitationInputWrapper implements IPoster {

  private static final Logger logger = LoggerFactory.getLogger(SendUserInvitationPoster.class);
  private final IRepository repository;
  private final IMeddiCaller meddiCaller;
  private final ICgmserver cgmserver;
  private final ICgmserverTenantDatabase tenant;

  public SendUserInvitationPoster(
      IRepository repository,
      IMeddiCaller meddiCaller,
      ICgmserver cgmserver,
      ICgmserverTenantDatabase tenant,
      JSONObject json) {

    super(json);

    this.repository = repository;
    this.meddiCaller = meddiCaller;
    this.cgmserver = cgmserver;
    this.tenant = tenant;

  }

  @Override
  public JSONObject invoke() throws SQLException, IOException {

    final JSONObject result = post().build();
    return result;

  }

  public SendUserInvitationOutputBuilder post() throws SQLException, IOException {

    logger.info(String.format("+invoke|%s", toString()));

    final String email = this.getEmail();

    if (email != null && !"".equals(email)) {

      final IntegrationValues integrationValues
          = this.repository.getUserApiKeyAndWorkplaceId("meddi", getZam(), getPrac());

      if (!integrationValues.isConfigured()) {
        throw new IllegalStateException(String.format("Není nakonfigurováno spojení do MEDDI."));
      }

      final String invitedZam = this.getInvitedZam();
      // The invited employee, not the calling zam, is resolved here, because the roles below must
      // match the person being invited.
      final UserWrapper userWrapper = ServerHelper.resolveCurrentUser(cgmserver, tenant, invitedZam);

      if (userWrapper == null) {
        throw new IllegalStateException(String.format("Nenalezen zaměstnanec s id: %s.", invitedZam));
      }
      
      // Role ids come from the employee record; an empty array means no roles could be mapped, so
      // no invitation is sent.
      final String[] roleIds = MeddiHelper.generateRoleIds(userWrapper);
      if (roleIds.length == 0) {
        throw new IllegalStateException(String.format("Nepodařilo se zaměstnanci přiřadit role v MEDDI.", userWrapper.getRole()));
      }

      final InviteUserInputBuilder meddiInputBuilder = new InviteUserInputBuilder();
      meddiInputBuilder.setEmail(email);
      meddiInputBuilder.salutationAfter(getSalutationAfter());
      meddiInputBuilder.salutationBefore(getSalutationBefore());
      meddiInputBuilder.setFirstName(this.getFirstName());
      meddiInputBuilder.setLastName(this.getLastName());
      // The workplace comes from the integration values of the calling user, not from the request.
      meddiInputBuilder.workplaceId(integrationValues.getWorkplaceId());
      meddiInputBuilder.setRoleIds(roleIds);

      final InviteUserOutputWrapper inviteUserOutputWrapper
          = this.meddiCaller.inviteUser(integrationValues, meddiInputBuilder);

          final SendUserInvitationOutputBuilder result = new SendUserInvitationOutputBuilder();
            
      // On success the invitation is stored by inviting zam, invited zam and email, with the
      // reply's string form as the payload, and the result is returned without an error flag.
      if (inviteUserOutputWrapper.getStatusCode() == 200) {

        this.repository.appendUserInvitation("meddi", this.getZam(), this.getInvitedZam(), email, inviteUserOutputWrapper.toString());

      } else {

        // Any non-200 reply passes the remote message through to the caller, and nothing is
        // stored.
        result.setError(true);
        result.setMessage(inviteUserOutputWrapper.getMessage());

      }

      logger.info(String.format("-invoke|%s", result.toString()));

      return result;

    } else {
      // A missing or empty email is rejected before any repository or remote call is made.
      throw new IllegalStateException(String.format("Nebyl uveden email. Naní možné odeslat pozvánku."));
    }

  }

}
