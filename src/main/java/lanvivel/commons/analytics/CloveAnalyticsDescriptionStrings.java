/*
 * Collects the description texts attached to analytics events, some plain labels and some
 * String.format patterns. Values with %1$d need an integral argument and values with %1$s a
 * string; formatting a %1$d pattern with a non-integer throws IllegalFormatConversionException,
 * and using a pattern without formatting logs the placeholder literally. Several constants share a
 * value, so the logged text alone cannot tell them apart.
 */
package lanvivel.commons.analytics;

public interface CloveAnalyticsDescriptionStrings {

    /**
     * This is to be used as description while logging events
     * Add only static Strings or string resource constants
     */

    // Main Activity

    String PHONE_LOCATOR_SCREEN = "Phone Locator Screen";
    /**
     * Plain labels here are used as written; nothing needs String.format until MENU_ITEM.
     */
    String SET_PROFILE = "Setup Profile";
    String EDIT_USER_WEIGHT_HEIGHT = "Edit User Weight Height";
    String FITNESS_GOAL = "Fitness Goal";
    String FITNESS_CLOVERS = "Fitness Clovers";
    String FITNESS_HISTORY = "Fitness History";
    String FITNESS_PROFILE = "Fitness Profile";
    String FITNESS_NOTIFICATION = "Fitness Notification";
    String FITNESS_HOME = "Fitness Home";

    String FITNESS_HOME_LEFT_NAVIGATION = "Fitness Home Left Navigation";
    String FITNESS_HOME_RIGHT_NAVIGATION = "Fitness Home Right Navigation";
    String OPEN_BURGER_MENU = "Open Burger Menu";
    /**
     * Format with the menu index: String.format(MENU_ITEM, 3) gives Menu_3.
     */
    String MENU_ITEM = "Menu_%1$d";
    String HELPWALKTHROUGH = "HELP WALK THROUGH";

    //Fitness Home
    String HOME_SCREEN_DATA = "Home Screen Data";
    String HOME_CARDS_SWIPE = "Home Cards Swipe";
    String HOME_CARDS_TAP = "Home Card Tap";
    /**
     * Takes the configured item's name, so formatting with Home gives Configure Home button.
     */
    String CONFIGURE_BUTTON = "Configure %1$s button";
    /**
     * Formatted with a card name, producing Card name followed by that name.
     */
    String HOME_CARDS_NAME = "Card name %1$s";
    /**
     * Formatted with the number of cards, so 5 gives No of cards is 5.
     */
    String SLIDING_CARDS_COUNT = "No of cards is %1$d";
    /**
     * Formatted with a card's number, so 2 gives Card no 2.
     */
    String HOME_CARD_NUMBER = "Card no %1$d";
    String HOME_PROFILE_BUTTON = "Home_ProfileButton";
    String HOME_FITNESS_BUTTON = "Home_FitnessButton";
    String HOME_SAFETY_BUTTON = "Home_SafetyButton";
    String HOME_TAY_BUTTON = "Home_TAYButton";
    String HOME_NETWORK_BUTTON = "Home_NetworkButton";
    String HOME_NOTIFICATIONS = "Home_Notifications";
    String HOME_INVITE_BUDDIES_BUTTON = "Home_Invite_Buddies";
    /**
     * Camera and gallery variants share the Upload_New_Photo stem and differ only in the final
     * word.
     */
    String UPLOAD_NEW_PHOTO_CAMERA = "Upload_New_Photo Camera";
    String UPLOAD_NEW_PHOTO_GALLERY = "Upload_New_Photo Gallery";

    //Phone Locator Screen
    String HOME_PHONE_LOCATOR_ENABLE = "Home_PhoneLocator_Enable";
    /**
     * Enable and disable are logged as separate descriptions rather than one formatted value.
     */
    String HOME_PHONE_LOCATOR_DISABLE = "Home_PhoneLocator_Disable";
    String DISMISSED_PHONE_LOCATOR_SCREEN = "Dismissed Phone Locator Screen";

    //Fitness Clovers
    String FITNESS_HISTORY_MONTHLY_VIEW = "FitnessHistory Monthly View";
    String FITNESS_HISTORY_WEEKLY_VIEW = "FitnessHistory Weekly View";
    String FITNESS_CHEER_NOTIFICATION_SWIPE = "Fitness Notification Swipe";


