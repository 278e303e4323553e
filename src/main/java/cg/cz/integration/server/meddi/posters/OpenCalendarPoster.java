/*
 * Returns a calendar URL from the remote service. With a pac in the request, it looks up the
 * stored remote patient id and returns that patient's 'createEvent' link. Without one, it returns
 * the 'self' link of the first calendar of type 'default'. Integration values for zam and prac
 * must be configured, or post throws IllegalStateException; exceptions here are not caught.
 */
package cg.cz.integration.server.meddi.posters;

import cg.cz.integration.IPoster;
import cg.cz.integration.client.Helper;
import cg.cz.integration.client.OpenCalendarInputWrapper;
import cg.cz.integration.client.OpenCalendarOutputBuilder;
import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.dto.GetCalendarsOutputWrapper;
import cg.cz.integration.server.meddi.dto.GetPatientOutputWrapper;
import cg.cz.integration.server.meddi.dto.LinkWrapper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Optional;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenCalendarPoster extends OpenCalendarInputWrapper implements IPoster {

  private static final Logger logger = LoggerFactory.getLogger(OpenCalendarPoster.class);
  private final IRepository repository;
  private final IMeddiCaller meddiCaller;

  public OpenCalendarPoster(
      IRepository repository,
      IMeddiCaller meddiCaller,
      JSONObject json) {

    super(json);

    this.repository = repository;
    this.meddiCaller = meddiCaller;

  }

  @Override
  public JSONObject invoke() throws SQLException, IOException {

    final JSONObject result = post().build();
    return result;

  }

  public OpenCalendarOutputBuilder post() throws SQLException, IOException {

    logger.info(String.format("+invoke|%s", toString()));

    final OpenCalendarOutputBuilder result = new OpenCalendarOutputBuilder();

    final IntegrationValues integrationValues
        = this.repository.getUserApiKeyAndWorkplaceId("meddi", getZam(), getPrac());

    if (!integrationValues.isConfigured()) {
      throw new IllegalStateException(String.format("Není nakonfigurováno spojení do MEDDI."));
    }

    final String pac = this.getPac();
    // An empty string is treated like a missing pac and falls through to the global calendar.
    if (pac != null && !"".equals(pac)) {

      // Whatever the lookup returns, including no match, is passed straight to
      // meddiCaller.patient.
      final String patientId = this.repository.lookupPatientId("meddi", getPrac(), getPac());
      final GetPatientOutputWrapper patient = this.meddiCaller.patient(integrationValues, patientId);

      // If no patient comes back, the URL stays unset in the result.
      if (patient != null) {

        final String href
            = Helper.urlFromLinkStream(patient.getLinksStream(), "createEvent");
        result.setUrl(href);

      }

    } else {

      final GetCalendarsOutputWrapper calendars = this.meddiCaller.calendars(integrationValues);
      this.resolveGlobalKalendarUrl(result, calendars);

    }

    logger.info(String.format("-invoke|%s", result.toString()));

    return result;

  }

  /**
   * Picks the first 'self' link across all calendars of type 'default', in stream order. With no
   * match the URL is set to null, so setUrl is still called on the result.
   */
  private void resolveGlobalKalendarUrl(OpenCalendarOutputBuilder result,
      GetCalendarsOutputWrapper calendars) throws IOException {

    String href = null;
    final Optional<LinkWrapper> firstLink = calendars.getCalendarStream()
        .filter(c -> "default".equals(c.getType())).flatMap(c -> c.getLinksStream())
        .filter(l -> "self".equals(l.getRel())).findFirst();

    if (firstLink.isPresent()) {
      href = firstLink.get().getHref();
    }

    result.setUrl(href);

  }

}
