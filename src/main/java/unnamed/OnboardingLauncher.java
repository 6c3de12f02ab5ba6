package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.lanvivel.android.clovenet.ui.dashboard.OverlayActivity;

import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.ui.SignUpActivity;

/**
 * Opens the first-use and setup screens of the dashboard: the feature intros, the safety screen,
 * the profile and the settings.
 */
public class OnboardingLauncher {

    /**
     * Shows the feature's first-use intro for a result. The request code tells the dashboard which
     * bubble to tap again once the intro is closed (10 brand, 11 safety, 12 fitness messages,
     * 13 fitness buddies, 14 buddies' progress, 15 my fitness activity, 16 TAY, 17 TAY contacts).
     * The four fitness bubbles share the fitness intro and the TAY contacts bubble the TAY intro,
     * as they share its first-use flag.
     */
    public static void launchFeature(Activity activity, DashboardFeature feature) {
        DashboardFeature overlayType = feature;
        int requestCode;
        switch (feature) {
            case BRAND:
                requestCode = 10;
                break;
            case SAFETY:
                requestCode = 11;
                break;
            case FITNESS_MESSAGE:
                requestCode = 12;
                overlayType = DashboardFeature.FITNESS;
                break;
            case FITNESS_BUDDIES:
                requestCode = 13;
                overlayType = DashboardFeature.FITNESS;
                break;
            case FITNESS_BUDDIES_PROGRESS:
                requestCode = 14;
                overlayType = DashboardFeature.FITNESS;
                break;
            case FITNESS:
                requestCode = 15;
                break;
            case TAY:
                requestCode = 16;
                break;
            case TAY_CONTACTS:
                requestCode = 17;
                overlayType = DashboardFeature.TAY;
                break;
            default:
                showFeatureIntro(activity, feature);
                return;
        }
        activity.startActivityForResult(overlayIntent(activity, overlayType), requestCode);
    }

    /**
     * Shows the feature's first-use intro; nothing waits for it to close.
     */
    public static void showFeatureIntro(Activity activity, DashboardFeature feature) {
        activity.startActivity(overlayIntent(activity, feature));
    }

    /**
     * The safety screen, scaling in from the tapped bubble.
     */
    public static void launchSafetyFlow(Activity activity, View view) {
        Intent intent = new Intent("SafetyDashboard").setPackage(activity.getPackageName());
        Navigator.putViewBounds(intent, view);
        activity.startActivity(intent);
    }

    /**
     * The profile form in its edit mode.
     */
    public static void openProfile(Activity activity) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        intent.putExtra("CloveAppSignUpType", SignUpType.EDIT_PROFILE);
        intent.putExtra("is-existing-user-key", true);
        activity.startActivity(intent);
    }

    /**
     * The system settings page of this app (permissions, notifications).
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static Intent overlayIntent(Activity activity, DashboardFeature overlayType) {
        Intent intent = new Intent(activity, OverlayActivity.class);
        intent.putExtra("overlayType", overlayType);
        return intent;
    }
}
