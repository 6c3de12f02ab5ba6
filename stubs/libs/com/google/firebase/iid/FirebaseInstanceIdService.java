/*
 * Stand-in for FirebaseInstanceIdService of firebase-iid 17.x and older: firebase-iid 20.0.1 on the class path no
 * longer has it. The push host stores a new token where FirebaseInstanceId.getToken() reads it and starts the
 * service with the com.google.firebase.INSTANCE_ID_EVENT action; the service then calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
