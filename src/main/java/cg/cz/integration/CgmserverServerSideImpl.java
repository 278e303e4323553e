/*
 * Implements both operations by handing them to one ICgmserverCaller2 with the tenant's AIS type
 * and URL and an operation name. The raw reply is then wrapped in the matching output wrapper.
 */
package cg.cz.integration;

import cg.cz.container.ICgmserver;
import cg.cz.integration.g2ais.dto.GetPacsIVInputBuilder;
import cg.cz.integration.g2ais.dto.GetPacsIVOutputWrapper;
import cg.cz.integration.g2ais.dto.GetUsersInputBuilder;
import cg.cz.integration.g2ais.dto.GetUsersOutputWrapper;

import java.io.IOException;

public class CgmserverServerSideImpl implements ICgmserver {
	/**
	 * Every call goes through this caller, so an IOException it throws reaches the caller of
	 * GetUsers or GetPacsIV unchanged.
	 */
	private final ICgmserverCaller2 cgmserverCaller;

	public CgmserverServerSideImpl(ICgmserverCaller2 cgmserverCaller) {
		this.cgmserverCaller = cgmserverCaller;
	}

	@Override
	public GetUsersOutputWrapper GetUsers(ICgmserverTenantDatabase tenant,
			GetUsersInputBuilder getUsersInputBuilder) throws IOException {
		// The operation name equals the interface method name. build() runs on every call. A null
		// tenant fails before any request is made, because its getters are evaluated first.
		GetUsersOutputWrapper result = new GetUsersOutputWrapper(
				cgmserverCaller.Invoke(tenant.getAisType(), tenant.getAisUrl(), "GetUsers", getUsersInputBuilder.build()));
		return result;
	}

	@Override
	public GetPacsIVOutputWrapper GetPacsIV(ICgmserverTenantDatabase tenant,
			GetPacsIVInputBuilder getPacsIVInputBuilder) throws IOException {
		GetPacsIVOutputWrapper result = new GetPacsIVOutputWrapper(
				cgmserverCaller.Invoke(tenant.getAisType(), tenant.getAisUrl(), "GetPacsIV", getPacsIVInputBuilder.build()));
		return result;
	}
}
