package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Starts crash reporting with the given kit; the kit is then reachable through Crashlytics.getInstance().
 */
public class CrashReportingInit {

    public static void with(Context context, Crashlytics kit) {
        Crashlytics.start(kit);
    }
}
