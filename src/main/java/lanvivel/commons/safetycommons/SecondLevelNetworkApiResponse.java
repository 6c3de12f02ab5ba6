/*
 * Server response type whose payload is a list of InviteeDataModel entries.
 */
package lanvivel.commons.safetycommons;

import java.util.ArrayList;

import unnamed.ApiResponse;

public class SecondLevelNetworkApiResponse extends ApiResponse<ArrayList<InviteeDataModel>> {
}
