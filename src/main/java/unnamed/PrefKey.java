/*
 * Lists the keys the app keeps in shared preferences, each bound to the string it is stored under.
 * PreferenceUtil calls getPrefFile to choose the file and getKeyName for the entry key, so every
 * constant here lands in one common file. The stored string, not the constant name, is what
 * persists on the device.
 */
package unnamed;

/**
 * Implementing PrefKeyContract lets these constants be passed straight to PreferenceUtil's put,
 * get and remove methods.
 */
public enum  PrefKey implements PrefKeyContract {
    /**
     * Each argument is the literal key saved on the device. Changing a string leaves values
     * written under the old string unreachable through that constant, while renaming the constant
     * alone keeps saved data intact.
     */
    USER_PHONE_NO("userPhoneNo"),
    USER_ID("userId"),
    USER_CODE("usercode"),
    IS_SIGNUP_DONE("isSignUpDone"),
    FCM_REGISTRATION_ID("FcmRegistrationId"),
    PANIC_MESSAGE_JSON("panicmessagejson"),
    FCM_REGISTRATION_TO_SERVER_OK("fcmToServerOk"),
    USER_DATA_MODEL_JSON("userdataModelJson"),
    USER_NOMINEES_JSON("userNomineesJson"),
    IS_CURRENT_USER_IN_PANIC_MODE("isCurrentUserInPanicMode"),
    IS_BT_PAIRING_DONE("isBtPairingDone"),
    IS_SOS_WIZARD_DONE("isSosWizardDone"),
    IS_CONVERSATION_WIZARD_DONE("isConversationDone"),
    IS_DND_SHOWN("isDndShown"),
    IS_HELP_WALKTHROUGH_DONE("isHelpWalkthroughDone"),
    SELECTED_CONTACTS_FOR_NOTIFY("selectedContactsForNotify"),
    USER_RESPONSIBILITIES("userResponsibilities"),
    /**
     * A stored string need not echo its constant name. This one persists under an unrelated word,
     * so trace saved data by the string, not by the constant.
     */
    USER_ANGLENETWORK("allOrganisations"),
    ANGEL_NETWORK_LOCATION("angelNetworkLocation"),
    USER_INVITEES("userInvitees"),
    USER_RESPONSBILITY_ID("userResponsbilityId"),
    USER_ROLE("userRole"),
    SELECTED_HOME_CONTACTS_FOR_NOTIFY("selectedHomeContactsForNotify"),
    SELECTED_WORK_CONTACTS_FOR_NOTIFY("selectedWorkContactsForNotify"),
    SELECTED_CUSTOM_CONTACTS_FOR_NOTIFY("selectedCustomContactsForNotify"),
    NOTIFICATION_FEATURE_KEY("notification"),
    IS_GUARDIAN_ADDED("isGuardianAdded"),
    IS_CLOVERS_ADDED("isCloversAdded"),
    IS_CLOVERS_NETWORK_ADDED("isCloverNetworkAdded"),
    USER_FITNESS_CLOVERS_JSON("userFitnessCloversJson"),
    USER_FITNESS_ACCEPTED_CLOVERS_JSON("userFitnessAcceptedCloversJson"),
    USER_ACCEPTED_CLOVERS_GOAL_JSON("userAcceptedCloversGoalJson"),
    FITNESS_DEFAULT_DATA("fitnessDefaultData"),
    FITNESS_GOAL_DATA("fitnessGoalData"),
    FITNESS_GOAL_LIST("fitnessGoalList"),
    FITNESS_SUMMARY("fitnessSummary"),
    FITNESS_LOG("fitnessLog"),
    DEPENDENT_USER_DATA("dependentUserdata"),
    FITNESS_TARGET_SET("fitness_target_set"),
    FITNESS_TARGET_SET_USER("fitness_target_set_user"),
    FITNESS_SAVED_GOAL_ID("fitnessSavedGoalId"),
    THINKING_ABOUT_YOU("isThinkingAboutYouConfigured"),
    TAU_CONNECTION_DATA_JSON("connectionDataJson"),
    TAU_CONNECTION_LIST("connectionList"),
    /**
     * Here too the stored string differs from the constant name. Reads and writes use only the
     * string.
     */
    DRILL_MODE("testMode"),
    DRILL_MODE_NOMINEES("drillModeNominees"),
    TAU_LOG_LIST("logList"),
    LOCATION("location"),
    SHARE_LOCATION_STATE("shareLocation"),
    TAU_NOTIFICATION_COUNT("notificationCount"),
    IS_XIOMI_CHECK_DONE("isXiomiCheckDone"),
    USER_WEIGHT("userWeight"),
    USER_HEIGHT("userHeight"),
    ADDRESS("address"),
    DRILL_MODE_TIME("drillStartTime"),
    HOME_SCREEN_DATA("htmlData"),
    NEW_INSTALLATION("is_new_installation"),
    BLE_DEVICE_INFO("bleDeviceInfo"),
    FIRMWARE_VERSION_ASSETS("firmwareVersionAssets"),
    IS_APP_ONBOARDING_DONE("is_app_onboarding_done"),
    FIRST_TIME_NOTIFY_OVERLAY("notification_overlay"),
    INITIAL_SAFETY_SCREEN("initialSafetyScreen"),
    INVITE_SENT_SCREEN("inviteSentScreen"),
    PANIC_CODE("panic_code"),
    APP_TYPE("app_type"),
    FIRST_TIME_PHONE_OVERLAY("phone_overlay"),
    FITNESS_NOTIFICATION_COUNT("fitnessNotificationCount"),
    FITNESS_CHEER_COUNT("fitness_cheer_count"),
    SAFETY_NOTIFICATION_COUNT("safetyNotificationCount"),
    TAU_NOTIFICATION_ACCEPTREJECT_COUNT("tau_accept_reject_count"),
    SAFETY_CLOVERTO_NOTIFICATION_COUNT("safetyCloveToNotificationCOunt"),
    TAU_MESSAGE_COUNT("tauMessageCount"),
    TAU_LOG_FLAG("tauLogFlag"),
    AUTH_TOKEN("userauthtoken"),
    USER_OTP("userotp"),
    BLE_DEVICE("ble_device"),
    SOFTWARE_UPDATE_CHECK("is_software_update available"),
    DEVICE_AGENT("user_device_agent"),
    APP_SHARE_URL("app_share_url"),
    APP_SHARE_URL_COVE("app_share_url_cove"),
    APP_UPDATE_SHOWN_TIME("app_update_time"),
    IS_WATCH_SWAPPED("is_watch_swapped"),
    IS_CONNECTED_WATCH_INFO_SENT_TO_SERVER("is_connected_device_info_sent"),
    DRILL_ANIMATION_SHOWN("is_drill_anim_shown"),
    STRIDE_LENGTH("stride_length"),
    FTU_SAFETY("ftu_safety"),
    FTU_TAY("ftu_tay"),
    FTU_TAY_TOOLBAR("ftu_tay_toolbar"),
    FTU_BRAND("ftu_brand"),
    FTU_FITNESS("ftu_fitness"),
    IS_DND_ACTIVE_FOR_THE_USER("is_dnd_ACTIVE_FOR_USER"),
    CUSTOM_NUDGE_MESSAGE("custom_nudge_message"),
    CUSTOM_TAY_MSG("custom_tay_msg"),
    GUARDIAN_ACTIONS("guardian_actions"),
    WHATS_OVERLAY_TYPE("whatsapp_overlay_type"),
    IS_SURVEYED("is_surveyed"),
    SURVEY("survey"),
    SURVEY_SHOWN_COUNT("survey_dialog_shown"),
    APP_REFERRAL_RESPONSE("app_referral_response"),
    APP_REFERRER_DATA("referrer_data"),
    APP_REFERRER_DATA_RESPONSE("referrer_data_response"),
    SPORTS_RESPONSE("sports_response");

    /**
     * The stored key name given at declaration, returned by getKeyName.
     */
    private String value;

    PrefKey(String keyValue) {
        value = keyValue;
    }

    /**
     * Returns the same file for every constant, so all keys share one preferences file. Two
     * constants given an equal string would therefore read and write the same entry.
     */
    @Override
    public PrefFile getPrefFile() {
        return PrefFile.CLOVE_COMMON_APP;
    }

    /**
     * PreferenceUtil uses this string unchanged as the SharedPreferences entry key for put, get
     * and remove.
     */
    @Override
    public String getKeyName() {
        return value;
    }
}
