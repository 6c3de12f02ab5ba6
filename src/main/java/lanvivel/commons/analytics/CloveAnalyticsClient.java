/*
 * Holds one process-wide FirebaseAnalytics instance and tags it with the stored user's identity.
 * initialize must run before getFirebaseAnalytics, which otherwise returns null. If no user is
 * stored, the phone-number property is set to a placeholder instead of real values.
 */
package lanvivel.commons.analytics;

import android.content.Context;

import lanvivel.commons.model.server.UserDataModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppDataStore;
import unnamed.AppLogger;

public class CloveAnalyticsClient {
    private static CloveAnalyticsClient ourInstance = new CloveAnalyticsClient();
    /**
     * Static and shared by every caller; each initialize call overwrites it.
     */
    private static FirebaseAnalytics mFirebaseAnalyticsClient;
    private static final String TAG = CloveAnalyticsClient.class.getSimpleName();


    public static CloveAnalyticsClient getInstance() {
        return ourInstance;
    }

    /**
     * Intializes the firabase Analyics
     * @param ctx
     */
    public void initialize(Context ctx) {

        mFirebaseAnalyticsClient = FirebaseAnalytics.getInstance(ctx);

        if(mFirebaseAnalyticsClient == null){
            AppLogger.error(TAG, "Analytics Client could not be initialized");

            return;
        }

        // Reads the saved user from AppDataStore; the id, phone number and session id all come
        // from this one record.
        UserDataModel output  = AppDataStore.getUserData(ctx);
        if (output != null) {
            mFirebaseAnalyticsClient.setUserId(output.getId());
            mFirebaseAnalyticsClient.setUserProperty(CloveAnalyticsConstants.USER_PHONE_NUMBER_KEY, output.getMobileNumber());
            mFirebaseAnalyticsClient.setUserProperty(CloveAnalyticsConstants.USER_SESSION_ID, output.getSessionId());
        } else {
            mFirebaseAnalyticsClient.setUserProperty(CloveAnalyticsConstants.USER_PHONE_NUMBER_KEY, "not-registered-yet");
        }
    }

    private CloveAnalyticsClient() {

    }

    /**
     * Returns null until initialize has run successfully.
     */
    public FirebaseAnalytics getFirebaseAnalytics(){
        return mFirebaseAnalyticsClient;
    }


}
