/*
 * Records a user's membership in an organization and one of its locations. Only organizationId has
 * a public getter.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;

public class AngelNetworkBelongsToModel implements Serializable {
	String userId;
	long organizationId;
	long id;
	AngelNetworkLocation organizationLocation;
	long locationId;

	public long getOrganizationId() {
		return organizationId;
	}
}
