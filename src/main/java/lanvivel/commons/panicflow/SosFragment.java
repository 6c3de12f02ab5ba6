/*
 * Shows the SOS screen for a user in distress: the needy person's photo, a blinking "needs help"
 * name line, and a button to go on. The host context must implement DoNotPanicFragmentListener,
 * which onAttach checks. onCreateView asks the host for the PanicMessage and uses a placeholder
 * message when there is none. The button first checks coarse location permission. If it is
 * missing, the button either offers a dialog that leads to the app's settings or requests the
 * permission. Only when it is granted does the button tell the listener onSosCancelled and log an
 * analytics tap. The view also sets up a black-to-white background color animator.
 */
package lanvivel.commons.panicflow;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.smsmodule.PanicMessage;

import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.PermissionUtil;

public class SosFragment extends BaseFragment {
    DoNotPanicFragmentListener mListner;
    private final String TAG = SosFragment.class.getSimpleName();
    private final int IMG_PX_DIMENS = 125;
    private Context mBaseContext;
    private Button mTellMeWhatButton;
    private ImageView mImageViewPhoto;
    RelativeLayout mPanicLayout;
    Animation blink;
    PanicMessage mPanicMessage ;
    private String mDistressUserName;
    private String mDistressedUserId;

    @Override
    public void onAttach(Context context) {
        // Fails fast at attach time, so later code can call mListner without a type check.
        if (!(context instanceof DoNotPanicFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement "
                    + DoNotPanicFragmentListener.class.getSimpleName());
        }

        mBaseContext = context;
        mListner = (DoNotPanicFragmentListener) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on mListner set in onAttach, which Android calls before onCreateView.
        mPanicMessage = mListner.getPanicMessage();
        if(mPanicMessage == null ){
            // The placeholder values give empty needy id and name, and an error text, so the
            // screen still renders.
            mPanicMessage = new PanicMessage("0.0","0.0","","","Error retrieving data",false,System.currentTimeMillis(),"");
        }
        // Uses the container's context, so this needs a non-null container.
        final View baseView = View.inflate(container.getContext(), AppResources.Layouts.fragment_sos, null);

        mDistressedUserId = mPanicMessage.getNeedyId();
        mDistressUserName = mPanicMessage.getNeedyName();

        mImageViewPhoto = (ImageView) baseView.findViewById(AppResources.Ids.fragment_sos_needy_photo_iv);
        // The photo comes from the message's own photo URL, not from a URL built from the needy
        // id.
        loadNeedyPhoto();
        mTellMeWhatButton = (Button) baseView.findViewById(AppResources.Ids.fragment_sos_tellme_button);
        mTellMeWhatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns the permissions still not granted; an empty array means location access
                // is already granted.
                String[] permissions = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});

                if (permissions.length > 0 ){
                    boolean showContextual = false;
                    for (int i = 0; i < permissions.length; i ++ ){
                        // If any missing permission needs a rationale, the user is sent to the
                        // settings dialog instead of the system prompt.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permissions[i])){
                            showContextual = true;
                        }
                    }
                    if (showContextual ){
                        AlertDialog.Builder appDetailsDialog = new AlertDialog.Builder(getContext());
                        appDetailsDialog.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                        appDetailsDialog.setMessage(getResources().getString(AppResources.Strings.location_permisssion));
                        appDetailsDialog.setPositiveButton(getResources().getString(AppResources.Strings.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After granting the permission in app settings, the user
                                        // must press the button again; nothing here resumes the
                                        // flow.
                                        dialog.cancel();
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package",
                                                getContext().getPackageName(), null));
                                        startActivity(intent);
                                    }
                                });
                        // Skips showing the dialog while the activity is finishing, since a dialog
                        // cannot be attached then.
                        if(!getActivity().isFinishing()){
                            appDetailsDialog.show();
                        }

                    } else {

                        // The activity form of the call is used, so the result goes to the
                        // activity's onRequestPermissionsResult rather than to this fragment.
                        ActivityCompat.requestPermissions(getActivity(), permissions, 19);
                    }
                } else if(mListner != null) {
                    // The listener is told first, then the tap is logged with the screen, button
                    // and description names.
                    mListner.onSosCancelled();

                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),CloveAnalyticsModel.create().setScreenName(Screen.panic_start_screen.toString())
                            .setUiElementName(UiElement.tell_me_what_button.toString())
                            .setDescription(Description.open_panic_warn_screen.toString()));

                }
            }
        });

        // The blink animation plays on the needy name text, which is filled from the
        // needy_needs_help format string.
        blink = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.blink);

        baseView.findViewById(AppResources.Ids.fragment_sos_needy_name_tv).startAnimation(blink);
        ((TextView) baseView.findViewById(AppResources.Ids.fragment_sos_needy_name_tv)).setText(String.format(getString(AppResources.Strings.needy_needs_help), mDistressUserName));


        // background color animation

        mPanicLayout = (RelativeLayout) baseView.findViewById(AppResources.Ids.fragment_sos_main_rl);
        // ArgbEvaluator blends each color channel, so the value moves through greys from black to
        // white. With INFINITE repeats and REVERSE mode it swings back and forth, 200 ms each way.
        final ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(Color.rgb(0, 0, 0), Color.rgb(255, 255, 255));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animated value is a boxed Integer color, unboxed for setBackgroundColor.
                mPanicLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.setDuration(200);

        return baseView;
    }

    private void loadNeedyPhoto() {
        String distressedPhotoUrl = mPanicMessage.getPhotoUrl();

        ImageLoader.load(getActivity(), mImageViewPhoto, distressedPhotoUrl);
    }

    /**
     * Gives the same panic_start_screen name that the tap event's analytics model uses.
     */
    @Override
    public String getScreenName() {
        return Screen.panic_start_screen.toString();
    }
}
