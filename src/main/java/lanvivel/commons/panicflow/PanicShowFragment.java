/*
 * Shows the full-screen SOS alert for a person in distress. It reads the panic message from the
 * arguments, or uses a placeholder, loads the person's photo from the API by user id, blinks the
 * steps label and flashes the background between black and white. The "tell me" button asks the
 * host PanicHandlerActivity to show the map. The colour animator is kept in a field so
 * onDestroyView can stop it.
 */
package lanvivel.commons.panicflow;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lanvivel.commons.smsmodule.PanicMessage;

import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.CloveApiClient;
import unnamed.ImageLoader;

public class PanicShowFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = "CLOVE_NET";

    /**
     * Set in onAttach and cast to the host activity when the button is clicked.
     */
    private Context mBaseContext;
    private String mDistressedUserId;
    private String mDistressUserName;
    private ImageView mImageViewPhoto;
    private final int IMG_PX_DIMENS = 125;
    Animation blink;
    RelativeLayout mPanicLayout;
    PanicMessage mPanicMessage;
    private ValueAnimator mColorAnim;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBaseContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same key string that PanicActionsFragment stores in its arguments.
        mPanicMessage = (PanicMessage) getArguments().getSerializable("panic-message-key");
        if (mPanicMessage == null) {
            // A placeholder carrying an error text and the current time lets the rest of the
            // method run instead of failing on a null message.
            mPanicMessage = new PanicMessage(
                    "0.0",
                    "0.0",
                    "",
                    "",
                    "Error retrieving data",
                    false,
                    System.currentTimeMillis(), null);
        }

        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = View.inflate(container.getContext(), AppResources.Layouts.fragment_sos, null);

        mDistressedUserId = mPanicMessage.getNeedyId();
        mDistressUserName = mPanicMessage.getNeedyName();

        mImageViewPhoto = (ImageView) view.findViewById(AppResources.Ids.fragment_sos_needy_photo_iv);

        loadPhoto();

        blink = AnimationUtils.loadAnimation(getActivity(), AppResources.Animations.blink);
        view.findViewById(AppResources.Ids.fragment_sos_steps_tv).startAnimation(blink);
        ((Button) view.findViewById(AppResources.Ids.fragment_sos_tellme_button)).setOnClickListener(this);
        mPanicLayout = (RelativeLayout) view.findViewById(AppResources.Ids.fragment_sos_main_rl);
        ValueAnimator colorAnim = new ValueAnimator();
        // ArgbEvaluator blends each colour channel, so the frames pass through greys; 200 ms each
        // way, reversed forever, gives a full black-white-black flash every 400 ms.
        colorAnim.setIntValues(Color.rgb(0, 0, 0), Color.rgb(255, 255, 255));
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mPanicLayout.setBackgroundColor((int) valueAnimator.getAnimatedValue());
            }
        });
        colorAnim.setDuration(200);
        colorAnim.start();
        // Kept so onDestroyView can cancel the endless animator; otherwise it would keep
        // recolouring the layout of a destroyed view.
        mColorAnim = colorAnim;

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mColorAnim != null) {
            mColorAnim.removeAllUpdateListeners();
            mColorAnim.cancel();
            mColorAnim = null;
        }
        super.onDestroyView();
    }

    private void loadPhoto() {
        // The photo URL is the API path "user/" followed by the needy id.
        String photoUrl = CloveApiClient.getInstance().buildApiUrl("user/" + mDistressedUserId);

        ImageLoader.load(getActivity(), mImageViewPhoto, photoUrl);
    }

    @Override
    public void onClick(View clickedView) {
        // Only the tell-me button is registered with this listener.
        if (clickedView.getId() == AppResources.Ids.fragment_sos_tellme_button) {
            ((PanicHandlerActivity) mBaseContext).showMapFragment();
        }

    }

    @Override
    public String getScreenName() {
        return PanicShowFragment.class.getName();
    }
}
