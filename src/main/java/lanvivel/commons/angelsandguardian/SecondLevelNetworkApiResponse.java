/*
 * Gives Gson a concrete class for an ApiResponse whose data is a list of InviteeDataModel.
 */
package lanvivel.commons.angelsandguardian;

import java.util.ArrayList;

import unnamed.ApiResponse;

public class SecondLevelNetworkApiResponse  extends ApiResponse<ArrayList<InviteeDataModel>>
{
}
