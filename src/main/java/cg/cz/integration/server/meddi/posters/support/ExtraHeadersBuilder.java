/*
 * Builds the extra MEDDI request headers for given IntegrationValues by passing them, with the
 * stored API key resolver, to MeddiHelper.buildExtraHeaders.
 */
package cg.cz.integration.server.meddi.posters.support;

import cg.cz.integration.g2ais.IntegrationValues;
import cg.cz.integration.server.meddi.MeddiHelper;

import java.util.Map;
import java.util.Set;

public class ExtraHeadersBuilder {
    private final MeddiHelper.IApiKeyResolver apiKeyResolver;

    public ExtraHeadersBuilder(MeddiHelper.IApiKeyResolver apiKeyResolver) {
        this.apiKeyResolver = apiKeyResolver;
    }

    public Set<Map.Entry<String, String>> buildExtraHeaders(IntegrationValues integrationValues) {
        return MeddiHelper.buildExtraHeaders(integrationValues, apiKeyResolver);
    }
}
