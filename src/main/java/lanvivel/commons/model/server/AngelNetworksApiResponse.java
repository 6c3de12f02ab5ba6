/*
 * Fixes ApiResponse's type argument to AngelNetworkGetAllApiModel, so the concrete type is kept in
 * the class signature.
 */
package lanvivel.commons.model.server;

import unnamed.ApiResponse;

public class AngelNetworksApiResponse extends ApiResponse<AngelNetworkGetAllApiModel>{
}
