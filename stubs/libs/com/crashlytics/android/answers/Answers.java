/*
 * Stand-in for Crashlytics Answers (not served): custom events are written to the log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
