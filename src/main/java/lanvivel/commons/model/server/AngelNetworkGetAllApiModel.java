/*
 * Payload listing all organizations and their locations as two separate lists. Either list stays
 * null when its key is absent from the JSON.
 */
package lanvivel.commons.model.server;

import java.util.List;

public class AngelNetworkGetAllApiModel {
	List<AngelNetwork> organizations;
	List<AngelNetworkLocation> organizationLocations;

	public List<AngelNetwork> getOrganizations() {
		return organizations;
	}

	public List<AngelNetworkLocation> getOrganizationLocations() {
		return organizationLocations;
	}
}
