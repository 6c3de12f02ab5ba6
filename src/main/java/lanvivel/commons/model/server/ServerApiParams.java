/*
 * Names the JSON keys, status values and header names exchanged with the server, as compile-time
 * string constants. A response body is read through the status, message and data keys, and its
 * status is compared against "OK" or "ERROR".
 */
package lanvivel.commons.model.server;

public interface ServerApiParams {
    String RESPONSE_DATA_KEY = "data";
    String RESPONSE_MESSAGE_KEY = "message";
    String RESPONSE_STATUS_KEY = "status";
    String RESPONSE_STATUS_VALUE_ERROR = "ERROR";
    String RESPONSE_STATUS_VALUE_OK = "OK";

    /**
     * Differs from USER_ID_KEY only in letter case. JSON keys match case-sensitively, so "userId"
     * and "userID" address different fields.
     */
    String USER_ID_KEY_LOWERCASE = "userId";

    String USER_ID_KEY = "userID";
    String USERCODE_KEY = "userCode";
    String NOMINEE_ID_KEY = "nomineeId";
    String PANIC_CODE_KEY = "panicCode";
    String RESCUE_STATUS_KEY = "rescueStatus";
    String CALLING_PERSON_ID_KEY = "callingUserId";
    String TEXT = "text";
    String CLOVE_USER_ID_KEY = "cloveUserId";
    String GUARDIAN_USER_ID_KEY = "guardianUserID";
    String LONGITUDE_KEY = "longitude";
    String LATITUDE_KEY = "latitude";
    String INVITEE_ID_KEY = "inviteeUserId";
    String ACCEPT_STATUS_KEY = "acceptStatus";
    String INVITER_USER_ID_KEY = "inviterUserId";
    String FWD_TICKET_TO_USERID_KEY = "toUserID";
    String FWD_TICKET_FROM_USERID_KEY = "formUserID";
    String RESPONSE_PANIC_ACCESS_KEY = "access_key";
    String RESPONSE_PANIC_ACCESS_URL = "accessUrl";
    /**
     * The x- prefixed names take the form of custom HTTP headers. HTTP compares header names
     * case-insensitively, unlike the JSON keys around them.
     */
    String X_CLOVE_MOBILENUMBER = "x-clove-mobileNumber";
    String X_CLOVENET_ID = "x-clovenet-id";
    String X_CLOVE_USER_ID = "x-clove-user-id";
    String X_CLOVENET_MOBILENUMBER = "x-clovenet-mobileNumber";
    String RELATIONSHIP_FROM_KEY = "source";
    String RELATIONSHIP_TO_KEY = "destination";
    String FCM_REGISTRATION_KEY = "gcmRegKey";
    String SHARE_LOCATION = "shareLocation";
    String WALKING_STRIDE_LENGTH="walkingStrideLength";
    String MAKE_CURRENT_CONFIG = "makeCurrentConfig";
    String CLOVE_NET_USER_ID = "cloveNetUserId";
    String RECIPENT_MOBILE_NUMBER = "recipientMobileNumber";
    String RECIPIENTNAME = "recipientName";
    /**
     * Same value as LATITUDE_KEY, and LONGITUDE matches LONGITUDE_KEY. GUARDIAN_ID likewise equals
     * USER_ID_KEY, and FITNESS_CHEER_MESSAGE equals RESPONSE_MESSAGE_KEY, so each pair names one
     * key.
     */
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String LOCATION = "location";
    String GUARDIAN_ID = "userID";
    String ACTION_DURING_PANIC = "action";
    String NEEDY_ID = "needyID";
    String CLOVE_SESSION_ID = "x-clove-session-id";
    String GET_ALL_DEPENDENT_USER_INPUT_PHONENUMBER_KEY = "phoneNo";
    String USER_HEIGHT = "height";
    String USER_WEIGHT = "weight";
    String FITNESS_CHEER_MESSAGE = "message";
    String FITNESS_CHEER_TYPE = "type";
    String RECEIVING_PERSON_ID_KEY = "receivingUserId";
}
