package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import lanvivel.commons.BrandingActivity;
import lanvivel.commons.UserGuide;
import lanvivel.commons.fitnesscommons.FitnessCloversSlidingLayoutActivity;
import lanvivel.commons.fitnesscommons.FitnessDashboardActivity;
import lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity;
import lanvivel.commons.fitnesscommons.FitnessMessagesActivity;
import lanvivel.commons.phonevalid.ui.PhoneValidationActivity;
import lanvivel.commons.smsmodule.PanicMessage;
import lanvivel.commons.tauwithnewdesign.TayBuddiesActivity;
import lanvivel.commons.tauwithnewdesign.ThinkingAboutYouWihtSlideLayout;

/**
 * Opens the app's feature screens. Screens opened from a dashboard bubble get the bubble's bounds
 * as "orig_x", "orig_y", "orig_width" and "orig_height", from which they scale in.
 */
public class Navigator {

    /**
     * Brand / sponsor page.
     */
    public static void openBrand(Activity activity, View view) {
        openFromView(activity, view, BrandingActivity.class);
    }

    /**
     * Fitness messages (cheers inbox).
     */
    public static void openFitnessMessage(Activity activity, View view) {
        openFromView(activity, view, FitnessMessagesActivity.class);
    }

    /**
     * Fitness buddies: requests received and sent, and my buddies.
     */
    public static void openManageFitnessBuddies(Activity activity, View view) {
        openFromView(activity, view, FitnessManageBuddiesActivity.class);
    }

    /**
     * The fitness buddies' progress on their goals.
     */
    public static void openFitnessBuddiesProgress(Activity activity, View view) {
        openFromView(activity, view, FitnessCloversSlidingLayoutActivity.class);
    }

    /**
     * My fitness activity dashboard.
     */
    public static void openMyFitnessActivity(Activity activity, View view) {
        openFromView(activity, view, FitnessDashboardActivity.class);
    }

    /**
     * Thinking About You messages home.
     */
    public static void openTay(Activity activity, View view) {
        openFromView(activity, view, ThinkingAboutYouWihtSlideLayout.class);
    }

    /**
     * Thinking About You contacts and requests.
     */
    public static void openTayContacts(Activity activity, View view) {
        openFromView(activity, view, TayBuddiesActivity.class);
    }

    /**
     * The user guide.
     */
    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(activity, UserGuide.class));
    }

    /**
     * Phone number entry in its modify mode, which verifies and saves a new number for the user.
     */
    public static void openPhoneNumberEdit(Context context) {
        Intent intent = new Intent(context, PhoneValidationActivity.class);
        intent.putExtra("is-modify-phone-number-scenario-key", true);
        context.startActivity(intent);
    }

    /**
     * The Thinking About You connection: the current special one and the requests.
     */
    public static void openTauConnection(Activity activity) {
        activity.startActivity(new Intent(activity, TayBuddiesActivity.class));
    }

    /**
     * Fitness buddies; from the network screen it goes on to adding buddies.
     */
    public static void openFitnessClovers(Activity activity, boolean isFromNetworkScreen) {
        Intent intent = new Intent(activity, FitnessManageBuddiesActivity.class);
        intent.putExtra("isFromNetworkScreen", isFromNetworkScreen);
        activity.startActivity(intent);
    }

    /**
     * The safety screen, opened on the given tab.
     */
    public static void openSafetyClovers(Activity activity, int tabToOpen, boolean isFromNetworkScreen) {
        Intent intent = new Intent("SafetyDashboard").setPackage(activity.getPackageName());
        intent.putExtra("which-tab-to-open", tabToOpen);
        intent.putExtra("isFromNetworkScreen", isFromNetworkScreen);
        activity.startActivity(intent);
    }

    /**
     * Opens an SMS, for a recipient the user picks, that carries the panic's live location link.
     */
    public static void openShareLocationSms(Activity activity, String accessUrl, PanicMessage panicMessage) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", panicMessage.getNeedyName() + " needs help. Live location: " + accessUrl);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen with the bounds of the tapped view, so it scales in from there.
     */
    static void openFromView(Activity activity, View view, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        putViewBounds(intent, view);
        activity.startActivity(intent);
    }

    static void putViewBounds(Intent intent, View view) {
        intent.putExtra("orig_x", CloveHelper.getViewLeft(view));
        intent.putExtra("orig_y", CloveHelper.getViewTop(view));
        intent.putExtra("orig_width", view.getWidth());
        intent.putExtra("orig_height", view.getHeight());
    }
}
