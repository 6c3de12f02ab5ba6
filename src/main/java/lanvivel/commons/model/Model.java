/*
 * Groups the app's configuration values as public instance fields: shared-preference and payload
 * key names, relative API path fragments, absolute URLs, push-message keys and a few numeric
 * limits. Nothing here computes anything; an instance is made with the empty public constructor
 * and its fields are read directly. Most fields are not final, so any holder of an instance can
 * reassign them, and each new instance starts with its own copy of the initial values.
 */
package lanvivel.commons.model;

public class Model {

    public String SHARED_PREFS = "com.vmoksha.clovenet.USER_PREF";

    public int MINIMUM_NOMINEES = 1;

    public final int CONNECTION_TIMEOUT=600;

    private static Model sSingleton;


    public Model() {
    }

    /**
     * Ends at the q= parameter, so appending coordinates such as 12.97,77.59 yields a complete
     * maps query URL.
     */
    public String LOCATION_URL = "https://maps.google.com/maps?q=";

    /**
     * Relative path fragments with no host; REGISTER_URL and UPDATE_URL hold the same value, and
     * the fragments ending in a slash let a further segment be appended directly.
     */
    public String REGISTER_URL="users";
    public String UPDATE_URL="users";
    public String CLOVEINVITES="invitePeople/";
    public String RELATIONSHIP_API = "relationship";
    public String EXISTING_USER_API="userbymobile/";
    public String USERNOMINEE="usernominees";
    public String SHARED_REGISTER_JSON_STRING = "SHARED_REGISTER_JSON_STRING";
    public String REGISTRATION="registration";

    public String NAME="name";
    public String GENDER="gender";
    public String EMAIL="email";
    public String DEVICEID="deviceID";
    public String PASSWORD="password";
    public String MOBILENUMBER="mobileNumber";
    public String PROFILEPICTURE="profilePicture";
    public String SOCIALMEDIAID="socialMediaId";
    public String BLEID="bLEID";
    public String ISCLOVEUSER="isCloveUser";
    public String CLOVEDEVICEBLEID="cloveDeviceBLEID";
    public String ROLE="role";
    public String NOMINEEID="nomineeid";
    public String ACCEPTSTATUS="acceptStatus";
    /**
     * Same string as MOBILENUMBER, so either field names the same key.
     */
    public String NUMBER="mobileNumber";

    public String CONTACTS="contacts";
    public String REQUEST="request";

    public String DOWNLOAD_LINK = "https://downloads.example/app-test.apk?dl=0";


    /*gcm related*/
    public final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
    public String APP_BROADCAST_SERVER_URL = "http://push.example/broadcast";
    public String MESSAGE_KEY = "message";

    public String REG_ID = "reg_id";
    public String LATITUDE = "latitude";
    public String LONGITUDE = "longitude";
    public String USER_ID = "userId";

    public String LOCATION_UPDATES_KEY="locationUpdatesOnly";

    public final String GCM_MESSAGE_ID_KEY="messageID";
    public final String GCM_MESSAGE_ID_PANIC="panic";
    public final String GCM_MESSAGE_ID_LOCATION_REQ="location";
    public final String GCM_MESSAGE_ID_INBOX_MSG="inbox";
    public final String GCM_PANIC_NEEDY_ID_KEY="needyID";
    public final String GCM_PANIC_NEEDY_NAME_KEY="needyName";
    public final String GCM_PANIC_NEEDY_AVATAR_KEY="needyPictureUrl";
    public final String GCM_PANIC_CODE_KEY="panicCode";
    /**
     * Same strings as LATITUDE and LONGITUDE above, so both pairs name identical keys.
     */
    public final String GCM_LOCATION_LATITUDE_KEY="latitude";
    public final String GCM_LOCATION_LONGITUDE_KEY="longitude";
    public final String GCM_LOCATION_MAX_RADIUS_KEY="maxRadius";
    public final String LOCAL_BROADCAST_FROM_GCM="com.intartic.android.localbroadcast";
    public final String PREFERENCE_IN_PANIC_MODE="inPanicMode";
    public final String PREFERENCE_IN_PANIC_USERID="userIdInPanic";
    public final String PREFERENCE_IN_PANIC_NAME="userNameInPanic";
    public final String PREFERENCE_IN_PANIC_CODE="userPanicCode";
    /**
     * The hyphenated strings lati-tude and longi-tude differ from the latitude and longitude keys
     * elsewhere in this class, so these two keys never equal them.
     */
    public final String PREFERENCE_IN_PANIC_NEEDY_LATITUDE="lati-tude";
    public final String PREFERENCE_IN_PANIC_NEEDY_LONGITUDE="longi-tude";

    public final String IS_NEEDY = "Am_i_needy";
    public final String IS_NOMINEE = "Am_i_nominee";
    public final String IS_TEMP_NOMINEE = "Am_i_temp_nominee";
    public final String IS_ME = "Am_i_myself";
    public final String FWD_TICKET_FROM_USERID_KEY="formUserID";
    public final String FWD_TICKET_TO_USERID_KEY="toUserID";
}
