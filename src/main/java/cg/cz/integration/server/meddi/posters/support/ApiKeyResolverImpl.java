package cg.cz.integration.server.meddi.posters.support;

import cg.cz.integration.server.meddi.MeddiHelper;

public class ApiKeyResolverImpl implements MeddiHelper.IApiKeyResolver {
    /** One partner API key serves any MEDDI host: the setting meddi.apikey. */
    public ApiKeyResolverImpl(String meddiHostname) {
    }

    @Override
    public String resolveApiKey() {
        return System.getProperty("meddi.apikey");
    }
}
