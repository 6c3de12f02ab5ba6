package unnamed;

import android.content.Context;

/**
 * Holds the application context, set once by the Application, for code that has no context of its own.
 */
public class AppContext {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
