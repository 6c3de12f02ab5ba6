package lanvivel.commons.firebaseservices;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import unnamed.CloveHelper;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

/**
 * Keeps the stored FCM token current. Each refresh marks the token as not yet on the server before
 * any upload is tried.
 */
public class CloveFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG =  CloveFirebaseInstanceIDService.class.getName();
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The token value itself is kept out of the log.
        AppLogger.debug(TAG, "Refreshed token received");

        saveRegistrationToken(refreshedToken);
    }

    private void saveRegistrationToken(String fcmRegId)    {

        //Save the fcm reg id to shared preferences.
        PreferenceUtil.put(getApplicationContext(), PrefKey.FCM_REGISTRATION_ID, fcmRegId);
        //set the fcm-reg-ok to false as we need to update the server with the new registration id.
        PreferenceUtil.put(getApplicationContext() , PrefKey.FCM_REGISTRATION_TO_SERVER_OK , false);


        String userIdStr = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID, "");
        // With no stored user id, nothing is uploaded and FCM_REGISTRATION_TO_SERVER_OK stays
        // false.
        if(!CloveHelper.isNullOrEmpty(userIdStr))
        {
            //start the service to upload the FCM reg id to server.
            Intent sendFcmRegKeyServiceIntent = new Intent(this, UploadFcmRegIdToServer.class);
            sendFcmRegKeyServiceIntent.putExtra("userid", userIdStr);
            sendFcmRegKeyServiceIntent.putExtra("fcm-reg-key", fcmRegId);
            startService(sendFcmRegKeyServiceIntent);
        }
    }
}
