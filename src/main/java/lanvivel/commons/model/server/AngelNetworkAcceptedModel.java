/*
 * Links a user to one organization and carries that organization's full AngelNetwork details, read
 * through getOrganizationDetails.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;

public class AngelNetworkAcceptedModel implements Serializable{
	String userId;
	long organizationId;
	long id;

	AngelNetwork organizationDetails;

	public AngelNetwork getOrganizationDetails() {
		return organizationDetails;
	}
}
