/*
 * Ties the generic ApiResponse wrapper to AllUserLocationData as its payload.
 */
package lanvivel.commons.panichandlernew;

import unnamed.ApiResponse;

public class AllUserLocationApiResponse extends ApiResponse<AllUserLocationData> {
}