    String SAVING_FITNESS_HISTORY = "Saving Fitness History";
    String FETCHING_FITNESS_HISTORY = "Fetch Fitness History";
    String FETCHING_FITNESS_SUMMARY = "Fetch Fitness Summary";
    String FETCHING_FITNESS_GOAL_LIST = "Fetch Fitness Goal";
    String SAVING_FITNESS_CONFIG = "Saving Fitness Config";
    String CREATING_FITNESS_GOAL = "Creating Fitness Goal";
    String UPDATE_FITNESS_GOAL = "Update Fitness Goal";
    String FETCHING_FITNESS_DEFAULT_DATA = "Fetch Fitness Default Data";
    String ADD_FITNESS_CLOVERS = "Add Fitness Clovers";
    String HANDLE_FITNESS_CLOVER_REQUEST = "Handle Fitness Clover Request";
    String UNFRIEND_FITNESS_CLOVER = "Unfriend Fitness Clover";
    String CANCEL_FITNESS_CLOVER_REQUEST = "Cancel Fitness Clover Request";
    String MANAGE_FITNESS_INVITES = "Message Fitness Clover";

    String MOCK_MODE_GUARDIANS = "Mock Mode Guardians";

    String TAP_NEXT = "Next";
    String TAP_PHONE_SUBMIT = "Phone_Submit";
    String TAP_OTP_SUBMIT = "OTP Submit";
    String TAP_OTP_RESEND = "Resend OTP";
    String TAP_TRY_PAIRING = "Pair Again";
    /**
     * Ends with a space, so any text concatenated onto it is separated by one space, e.g.
     * battery_status 80.
     */
    String WATCH_BATTERY_STATUS = "battery_status ";

    //Notiications
    String NOTIFICATION_SETTING = "Notifications_Setting_%1$s";

    //Config Screen
    String CONFIGURE_LIST = "Configure_List_%1$s";
    /**
     * Formatted with a list name, so Work gives Update Configure List - Work; Configure_List_%1$s
     * and Notifications_Setting_%1$s above likewise take one string.
     */
    String UPDATE_CONFIGURE_LIST = "Update Configure List - %1$s";
    String FETCHING_ACCEPTED_CLOVERS_GOAL_LIST = "Fetching Accepted Clovers Goal";
    String FETCHING_ACCEPTED_CLOVERS_LIST = "Fetching Accepted Clovers";
    String MANAGE_CLOVERS_LIST = "Manage Clovers List";

    //Interactive Buzz Handler
    String CLOVERS_REJECT = "clovers_reject";
    /**
     * Values from here down are mostly snake_case identifiers rather than spaced labels; each is
     * logged exactly as written, so editing one changes what later events report.
     */
    String CLOVERS_ACCEPT = "clovers_accept";
    String TAP_TERMS_CONDITIONS = "T&C link";

    //Mock Mode
    String OPEN_MOCK_MODE = "Open Mock Mode";
    /**
     * The aligned spacing below sits outside the quotes, so the values themselves carry no
     * padding.
     */
    String MOCK_MODE_TRIGERRED = "Mock mode screen";
    String ENABLE_MOCK_MODE_API_CALL   = "Enable mock mode api";
    String END_MOCK_MODE_API_CALL      = "End mock mode api";
    String END_MOCK_MODE               = "Mock mode end";
    /**
     * Formatted with a duration in milliseconds, so 1500 gives Mock cancelled after 1500 ms; the
     * argument must be an int or long, not a double.
     */
    String MOCK_CANCELLED_TIME         = "Mock cancelled after %1$d ms";
    /**
     * Takes an integral start time, so formatting with 42 gives Mock mode start time is 42.
     */
    String MOCK_MOCK_START_TIME        = "Mock mode start time is %1$d";
    /**
     * Formatted with the guardian count, so 3 gives No of guardians in mock mode 3.
     */
    String MOCK_MODE_GUARDIANS_SELECTED= "No of guardians in mock mode %1$d";
    String MOCK_MODE_TIMEOUT           = "Mock mode time out";



    String GET_NOMINEES = "getNominees";
    String GET_MY_INVITEES = "getMyInvitees";
    String GET_MY_RESPONSIBLITIES = "getMyResponsiblities";
    String CLOVER_NETWORK_API_CALL_ERROR = "api_error";

