/*
 * Stand-in for Fabric Crashlytics 2.x, which no registry here serves (crash reporting is the host's service).
 * It keeps the kit that the app starts, and its Answers events go to the log.
 */
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;

public class Crashlytics {

    private static Crashlytics instance;

    public final Answers answers = new Answers();

    public static void start(Crashlytics kit) {
        instance = kit;
    }

    public static Crashlytics getInstance() {
        return instance;
    }
}
