package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import lanvivel.commons.smsmodule.PanicMessage;

/**
 * Opens the app's feature screens. Screens opened from a dashboard bubble get the bubble's bounds
 * as "orig_x", "orig_y", "orig_width" and "orig_height", from which they scale in.
 */
public class Navigator {

    /**
     * Brand / sponsor page.
     */
    public static void openBrand(Activity activity, View view) {
        openFromView(activity, view, "lanvivel.commons.BrandingActivity");
    }

    /**
     * Fitness messages (cheers inbox).
     */
    public static void openFitnessMessage(Activity activity, View view) {
        openFromView(activity, view, "lanvivel.commons.fitnesscommons.FitnessMessagesActivity");
    }

    /**
     * Fitness buddies: requests received and sent, and my buddies.
     */
    public static void openManageFitnessBuddies(Activity activity, View view) {
        openFromView(activity, view, "lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity");
    }

    /**
     * The fitness buddies' progress on their goals.
     */
    public static void openFitnessBuddiesProgress(Activity activity, View view) {
        openFromView(activity, view, "lanvivel.commons.fitnesscommons.FitnessCloversSlidingLayoutActivity");
    }

    /**
     * My fitness activity dashboard.
     */
    public static void openMyFitnessActivity(Activity activity, View view) {
        openFromView(activity, view, "lanvivel.commons.fitnesscommons.FitnessDashboardActivity");
    }

    /**
     * Thinking About You messages home.
     */
    public static void openTay(Activity activity, View view) {
        openFromView(activity, view, "lanvivel.commons.tauwithnewdesign.ThinkingAboutYouWihtSlideLayout");
    }

    /**
     * Thinking About You contacts and requests.
     */
    public static void openTayContacts(Activity activity, View view) {
        openFromView(activity, view, "lanvivel.commons.tauwithnewdesign.TayBuddiesActivity");
    }

    /**
     * The user guide.
     */
    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "lanvivel.commons.UserGuide"));
    }

    /**
     * Phone number entry in its modify mode, which verifies and saves a new number for the user.
     */
    public static void openPhoneNumberEdit(Context context) {
        Intent intent = new Intent().setClassName(context, "lanvivel.commons.phonevalid.ui.PhoneValidationActivity");
        intent.putExtra("is-modify-phone-number-scenario-key", true);
        context.startActivity(intent);
    }

    /**
     * The Thinking About You connection: the current special one and the requests.
     */
    public static void openTauConnection(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "lanvivel.commons.tauwithnewdesign.TayBuddiesActivity"));
    }

    /**
     * Fitness buddies; from the network screen it goes on to adding buddies.
     */
    public static void openFitnessClovers(Activity activity, boolean isFromNetworkScreen) {
        Intent intent = new Intent().setClassName(activity, "lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity");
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
    static void openFromView(Activity activity, View view, String activityClassName) {
        Intent intent = new Intent().setClassName(activity, activityClassName);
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
