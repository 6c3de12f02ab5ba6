package lanvivel.commons.analytics;

/**
 * Several constants below share one value, so those screens cannot be told apart in analytics.
 */
public interface CloveAnalyticsComponent {

    // This is to be used as component name while logging events
    // Add only static Strings or string resource constants
    // Do not add any string in this file which has a place holder like %1$s

    String INVITE_GUARDIAN = "C15_Invite Guardian_FTU";
    String INVITE_CLOVERS = "C17_Invite_SafetyClovers_FTU";

    // Watches Screens

    String BLUETOOTH_PAIRING_SCREEN = "C4_Pairing";
    String BLUETOOTH_WATCH_NOT_FOUND = "C5_Watch Not Found";
    String BLUETOOTH_TAP_WATCH_SCREEN = "C6_Pairing Tap on watch";
    String BLUETOOTH_CONNECTED = "C7_Watch Connected";
    String CLOVER_NETWORK_BELONGS_NOTIFICATION = "C8_Clover Network Notification";
    String HELP_WALKTHROUGH_GUARDIAN = "C8A_GUARDIAN_WALKTHROUGH";
    String HELP_WALKTHROUGH_CLOVER = "C8B_CLOVER_WALKTHROUGH";
    String HELP_WALKTHROUGH_TAU = "C8C_THINKING_ABOUT_YOU_WALKTHROUGH";

    // Splash Screen
    String SPALSH_SCREEN_NAME = "C1_Splash";

    // Phone Validation Screen
    String PHONE_VALIDATION_SCREEN_NAME = "C2_EnterPhone";
    String PHONE_VERIFICATION_SCREEN_NAME = "C3_verifyPhone";

    // Setup Guardian Screen - FTU
    String SETUP_GUARDIAN_SCREEN = "C14_GuardiansTutorial_FTU";
    String SETUP_CLOVER_SCREEN = "C16_SafetyCloverTutorial_FTU";
    String SETUP_NETWORK_SCREEN = "C18_CloverNetworkTutorial_FTU";
    String CLOVERS_NETWORK = "C19_SelectCloverNetwork_FTU";
    /**
     * Same value as CLOVERS_NETWORK, so both log as one screen.
     */
    String CLOVER_NETWORK_FTU = "C19_SelectCloverNetwork_FTU";
    String ADD_CLOVERS = "C23_Add_Clovers";

    //Configure Privacy
    String CONFIGURE_PRIVACY_HOME = "C24_Configure Privacy_Home";
    String CONFIGURE_PRIVACY_WORK = "C25_Configure Privacy_Work";
    String CONFIGURE_PRIVACY_CUSTOM = "C26_Configure Privacy_Custom";

    //Location Sharing(Locator)
    String PHONE_LOCATOR = "C27_PhoneIsHere";

    //Fitness Main Screens
    String FITNESS_HOME = "C28_FitnessHome";
    String FITNESS_GOAL = "C29_FitnessGoal";
    String FITNESS_CLOVERS = "C30_FitnessClovers";
    /**
     * These share the C30 prefix with FITNESS_CLOVERS, and only the letter suffix separates the
     * manage and invite screens.
     */
    String FITNESS_MANAGE_CLOVERS = "C30_a_FitnessClovers";
    String FITNESS_INVITES_CLOVERS = "C30_b_FitnessClovers";
    String FITNESS_TIMELINE_HISTORY = "C31_FitnessHistory";
    String FITNESS_USER_PROFILE = "C32_FitnessProfile";
    String FITNESS_NOTIFICATION = "C33_FitnessNotifications";

    //Thinking About You Main Screens
    String TAU_BLANK_STATE = "C35_TAY_BlankState";
    String TAU_HOME = "C36_TAY_Home";
    String TAU_NO_SELECT = "C37_TAY_Home_NoSelect";
    String TAU_NETWORK_LIST = "C39_TAY_Network";
    String TAU_SELECT_RECIPIENT = "C40_Select_TAY_Recipient";

    //Mock Screens
    String MOCK_MODE_SELECTION = "C44_Mock_Mode";
    String MOCK_SCREEN = "C99_Mock_Screen";

    //Dashboard Main Screens
    String DASHBOARD_HOME = "C12_home";
    String DASHBOARD_MAP_FRAGMENT = "C21_Safety_Home";
    String ME_GUARDIAN_SCREEN = "C22_Safety_Network_List";

    //Clover Safety Wearable Main Screens
    String SAFETY_HOME = "C21_Safety_Home";
    String SAFETY_PANIC_SCREEN = "C88_Safety_Panic_Screen";

    // Backround Services
    String BACKGROUND_MANAGE_FITNESS_DATA = "background_manage_fitness_data";
    String BACKGROUND_MANAGE_FITNESS_CLOVERS = "background_manage_fitness_clovers";
    /**
     * Same value as FETCH_MY_RESPONSIBLE_DATA in CloveAnalyticsDescriptionStrings.
     */
    String FETCH_MY_RESPONSIBLITIES = "fetch_my_responsiblities";
    String FETCH_MY_NOMINEES = "fetch_my_nominees";
    String FETCH_MY_INVITESS = "fetch_my_invitess";
    String BACKGROUND_WATCH_EVENTS_HANDLER = "background_watch_events_handler";
    String BACKGROUND_BT_INIT_SERVICE = "background_bt_init_service";
    /**
     * Unlike the other background names, this value contains spaces.
     */
    String EXPLORE_APP_NOW = "explore app now";
}
