package lanvivel.commons.commonsplash;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvivel.android.clovenet.ui.setupwizard.HelpWalkThroughActivityNew;
import com.lanvivel.android.clovenet.ui.setupwizard.cloverssossetupwizard.CloverSosSetUpWizardActivity;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.dnd.DndActivity;
import lanvivel.commons.phonevalid.ui.PhoneValidationActivity;
import lanvivel.commons.social.ui.SignUpActivity;

import unnamed.AppDataStore;
import unnamed.CloveHelper;
import unnamed.PermissionUtil;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

/**
 * The launcher. It opens the onboarding step that the stored flags say comes next (phone number and OTP, then the
 * profile, the "who invited you" walkthrough, the DND call access and the safety-contacts wizard), takes each step's
 * result, and opens the home dashboard once onboarding is done.
 */
public class SplashActivity extends AppCompatActivity {

    static final int REQUEST_PHONE_VALIDATION = 1;
    static final int REQUEST_SIGN_UP = 2;
    static final int REQUEST_HELP_WALKTHROUGH = 3;
    static final int REQUEST_DND = 4;
    static final int REQUEST_SOS_WIZARD = 5;

    /**
     * The type the running application reports; UNSUPPORTED for an application that is not a CloveCommonApplication.
     */
    public static CloveCommonApplication.ApplicationType getApplicationType(Application application) {
        if (application instanceof CloveCommonApplication) {
            return ((CloveCommonApplication) application).getApplicationType();
        }
        return CloveCommonApplication.ApplicationType.UNSUPPORTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloveHelper.logAnalyticsModel(Event.kh_open.toString(),
                CloveAnalyticsModel.create().setScreenName(Screen.main_splash.toString()));
        if (savedInstanceState == null) {
            // The contact cache (the phone screen offers the owner's own number from it) is filled once a start,
            // when the address book may be read.
            if (PermissionUtil.getMissingPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}).length == 0) {
                CloveHelper.startContactLoaderService(this);
            }
            openNextStep();
        }
    }

    private void openNextStep() {
        if (!AppDataStore.isSignupDone(this)) {
            openForResult(PhoneValidationActivity.class, REQUEST_PHONE_VALIDATION);
        } else if (!AppDataStore.isHelpWalkthroughDone(this)) {
            openForResult(HelpWalkThroughActivityNew.class, REQUEST_HELP_WALKTHROUGH);
        } else if (!PreferenceUtil.get(this, PrefKey.IS_DND_SHOWN, false)) {
            openForResult(DndActivity.class, REQUEST_DND);
        } else if (!AppDataStore.isSosWizardDone(this)) {
            openForResult(CloverSosSetUpWizardActivity.class, REQUEST_SOS_WIZARD);
        } else {
            startActivity(new Intent("CloveCloveNetDashBoardActivityIF").setPackage(getPackageName()));
            finish();
        }
    }

    private void openForResult(Class<?> activityClass, int requestCode) {
        startActivityForResult(new Intent(this, activityClass), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK && requestCode != REQUEST_HELP_WALKTHROUGH) {
            // Backing out of an onboarding step leaves the app; the next start resumes at the same step. The
            // walkthrough can't be backed out of: it ends without a result when nobody invited the user.
            finish();
            return;
        }
        switch (requestCode) {
            case REQUEST_PHONE_VALIDATION:
                String otp = data == null ? null : data.getStringExtra("phone-verification-code-key");
                if (otp == null) {
                    // A rejected OTP: the number has to be verified again.
                    openNextStep();
                    return;
                }
                Intent signUp = new Intent(this, SignUpActivity.class);
                signUp.putExtra("phone-verification-code-key", otp);
                signUp.putExtra("is-existing-user-key", data.getBooleanExtra("is-existing-user-key", false));
                startActivityForResult(signUp, REQUEST_SIGN_UP);
                return;
            case REQUEST_SIGN_UP:
                AppDataStore.setSignupDone(this, true);
                break;
            case REQUEST_HELP_WALKTHROUGH:
                AppDataStore.setHelpWalkthroughDone(this, true);
                break;
            case REQUEST_SOS_WIZARD:
                AppDataStore.setSosWizardDone(this, true);
                break;
            default:
                // DndActivity stores its own flag.
                break;
        }
        openNextStep();
    }
}
