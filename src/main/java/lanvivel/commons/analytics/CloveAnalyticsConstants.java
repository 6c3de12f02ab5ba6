/*
 * Gathers the string keys for analytics user properties and Bundle parameters, plus a few event
 * names; the kh_ prefix marks app-specific keys.
 */
package lanvivel.commons.analytics;

public interface CloveAnalyticsConstants {

    String USER_ID = "kh_user_id";
    /**
     * Used by CloveAnalyticsClient as user property names, holding the mobile number and session
     * id of the stored user.
     */
    String USER_PHONE_NUMBER_KEY = "kh_user_phone_number";
    String USER_SESSION_ID = "kh_user_session_id";
    String USERNAME_KEY = "kh_user_name";

    String SCREEN_NAME_KEY = "kh_app_screen_name";
    String COMPONENT_TYPE_KEY = "kh_component_type";
    String COMPONENT_NAME_KEY = "kh_component_name";
    String DESCRIPTION_KEY = "kh_description_key";
    String TIME_KEY = "timestamp";
    String LABEL_KEY = "label";
    String REFERRER_KEY = "kh_referrer";

    String EVENT_ADD_NOMINEE_KEY = "add_nominee";

    String EVENT_START_ACTIVITY = "event-start_activity";
    String EVENT_STOP_ACTIVITY = "event-stop_activity";
    String EVENT_START_FRAGMENT = "event-start_fragment";
    String EVENT_STOP_FRAGMENT = "event-stop_fragment";

    // Api model Keys

    String API_PATH = "kh_api_path";
    /**
     * Keys read by CloveAnalyticsApiEvenModel when it fills its Bundle.
     */
    String API_VERSION = "kh_api_version";
    String HTTP_CODE = "kh_http_code";
    String RESPONSE_TIME = "kh_response_time";
    String HTTP_METHOD = "kh_http_method";
    String API_BASE_URL = "kh_api_base_url";
    String ERROR_MESSAGE = "kh_message";
}