    //Thinking About You Main
    String TAU_ACCEPT_REQUEST = "Accept TAY Request";
    String TAU_REJECT_REQUEST = "Reject TAY Request";
    String TAU_LOG_API = "TAU Log";
    String TAU_SELECT_PERSON = "TAY_SelectPerson";
    String TAU_REMOVE       = "Remove_TAY_From";
    String TAU_CHANGE        = "Change_Select";
    String TAU_RECIPIENT_CONFIRM = "Confirm_TAY_Recipient_Change";
    String TAU_RECIPIENT_CANCEL = "Cancel_TAY_Recipient_Change";
    String TAU_CONNECTION_LIST = "tau connection list";
    String TAU_TAB_HOME = "TAY Tab Home";
    String TAU_TAB_MANAGE_INVITATION = "TAY Tab my invitation";
    String TAU_HANDLE_CONNECTION = "TAY handle connection";
    String TAU_SEND      = "Send_TAY_Message";
    String TAU_SMILE_BACK = "Smile Back";
    /**
     * Same value as DOUBLETAP below, so events logged with either look identical.
     */
    String TAU_AUTOMATIC_ACTIVATED = "watch_doubletap";
    String ACCEPT_INIVITE = "accept_invitation";
    String REMOVE_CLOVER = "remove_clover";
    String RE_INVITE_CLOVER = "re_invite_clover";
    String TAU_CONFIG = "tau Config";
    String FETCH_SECOND_LEVEL_CLOVER = "second_clover";
    String RE_INVITE_GUARDIAN = "re_invite_guardian";
    String REMOVE_GUARDIAN = "remove_guadian";
    String SEND_GUARDIAN_INVITE = "send_guardian_invite";
    /**
     * Same text as FETCH_MY_RESPONSIBLITIES in CloveAnalyticsComponent, though here it serves as a
     * description rather than a component name.
     */
    String FETCH_MY_RESPONSIBLE_DATA = "fetch_my_responsiblities";
    String SEND_SAFETY_NETWORK_INVITE = "send_safety_network_invite";
    String SEND_CLOVERS_INVITE = "send_safety_clover_invite";
    String API_INVITATION_ACCEPT_REJECT = "api_accept_reject";
    String ACCEPT_OR_REJECT_INIVITATION = "accept_or_reject_invitation";
    String SAFETY_NETWORK_LATER = "safety_network_later";
    String REMOVE_CLOVER_TOO = "remove_clover_too";
    String SELECT_CLOVERS = "select_clovers";
    String SELECT_GUARDIANS = "select_guardians";
    String DECLINE_REQUEST = "decline";
    String SAFETY_SECURITY_WRONG_ANSWER = "Safety security wrong answer";
    String SAFETY_SECURITY_RIGHT_ANSWER = "Safety security right answer";
    /**
     * Together with DOUBLETAP and MULTITAP below, gives separate values for single, double and
     * multiple watch taps.
     */
    String LOCATOR_ACTIVATED = "watch_singletap";
    String SOS_ACTIVATED = "sos_activated";
    /**
     * Capitalized unlike sos_activated above, so the two differ in case when filtered by exact
     * text.
     */
    String SOS_DEACTIVATED = "SOS_Deactivated";

    // Backgrounds and Services

    String WATCH_BT_DISCONNECTED = "watch_bt_disconnected";
    String WATCH_BT_CONNECTED = "watch_bt_connected";
    String WATCH_BT_DISCOVERING_SERVICES = "watch_discovering_services";
    String DOUBLETAP = "watch_doubletap";
    String MULTITAP = "watch_multitap";

    String PEDOMETER_DATA_RECEIVED = "pedometer_data_received";
    String PEDOMETER_ALL_DATA_RECEIVED = "pedometer_all_data_received";
    /**
     * Bluetooth connection outcomes: one success value and three failure values, each a distinct
     * snake_case string.
     */
    String BACKGROUND_BT_TAP_DETECTED = "background_bt_tap_detected";
    String BACKGROUND_BT_CONNECT_SUCCESS = "background_bt_connect_success";
    String BACKGROUND_BT_CONNECT_FAILURE_BT_NOT_ENABLED = "background_bt_connect_failure_bt_not_enabled";
    String BACKGROUND_BT_CONNECT_FAILURE_NO_DEVICES_FOUND = "background_bt_connect_failure_no_devices_found";
    String BACKGROUND_BT_CONNECT_FAILURE_COULD_NOT_CONNECT = "background_bt_connect_failure_could_not_connect";

    /**
     * Phone Bluetooth and network state changes; the network-off counterpart is
     * PHONE_NETWORK_CONNECTIVITY_OFF further down.
     */
    String PHONE_BT_SWITCHED_OFF = "phone_bt_switched_off";
    String PHONE_BT_SWITCHED_ON = "phone_bt_switched_on";
    String PHONE_NETWORK_CONNECTIVITY_ON = "phone_nw_connectivity_on";

    // Errors that shouldn't occur
    String DEAD_OBJ_EXCEPTION = "android_dead_obj_exception";
    String SMS_NOTIFICATION_BUZZ = "sms_notification_buzz";
    String CALL_NOTIFICATION_BUZZ = "call_notification_buzz";
    String SERVICE_RESTART = "android_service_restart";
    String PHONE_NETWORK_CONNECTIVITY_OFF = "phone_nw_connectivity_off";
    /**
     * A spaced label like the screen descriptions, unlike its snake_case neighbours.
     */
    String SAFETY_PANIC_CANCEL_SCREEN = "Safety panic cancel screen";


}
