/*
 * Holds the relative endpoint paths and path prefixes of the server API as string constants,
 * covering users and networks, panic handling, fitness, thinking-about-you and organizations.
 * Interface fields are implicitly public static final, so callers read them as compile-time
 * constants without creating an object. Each value is only a path fragment, and nothing here adds
 * a host or base address.
 */
package lanvivel.commons.model.server;

/**
 * Several names share one value: API_SET_NOMINEES and API_GET_NOMINEES are both "usernominees",
 * and API_GET_DEPENDENT_USER matches API_GET_ALL_DEPENDENT_USER. API_FITNESS_DEFAULT_DATA matches
 * API_FITNESS_CONFIG, and API_TAU matches API_TAU_NOTIFY_THINKING_ABOUT_YOU. Editing one name of a
 * pair leaves the other unchanged.
 */
public interface ServerApiNames {
    String API_USER = "user";
    /**
     * Values that end in a slash, such as this one, work as prefixes. Joining an id gives one
     * path, so "users/" plus "42" is "users/42", whereas a value without the slash would run the
     * two together.
     */
    String API_GET_USER_INFO = "users/";
    String API_SET_USER_INVITE = "invitePeople";
    String API_SET_NOMINEES = "usernominees";
    String API_CREATE_PANIC = "createPanic/";
    String API_DELETE_PANIC = "deletepanicscenario";
    String API_GET_NEARBY_USERS = "getNetworkPeople";
    String API_GET_LIST_OF_REGISTERED_USER = "user/lookup";
    String API_GET_INVITEES = "userinvitee";
    String API_GET_NOMINEES = "usernominees";
    String API_GET_GUARDIAN_ACTIONS = "getActionsByGuardians";
    String API_REMOVE_USER = "removeUser";
    String API_GET_DEPENDENT_USER = "getAllDependentCloveUser";
    String API_APP_UPGRADE = "software/update";
    String API_UPDATE_LOCATION="updatelocation";
    String API_UPDATE_PHONE_NUMBER = "updateUserPhoneNo";
    String API_GET_SECOND_LEVEL_NETWORK = "getMySecondLevelNetwork/";
    String API_PHONE_CALL = "phoneCall";
    String API_GET_ALL_WHO_INVITED_ME="getWhoAllInvitedMe";
    /**
     * Differs from API_USER only by the trailing slash, which keeps an appended segment separate
     * from "user".
     */
    String API_GET_USER_PHOTO = "user/";
    String API_UPDATE_PROFILE_PIC = "user/dp";
    String API_RELATIONSHIP_BETWEEN_USERS = "relationship";
    String API_REMOVE_GUARDIAN = "removeNominee/";
    String API_REMOVE_CLOVER = "removeInvitee/";
    String API_BUDDIES = "fitness/buddy";
    String API_BUDDIES_REQUEST = "fitness/buddy/request";
    String API_BUDDIES_GOAL = "fitness/buddy/goal";
    String API_TAU = "thinkingAboutYou";
    String API_TAU_LOG = "thinkingAboutYou/log";
    String API_TAU_CONNECTION = "thinkingAboutYou/connection";
    String API_TAU_CONFIG = "thinkingAboutYou/config";
    String API_SHARE_URL = "getShareUrl";
    String API_ACCEPT_REJECT_TO_HELP = "cloveUserAcceptsToHelp";
    String API_ACCEPT_REJECT_ANGEL_NETWORK = "acceptRejectOrganization";
    String API_GET_ALL_ORGANIZATION_IMAGES = "organizationImage/";
    String API_GET_ALL_ANGEL_NETWORKS="getallorganization";
    String API_GET_ALL_LOCATION="getalllocation";
    /**
     * Carries its own query string, so any further parameter must be appended with "&" rather than
     * "?".
     */
    String API_GET_HOME_SCREEN_DATA = "homeScreen?contentType=html";
    String API_GET_BRAND_SCREEN_DATA = "brandScreen?contentType=html";
    String API_GET_PANIC_DETAILS = "getpanicdetails";
    String API_GET_ALL_DEPENDENT_USER = "getAllDependentCloveUser";
    String API_GET_ALL_DEPENDENT_USER_INVITEES = "getAllDependentCloveUserInvitees";
    String API_FCM_ID_UPDATE = "usersgcmupdate/";
    String API_IOT_DEVICE_UPDATE = "iot/user/device";
    String API_INVITATION_ACCEPT_REJECT = "userInvitationStatus";
    String API_NOMINATION_ACCEPT_REJECT = "userNominationStatus";
    String API_GUARDIAN_ACTION_DURING_PANIC = "guardianActionDuringPanic";
    String API_CHECK_DND = "telephone/dnd/";
    String ENABLE_TEST_MODE = "enableTestMode";
    String END_TEST_MODE = "endTestMode";
    String PAIC_DETAILS_BY_USER_CODE = "panic/current";
    String API_RESCUE_URL = "";
    String EXISTING_USER_API = "userbymobile/";
    String SPORTS_API="app/remote/config";
    String ORGANIZATION_DETAILS="safety/upi_bubble/";
    String API_PANIC_NEAR_BY_DEVICE = "panic/nearByDevice";
    String API_PANIC_TICKET_FORWARD = "forwardpanicticket";
    String API_SET_CLOVE_FITNESS_HISTORY = "setOrUpdateHistoryData";
    String API_FITNESS_LOG="fitness/log";
    String API_FITNESS_GOAL="fitness/goal";
    String API_FITNESS_DEFAULT_DATA="fitness/config";
    String API_FITNESS_CONFIG="fitness/config";
    String API_FITNESS_SUMMARY="fitness/summary";
    String API_TAU_NOTIFY_THINKING_ABOUT_YOU="thinkingAboutYou";
    String API_TAU_SMILE_BACK="smileBack";
    String SURVEY="survey/answer/";
    String APP_REFERRAL_LINK="app/referral";
    String REMOVE_SECOND_LEVEL="safety/invitee/secondLevel/";


}
