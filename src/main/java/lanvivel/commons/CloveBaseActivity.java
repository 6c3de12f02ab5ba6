/*
 * Gives every screen shared lifecycle analytics and toolbar wiring. Subclasses supply
 * getScreenName. onStart uses it to set the Firebase current screen, log an OPEN event and log an
 * open analytics model, and onStop uses it to log a matching CLOSE event. The toolbar helpers look
 * views up by fixed IDs, so they can only run after a subclass has set a layout that holds those
 * views. The static makeToast helpers build a custom-layout Toast whose look depends on the
 * application type and leave showing it to the caller.
 */
package lanvivel.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.analytics.CloveAnalyticsClient;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsEventModel;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.commonsplash.SplashActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppComponents;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveHelper;

/**
 * Base type for activities, handling the common toolbar setup, screen analytics and custom toasts.
 */
public abstract class CloveBaseActivity extends AppCompatActivity
{
    private static final String TAG = CloveBaseActivity.class.getSimpleName();

    /**
     * The same value labels the Firebase screen, the open and close events and the open model, so
     * those records match only while it stays fixed for an activity.
     */
    public abstract String getScreenName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        String authCode = AppDataStore.getUserCode(AppComponents.getInstance()
                .getContext());
        if (!CloveHelper.isNullOrEmpty(authCode))
        {
        }

        Bundle params = new Bundle();

        // getScreenName runs before super.onStart, so a subclass must be able to answer it from
        // fields set by construction or in onCreate.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getScreenName(), getScreenName());

        logAnalyticsEvent(CloveAnalyticsEvent.OPEN, "", getScreenName(), "activity");
        CloveHelper.logAnalyticsModel(Event.kh_open.toString(), CloveAnalyticsModel.create().setScreenName(getScreenName()));

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        Bundle params = new Bundle();

        logAnalyticsEvent(CloveAnalyticsEvent.CLOSE, "", getScreenName(), "activity");

        super.onStop();
    }

    /**
     * Sets only the title text and the back action and leaves colours as the layout defines them;
     * unlike setupToolbar, it changes neither the toolbar background nor the status bar.
     */
    public void setToolbarTitle(int resId)
    {
        String title = getResources().getString(resId);

        TextView textView = (TextView) findViewById(AppResources.Ids.toolbar_title);
        textView.setText(title);

        ImageView backButton = (ImageView) findViewById(AppResources.Ids.toolbar_back_iv);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Needs the content view to be set already: a missing toolbar, title or back icon gives null,
     * and the first call on it throws. collorId is applied as a background resource to both the
     * title and the toolbar, while statusCollorId is resolved to a colour value. Below Lollipop
     * the status bar keeps its colour.
     */
    public void setupToolbar(int resId, int collorId, int statusCollorId) {

        String title = getResources().getString(resId);

        final Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.toolbar);
        TextView textView = (TextView) findViewById(AppResources.Ids.toolbar_title);
        textView.setText(title);
        textView.setBackgroundResource(collorId);
        toolbar.setBackgroundResource(collorId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(statusCollorId));
        }

        ImageView backButton = (ImageView) findViewById(AppResources.Ids.toolbar_back_iv);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Same steps as the resource-ID overload, for a title that is already a string.
     */
    public void setupToolbar(String title, int collorId, int statusCollorId) {

        final Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.toolbar);
        TextView textView = (TextView) findViewById(AppResources.Ids.toolbar_title);
        textView.setText(title);
        textView.setBackgroundResource(collorId);
        toolbar.setBackgroundResource(collorId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(statusCollorId));
        }

        ImageView backButton = (ImageView) findViewById(AppResources.Ids.toolbar_back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * The spacer view is optional and is hidden only if the layout has one, whereas the back icon
     * must exist.
     */
    public void hideToolbarBack()
    {
        ImageView ivBack = (ImageView) findViewById(AppResources.Ids.toolbar_back_iv);
        if (findViewById(AppResources.Ids.hidden_view) != null) {
            findViewById(AppResources.Ids.hidden_view).setVisibility(View.GONE);
        }
        ivBack.setVisibility(View.GONE);
    }

    /**
     * A layout without a divider makes findViewById return null; the exception that follows is
     * printed and the screen carries on.
     */
    public void showToolbarDivider()
    {
        try
        {
            findViewById(AppResources.Ids.toolbar_divider).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the description, context and type in the event model's bundle and logs it under the
     * event's name. Any failure is logged and swallowed, so a screen never fails because of
     * analytics.
     */
    public void logAnalyticsEvent(CloveAnalyticsEvent event, String desc, String context, String type)
    {
        try
        {
            final CloveAnalyticsEventModel eventModel = new CloveAnalyticsEventModel(desc, context, type);
            CloveAnalyticsClient.getInstance().getFirebaseAnalytics().logEvent(
                    event.getEvent(),
                    eventModel.getBundle()
            );
        }
        catch (Exception e)
        {
            AppLogger.debug("BaseActivity", "Firebase analytics failed");
        }
    }

    public static Toast makeToast(Context context, String msg, int time)
    {
        Application app = null;
        View customRoot = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Only a context that is an Activity, or the Application itself, yields an application;
        // any other context, such as a service, keeps the default layout.
        if (context instanceof  Activity)
            app = ((Activity) context).getApplication();
        else if (context instanceof AppCompatActivity)
            app = ((AppCompatActivity) context).getApplication();
        else if (context instanceof Application)
            app = (Application) context;
        //inflate default install package toast.
        customRoot = inflater.inflate(AppResources.Layouts.clove_custom_toast, null);
        //if type is clovenet, inflate default toast for clovenet, respectively
        if (app != null) {
            // The default layout is inflated first and replaced only when the application reports
            // the clovenet type.
            CloveCommonApplication.ApplicationType appType = SplashActivity.getApplicationType(app);
            if (appType == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
                customRoot = inflater.inflate(AppResources.Layouts.clovenet_custom_toast, null);
            }
        }

        TextView tv = (TextView) customRoot.findViewById(AppResources.Ids.toast_text);
        // A layout without the text view gives a toast with no message set.
        if (tv != null) {
            tv.setText(msg);
        }
        Toast toast = new Toast(context);
        toast.setDuration(time);
        toast.setView(customRoot);

        // The toast is returned without being shown; the caller decides when to call show.
        return toast;
    }

    public static Toast makeToast(Context context, int id, int time)
    {
        // Resolves the string resource through the context, then delegates to the text overload.
        return makeToast(context, context.getResources().getString(id), time);
    }



}
