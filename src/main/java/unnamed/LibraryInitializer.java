package unnamed;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * Initialises the third-party libraries the app uses: Firebase (push, analytics) and the Facebook SDK (sign-in).
 */
public class LibraryInitializer {

    public static void init(Application application) {
        FirebaseApp.initializeApp(application);
        FacebookSdk.sdkInitialize(application);
    }
}
