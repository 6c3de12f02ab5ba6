/*
 * Ties the ApiResponse2 wrapper to GuardianActionResponse as its payload.
 */
package lanvivel.commons.panichandlernew;

import unnamed.ApiResponse2;

public class GuardianActionApiResponse extends ApiResponse2<GuardianActionResponse> {
}
