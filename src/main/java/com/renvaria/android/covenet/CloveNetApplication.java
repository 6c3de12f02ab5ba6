/*
 * Sets up process-wide state for the app. The static block enables vector compat when the class
 * loads. attachBaseContext installs MultiDex before onCreate runs. onCreate then starts crash
 * reporting, the shared context, libraries, components, the default font and analytics, in that
 * order.
 */
package com.renvaria.android.covenet;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsClient;

import com.crashlytics.android.Crashlytics;

import unnamed.AppComponents;
import unnamed.AppContext;
import unnamed.CrashReportingInit;
import unnamed.FontUtils;
import unnamed.LibraryInitializer;

public class CloveNetApplication extends CloveCommonApplication {

    static {
        // A static initializer runs when the class loads, before any activity inflates resources.
        AppCompatDelegate
                .setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load during
        // later setup.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReportingInit.with(this, new Crashlytics());
        AppContext.init(getApplicationContext());
        LibraryInitializer.init(this);

        MultiDex.install(this);
        AppComponents.getInstance().init(this);
        // Maps the SERIF default typeface to the bundled Lato asset.
        FontUtils.setDefaultFont(getApplicationContext(), "SERIF", "fonts/Lato_Regular.ttf");
        CloveAnalyticsClient.getInstance().initialize(getApplicationContext());
    }

    @Override
    public CloveCommonApplication.ApplicationType getApplicationType() {
        return CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET;
    }
}
