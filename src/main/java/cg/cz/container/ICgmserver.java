/*
 * Declares the two remote operations, GetUsers and GetPacsIV, run for a tenant. Each turns a built
 * input into a wrapped output and reports failures as IOException.
 */
package cg.cz.container;

import cg.cz.integration.ICgmserverTenantDatabase;
import cg.cz.integration.g2ais.dto.GetPacsIVInputBuilder;
import cg.cz.integration.g2ais.dto.GetPacsIVOutputWrapper;
import cg.cz.integration.g2ais.dto.GetUsersInputBuilder;
import cg.cz.integration.g2ais.dto.GetUsersOutputWrapper;

import java.io.IOException;

public interface ICgmserver {
	GetUsersOutputWrapper GetUsers(ICgmserverTenantDatabase tenant, GetUsersInputBuilder getUsersInputBuilder) throws IOException;

	GetPacsIVOutputWrapper GetPacsIV(ICgmserverTenantDatabase tenant, GetPacsIVInputBuilder getPacsIVInputBuilder) throws IOException;
}
