/*
 * Runs the profile sign-up and edit screen, where the user fills in name, email, birth date,
 * gender, weight, height and fitness goal, adds a photo and submits. Values are typed by hand or
 * prefilled from a social login or from stored user data. The field text streams and two subjects,
 * one for gender and one for photo status, feed a combineLatest validator that enables the submit
 * button. submitSignUpForm repeats the checks, saves weight, height and goal to preferences, and
 * submitSignUpPayload sends the form as JSON with the selected photo file through SignUpService.
 * Photo selection is a chain of permission requests and activity results: camera or gallery, then
 * the crop screen, then onPhotoReceived. The callbacks write the shared fields gender,
 * mPhotoLoaded and selFile, which submit reads, and the static permissionRequestCode decides how a
 * permission result is handled.
 */
package lanvivel.commons.social.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.model.entities.UpdateFitnessEvent;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.server.SignUpEmailErrorTypes;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AppContext;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BitmapSaver;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.Navigator;
import unnamed.PermissionUtil;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.squareup.otto.Subscribe;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Function7;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Hosted by SignUpActivity, which must also implement SignUpValidationCallBacks. It gets the
 * sign-up type, phone verification code and BLE address through its arguments and reports loading
 * state and errors back to that activity.
 */
public class SignUpFragment extends SocialLoginFragment implements
        View.OnClickListener, DatePicker.OnDateChangedListener {
    private final String TAG = SignUpFragment.class.getSimpleName();
    String socialMediaID;
    String name;
    String dob;
    /**
     * mSocialSignupContainer holds the Facebook and Google choices and mManualSignupContainer
     * holds the form. Moving to manual entry always shows the form and hides the social choices.
     */
    public LinearLayout mSocialSignupContainer, mLinearLayoutMale, mLinearLayoutFemale, mLinearLayoutPhoneNumber;
    public RelativeLayout mManualSignupContainer;
    public ImageView signUpImageViewLarge, signUpImageView, mImageViewMale, mImageViewFemale;
    public TextView mTextViewMale, mTextViewFemale;

    /**
     * The field height shares its name with a local int in submitSignUpForm and with a parameter
     * of the validator, which is why those places write this.height or SignUpFragment.this.height
     * to reach the layout.
     */
    TextInputLayout weigth, height;
    TextInputLayout mDateofbirth, mTextInputLayoutFitnessGoal, mTextInputLayoutStrideLength;
    TextInputEditText mTextInputEditTextDOB;

    private EditText signUpEmail;

    private TextInputEditText signUpName, mModifyPhoneNumberButton;
    private ImageView mImageViewPhoneNumberEdit;

    private CheckBox signUpTerms;
    private Button emailSignIn, manualSignUp;
    private ImageView faceBookSignIn, googleSignIn;
    /**
     * mIsExistingUser turns a new-profile flow into an edit. mIsCloveUser is sent in the payload
     * as "1" or "0".
     */
    private boolean mIsExistingUser, mIsCloveUser;
    /**
     * mExistingUserId comes from stored user data and is handed to SignUpService for edits.
     * mVerificationCode and mBleDeviceAddress come from the arguments, and the BLE address falls
     * back to the stored device id when the argument is empty.
     */
    private String mExistingUserId, mVerificationCode, imageUrl, mBleDeviceAddress;
    /**
     * This is only a default: onCreateView replaces it with the CloveAppSignUpType argument. If
     * that argument is absent the value is null, and neither the NEW_PROFILE nor the EDIT_PROFILE
     * branch in initViews applies.
     */
    SignUpType mSignupType = SignUpType.EDIT_PROFILE;
    /**
     * gender holds "Male" or "Female" from the toggles, or whatever text the stored or social
     * profile supplied. It is upper-cased only when sent.
     */
    String emailId, gender;
    String mCurrentPhotoPath;
    /**
     * Last date chosen in the picker, already formatted. It stays empty until the picker is moved
     * and is kept between openings of the dialog.
     */
    private String mdate = "";
    /**
     * Photo file uploaded with the sign-up request: either the cropped image or the downloaded
     * social picture. It stays null until one of those is produced.
     */
    protected File selFile;
    /**
     * Form field text as Flowables. Under backpressure only the newest text is kept.
     */
    private Flowable<CharSequence> mEmailObservable, mNameObservable,
                             mDateofBirthObservable, mWeightObservable, mHeightObservable, mGoalObservable;
    private Flowable<Boolean> mProfilePicObservable;
    private Flowable<String> mGenderObservable;

    /**
     * Three-way gender icons, read only by updateGenderCheckIcons.
     */
    ImageView mGenderMaleIv, mGenderFemaleIv, mGenderWontDiscloseIv;
    private GenderOnClickListner mGenderOnClickListener;
    /**
     * Carries gender choices into the validator. A PublishSubject delivers only values sent after
     * subscription, so the validator has no gender input until a gender is chosen or loaded.
     */
    Subject<String> puStringSubjectGenderStatus = PublishSubject.create();

    /**
     * Request codes for the gallery pick and the camera capture. The crop screen uses CropImage's
     * own request code.
     */
    private final int ACTIVITY_SELECT_PHOTO = 0, ACTIVITY_TAKE_PHOTO = 1;
    private String filePath;
    Uri photoURI;
    /**
     * Subscriber of the validation chain. It is kept so onDestroyView can dispose it and so
     * setupFormValidation can tell whether a chain is still live.
     */
    private DisposableSubscriber<Boolean> _disposableObserver = null;
    private SignUpActivity mSignUpActivity;
    private SignUpValidationCallBacks callBacks;

    /**
     * True once a photo source has produced an image. The validator's button styling and
     * submitSignUpForm both read it.
     */
    boolean mPhotoLoaded = false;

    /**
     * Static, so every instance of this fragment shares it. It records which request was made
     * last, and onRequestPermissionsResult dispatches on it rather than on the code it is handed.
     * Values used: 250 for the social picture, 350 for the gallery and 351 for the camera.
     */
    private static int permissionRequestCode;
    String[] permission_array;

    /**
     * Photo-status input of the validator. Like the gender subject it does not replay, so each
     * photo source pushes mPhotoLoaded right after updating it.
     */
    Subject<Boolean> publishSubjectPhotoStatus = PublishSubject.create();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must not be null here. Every key except the sign-up type has a default.
        Bundle bundle = getArguments();
        mIsCloveUser = bundle.getBoolean("is-clove-user", false);
        mVerificationCode = bundle.getString("phone-verification-code-key", "");
        mBleDeviceAddress = bundle.getString("ble-device-address", "");
        mIsExistingUser = bundle.getBoolean("is-existing-user-key", false);
        mSignupType = (SignUpType) getArguments().getSerializable("CloveAppSignUpType");

        // Throws ClassCastException if the host is any activity other than SignUpActivity.
        mSignUpActivity = (SignUpActivity) getActivity();

        View view = inflater.inflate(AppResources.Layouts.fragment_sign_up, container, false);
        // initViews branches on mSignupType and the argument fields, so they must be read before
        // it runs.
        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super.onAttach, so a wrong host fails at once with a message. Every
        // later use of callBacks, such as onLoadingChanged, depends on this assignment.
        try {
            callBacks = (SignUpValidationCallBacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement the Interface");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // Disposing ends the combineLatest chain. Without it, the chain would keep its text-change
        // listeners and keep writing errors and button state into views of the destroyed layout.
        if (_disposableObserver != null) {
            _disposableObserver.dispose();
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        signUpEmail = (EditText) view.findViewById(AppResources.Ids.sign_up_email);

        signUpName = (TextInputEditText) view.findViewById(AppResources.Ids.sign_up_name);

        signUpImageView = (ImageView) view.findViewById(AppResources.Ids.sign_in_camera);
        signUpImageView.setOnClickListener(this);
        signUpImageViewLarge = (ImageView) view.findViewById(AppResources.Ids.sign_in_camera_imageview);
        signUpImageViewLarge.setOnClickListener(this);
        signUpImageViewLarge.setScaleType(ImageView.ScaleType.FIT_CENTER);


        mLinearLayoutPhoneNumber = (LinearLayout) view.findViewById(AppResources.Ids.phone_number_layout);
        // The phone number row is hidden for new profiles. For edits it shows the stored number,
        // and the pencil icon leaves sign-up for the phone number editor.
        if (mSignupType == SignUpType.NEW_PROFILE)
            mLinearLayoutPhoneNumber.setVisibility(View.GONE);

        view.findViewById(AppResources.Ids.sign_in_camera_option_rl).setOnClickListener(this);
        faceBookSignIn = (ImageView) view.findViewById(AppResources.Ids.sign_in_fb_option);
        faceBookSignIn.setOnClickListener(this);

        googleSignIn = (ImageView) view.findViewById(AppResources.Ids.sign_in_google_option);
        googleSignIn.setOnClickListener(this);

        emailSignIn = (Button) view.findViewById(AppResources.Ids.sign_up_button);
        emailSignIn.setOnClickListener(this);

        manualSignUp = (Button) view.findViewById(AppResources.Ids.btn_manual_signup);
        manualSignUp.setOnClickListener(this);

        mDateofbirth = (TextInputLayout) view.findViewById(AppResources.Ids.sign_up_dob);
        mTextInputEditTextDOB = (TextInputEditText) mDateofbirth.getEditText();

        // Tapping the birth date text forwards the click to its layout, whose listener opens the
        // picker, so both targets behave the same.
        mDateofbirth.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDateofbirth.performClick();
            }
        });

        mDateofbirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mTextInputLayoutStrideLength = (TextInputLayout) view.findViewById(AppResources.Ids.sign_up_stride_leght);

        mTextInputLayoutFitnessGoal = (TextInputLayout) view.findViewById(AppResources.Ids.sign_up_fitness_goal);

        mSocialSignupContainer = (LinearLayout) view.findViewById(AppResources.Ids.social_signup_container);
        mManualSignupContainer = (RelativeLayout) view.findViewById(AppResources.Ids.manual_signup_container);

        getResources().getString(AppResources.Strings.gender_female);
        // Starts empty, so the validator and submitSignUpForm treat gender as unchosen until a
        // toggle or a loaded profile sets it.
        gender = "";

        mLinearLayoutMale = (LinearLayout) view.findViewById(AppResources.Ids.layout_male);
        mImageViewMale = (ImageView) view.findViewById(AppResources.Ids.imageview_male);
        mTextViewMale = (TextView) view.findViewById(AppResources.Ids.textview_male);

        mLinearLayoutFemale = (LinearLayout) view.findViewById(AppResources.Ids.layout_female);
        mImageViewFemale = (ImageView) view.findViewById(AppResources.Ids.imageview_female);
        mTextViewFemale = (TextView) view.findViewById(AppResources.Ids.textview_female);

        mLinearLayoutFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGenderSelection("Female");
            }
        });

        mLinearLayoutMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGenderSelection("Male");
            }
        });

        mModifyPhoneNumberButton = (TextInputEditText)view.findViewById(AppResources.Ids.sign_up_modify_phone_number);
        // The number field itself gets no click handler. Changes go through the pencil icon and
        // leaveSignUp.
        mModifyPhoneNumberButton.setOnClickListener(null);
        mImageViewPhoneNumberEdit = (ImageView)view.findViewById(AppResources.Ids.sign_up_modify_phone_number_edit);

        mImageViewPhoneNumberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveSignUp();
            }
        });

        height = (TextInputLayout) view.findViewById(AppResources.Ids.sign_up_height);
        weigth = (TextInputLayout) view.findViewById(AppResources.Ids.sign_up_weight);

        // Each RxTextView stream emits the field's current text when subscribed and then every
        // change, so the text inputs give the validator a starting value as soon as it subscribes.
        mEmailObservable = RxTextView.textChanges(signUpEmail).toFlowable(BackpressureStrategy.LATEST);
        mNameObservable = RxTextView.textChanges(signUpName).toFlowable(BackpressureStrategy.LATEST);
        mDateofBirthObservable = RxTextView.textChanges(mDateofbirth.getEditText()).toFlowable(BackpressureStrategy.LATEST);
        mWeightObservable = RxTextView.textChanges(weigth.getEditText()).toFlowable(BackpressureStrategy.LATEST);
        mHeightObservable = RxTextView.textChanges(height.getEditText()).toFlowable(BackpressureStrategy.LATEST);
        mGoalObservable = RxTextView.textChanges(mTextInputLayoutFitnessGoal.getEditText()).toFlowable(BackpressureStrategy.LATEST);
        // The two subjects emit only when pushed to. They are converted to Flowables the same way
        // so combineLatest can mix them with the text streams.
        mProfilePicObservable = publishSubjectPhotoStatus.toFlowable(BackpressureStrategy.LATEST);
        mGenderObservable = puStringSubjectGenderStatus.toFlowable(BackpressureStrategy.LATEST);

        // Must run before the onNext below, because a PublishSubject drops values sent before
        // anyone subscribes. This order gives the photo input its first value, false, for new
        // profiles. Other types wait for a picture load or another photo source.
        setupFormValidation();
        if (mSignupType == SignUpType.NEW_PROFILE) {
            publishSubjectPhotoStatus.onNext(mPhotoLoaded);
        }

        // Editing an existing profile shows the stored phone number, fills the form from stored
        // data, skips the social choice and relabels the submit button.
        if (mSignupType == SignUpType.EDIT_PROFILE) {
            mModifyPhoneNumberButton.setText(AppDataStore.getUserPhoneNumber(getActivity()));
            mModifyPhoneNumberButton.setVisibility(View.VISIBLE);
            populateExistingUser();
            mSocialSignupContainer.setVisibility(View.GONE);
            mManualSignupContainer.setVisibility(View.VISIBLE);
            signUpImageView.setVisibility(View.GONE);
            emailSignIn.setText(getString(AppResources.Strings.update_profile));
        } else if (mIsExistingUser) {
            mSignupType = SignUpType.EDIT_PROFILE;
            populateExistingUser();
            mSocialSignupContainer.setVisibility(View.GONE);
            mManualSignupContainer.setVisibility(View.VISIBLE);
            emailSignIn.setText(getString(AppResources.Strings.update_profile));
            signUpImageView.setVisibility(View.GONE);
        }
        // Fills height, weight, stride and goal from stored fitness data or from defaults for
        // every sign-up type. Writing those fields also feeds new values into the validator.
        UpdateFitnessEvent updateFitnessEvent = new UpdateFitnessEvent();
        updateFitnessSiummary(updateFitnessEvent);

    }

    /**
     * Attaches a validator over name, birth date, weight, height, goal, gender and photo status to
     * the submit button. Called from initViews and again each time the manual sign-up button is
     * pressed; a call while an observer is still subscribed keeps that one, since the photo and
     * gender subjects do not replay their last value to a new observer.
     */
    private void setupFormValidation() {
        // After onDestroyView the old subscriber is disposed, so a recreated view passes this
        // check and builds a fresh chain.
        if (_disposableObserver != null && !_disposableObserver.isDisposed()) {
            return;
        }
        _disposableObserver = new DisposableSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean photoLoaded) {
                updateSubmitButton(photoLoaded);
            }

            private void updateSubmitButton(Boolean valid) {
                // Validity alone enables the button; the photo flag only picks the background. A
                // valid form without a photo therefore gives an enabled button drawn as
                // unselected, and pressing it ends in the NO_IMAGE error unless photo is set.
                if (valid) {
                    emailSignIn.setEnabled(true);
                    if (mPhotoLoaded) {
                        emailSignIn.setBackgroundResource(AppResources.drawable.rounded_button_bg);
                    } else {
                        emailSignIn.setBackgroundResource(AppResources.drawable.rounded_button_bg_unselected);
                    }
                } else {
                    emailSignIn.setEnabled(false);
                    emailSignIn.setBackgroundResource(AppResources.drawable.rounded_button_bg_unselected);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        };
        // Enables the submit button only while every field holds a valid value
        Flowable.combineLatest(mNameObservable, mDateofBirthObservable, mWeightObservable, mHeightObservable, mGoalObservable, mGenderObservable, mProfilePicObservable, new Function7<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, String, Boolean, Boolean>() {
            @Override
            public Boolean apply(CharSequence name, CharSequence dateOfBirth, CharSequence weight, CharSequence height, CharSequence goal, String gender, Boolean photoLoaded) {
                boolean valid = true;
                boolean weightValid = true;
                boolean heightValid = true;
                boolean goalValid = true;
                // An empty name shows the name error and fails the form.
                if (TextUtils.isEmpty(name)) {
                    signUpName.setError(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.NOT_VALID_NAME));
                    valid = false;
                }
                if (TextUtils.isEmpty(weight)) {
                    weigth.setError(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INAVLID_WEIGHT));
                    weightValid = false;
                } else {
                    Double weightDouble = 0.0;
                    CharSequence replacedWeight = weight;
                    // A leading dot gets a zero in front, so ".5" parses as 0.5 and is then
                    // rejected by the range check. Text that still fails to parse counts as 0 and
                    // fails the same way.
                    if (weight.toString().startsWith(".")) {
                        replacedWeight = "0" + weight.toString();
                    }
                    try {
                        weightDouble = Double.parseDouble(replacedWeight.toString());
                    } catch (NumberFormatException e) {
                        weightDouble = 0.0;
                    }
                    // The accepted weight range is 7 to 450 inclusive: "7" and "450" pass, while
                    // "6.9" and "451" fail.
                    if(weightDouble < 7 || weightDouble > 450) {
                        weigth.setError(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INAVLID_WEIGHT));
                        weightValid = false;
                    } else {
                        weigth.setError("");
                        weightValid = true;
                    }

                }
                if (TextUtils.isEmpty(height)) {
                    SignUpFragment.this.height.setError(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_HEIGHT));
                    heightValid = false;
                } else {
                    // Height must parse as a whole number. "170.5" fails parseInt, becomes 0 and
                    // is rejected. The accepted range is 30 to 270 inclusive.
                    int heightDouble;
                    try {
                        heightDouble = Integer.parseInt(height.toString());
                    } catch (NumberFormatException e) {
                        heightDouble = 0;
                    }
                    if (heightDouble < 30 || heightDouble > 270) {
                        SignUpFragment.this.height.setError(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_HEIGHT));
                        heightValid = false;
                    } else {
                        SignUpFragment.this.height.setError("");
                        heightValid = true;
                    }
                }
                if (TextUtils.isEmpty(goal)) {
                    mTextInputLayoutFitnessGoal.setError(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_GOAL));
                    goalValid = false;
                } else {
                    // The goal must be a positive whole number. "0", "-5" and "abc" all end at or
                    // below zero and fail.
                    int goalInt;
                    try {
                        goalInt = Integer.parseInt(goal.toString());
                    } catch (NumberFormatException e) {
                        goalInt = 0;
                    }
                    if (goalInt <= 0) {
                        mTextInputLayoutFitnessGoal.setError(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_GOAL));
                        goalValid = false;
                    } else {
                        mTextInputLayoutFitnessGoal.setError("");
                        goalValid = true;
                    }
                }
                // Each run without a photo shakes the camera icon, so the icon shakes on every
                // field change until a photo arrives.
                if (!photoLoaded) {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), AppResources.Animations.shake);
                    signUpImageView.startAnimation(shake);
                }
                // Gender is read from the field rather than from the gender argument, and the
                // birth date only needs to be non-empty. Photo status plays no part in the result.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(SignUpFragment.this.gender)
                        || TextUtils.isEmpty(dateOfBirth) || !weightValid || !heightValid || !goalValid) {
                    valid = false;
                }

                return valid;
            }
        }).subscribe(_disposableObserver);
    }

    private void updateGenderSelection(String gender) {
        this.gender = gender;
        // The new value is pushed before the icons are updated, so the validator sees it.
        puStringSubjectGenderStatus.onNext(this.gender);
        // Matching ignores case, so a stored "MALE" selects the male toggle. Any other value,
        // including an empty one, draws both toggles unselected but is still kept as the gender.
        if (this.gender.equalsIgnoreCase("male")) {
            mImageViewMale.setImageResource(AppResources.drawable.male_selected);
            mTextViewMale.setTextColor(getResources().getColor(AppResources.color.gender_selected));
            mImageViewFemale.setImageResource(AppResources.drawable.female_unselected);
            mTextViewFemale.setTextColor(getResources().getColor(AppResources.color.gender_unselected));
        } else if (this.gender.equalsIgnoreCase("female")) {
            mImageViewMale.setImageResource(AppResources.drawable.male_unselected);
            mTextViewMale.setTextColor(getResources().getColor(AppResources.color.gender_unselected));
            mImageViewFemale.setImageResource(AppResources.drawable.female_selected);
            mTextViewFemale.setTextColor(getResources().getColor(AppResources.color.gender_selected));
        } else {
            mImageViewMale.setImageResource(AppResources.drawable.male_unselected);
            mTextViewMale.setTextColor(getResources().getColor(AppResources.color.gender_unselected));
            mImageViewFemale.setImageResource(AppResources.drawable.female_unselected);
            mTextViewFemale.setTextColor(getResources().getColor(AppResources.color.gender_unselected));
        }
    }

    private void showDatePicker() {
        final Dialog dtPickerDlg = new Dialog(getActivity());
        dtPickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dtPickerDlg.setContentView(AppResources.Layouts.picker);
        DatePicker picker = (DatePicker) dtPickerDlg.findViewById(AppResources.Ids.datePicker);
        Button button = (Button) dtPickerDlg.findViewById(AppResources.Ids.okbutton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK writes the last picked date only if one exists; otherwise the field keeps its
                // text. Because mdate survives between openings, pressing OK without moving the
                // picker writes the earlier pick even though the picker shows today.
                if (mdate != null && !mdate.isEmpty())
                    mDateofbirth.getEditText().setText(mdate);
                dtPickerDlg.dismiss();
            }
        });
        final Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);

        // The picker starts at today and reports each change to onDateChanged through this
        // fragment. The max date set next keeps future dates out.
        picker.init(c.get(Calendar.YEAR), mMonth, mDay, this);

        picker.setMaxDate(System.currentTimeMillis());

        dtPickerDlg.show();


        dtPickerDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void populateExistingUser() {
        // Nothing is filled when no user data is stored.
        UserDataModel vo = AppDataStore.getUserData(getActivity().getApplicationContext());
        AppDataStore.getFitnessSummary(getActivity().getApplicationContext());
        if (vo != null) {
            // A BLE address passed in the arguments wins. The stored device id is used only when
            // that argument was empty.
            if(CloveHelper.isNullOrEmpty(mBleDeviceAddress))
                mBleDeviceAddress = vo.getCloveDeviceBleId();
            mExistingUserId = vo.getId();
            signUpName.setText(vo.getName());
            signUpEmail.setText(vo.getEmailId());

            // A missing stored gender becomes empty, which keeps the form invalid until one is
            // chosen. The subject gets the value here and again inside updateGenderSelection, so
            // the validator runs twice with the same gender.
            gender = (vo.getGender() != null) ? vo.getGender() : "";
            puStringSubjectGenderStatus.onNext(gender);
            updateGenderSelection(gender);

            mDateofbirth.getEditText().setText(vo.getBirthDate() != null ? vo.getBirthDate() : "");


            updateFitnessSiummary(new UpdateFitnessEvent());

            // The stored picture loads asynchronously, and the photo flag is raised only when it
            // arrives; until then the submit button is drawn unselected. This path does not set
            // selFile.
            ImageLoader.load(getActivity(), vo.getDpUrl(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    signUpImageViewLarge.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                    mPhotoLoaded = true;
                    publishSubjectPhotoStatus.onNext(mPhotoLoaded);
                }
            });
        }
    }

    /**
     * Repeats the form checks at submit time and stops at the first failure, reporting it through
     * onErrorReceived, which also clears the loading state set by onClick. Check order: name,
     * photo, email, birth date, gender, weight and height presence, height parse, zero values,
     * height range, weight range, then goal.
     */
    private void submitSignUpForm() {
        if (signUpName.getText() == null || CloveHelper.isNullOrEmpty(signUpName.getText().toString())) {
            onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.NOT_VALID_NAME));
            return;
        } else {
            try {
                // Rejects names made only of whitespace: "   " becomes "" once whitespace is
                // removed.
                if (signUpName.getText().toString().replaceAll("\\s+", "").length() == 0) {
                    onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.NOT_VALID_NAME));
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Passes if either photo, inherited from SocialLoginFragment, or the photo flag is set.
        if (photo == null && !mPhotoLoaded) {
            onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.NO_IMAGE));
            Animation shake = AnimationUtils.loadAnimation(getActivity(), AppResources.Animations.shake);
            signUpImageView.startAnimation(shake);
            return;
        }
        name = signUpName.getText().toString();
        emailId = signUpEmail.getText().toString();
        // Email is optional. An empty value passes, but any entered text must be a valid address.
        if (!CloveHelper.isNullOrEmpty(emailId) && !CloveHelper.isValidEmail(emailId)) {
            onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.VALID_EMAIL_DATA));
            return;
        }else if (mDateofbirth.getEditText().getText().toString().isEmpty()) {
            onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.VALID_AGE_DATA));
            return;
        }
        else if (gender.toString().isEmpty()) {
            onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.VALID_GENDER_DATA));
            return;
        } else if (CloveHelper.isNullOrEmpty(weigth.getEditText().getText().toString())
                || CloveHelper.isNullOrEmpty(height.getEditText().getText().toString())) {
            onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.VALID_HEIGHTWEIGHT));
            return;
        } else {
            Double.parseDouble(weigth.getEditText().getText().toString());
            Double.parseDouble(height.getEditText().getText().toString());

            // Weight may be fractional while height must be a whole number. A height such as
            // "170.5" stops here with INVALID_HEIGHT.
            double weight = Double.parseDouble(weigth.getEditText().getText().toString().trim());
            int height;
            try {
                height = Integer.parseInt(this.height.getEditText().getText().toString().trim());
            } catch (NumberFormatException e) {
                onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_HEIGHT));
                return;
            }
            // A zero in either value reports the combined height and weight error instead of the
            // range errors.
            if (weight != 0 && height != 0) {
                if(height < 30 || height > 270) {
                    onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_HEIGHT));
                    return;
                } else if(weight < 7 || weight > 450) {
                    onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INAVLID_WEIGHT));
                    return;
                } else {
                    // Saved before the goal is checked, so these preferences change even when the
                    // goal then fails. The weight is stored from a double, so "70" is saved as
                    // "70.0".
                    PreferenceUtil.putString(getActivity(), PrefKey.USER_WEIGHT, weight + "");
                    PreferenceUtil.putString(getActivity(), PrefKey.USER_HEIGHT, height + "");
                }


                // The stored target, default 10000, is compared as text. With nothing stored, a
                // goal of "10000" writes nothing, while "8000" is saved as the user's target. The
                // payload is sent only for a positive goal.
                int goal_set = PreferenceUtil.getInteger(AppContext.getContext(), PrefKey.FITNESS_TARGET_SET, 10000);
                String goal = mTextInputLayoutFitnessGoal.getEditText().getText().toString();

                if (!CloveHelper.isNullOrEmpty(goal)) {
                    if (Integer.parseInt(goal) > 0) {
                        if (!String.valueOf(goal_set).equals(goal))
                            PreferenceUtil.putString(getActivity(), PrefKey.FITNESS_TARGET_SET_USER, goal);
                        submitSignUpPayload();
                    } else {
                        onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_GOAL));
                    }
                } else {
                    onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.INVALID_GOAL));
                }



            } else {
                onErrorReceived(SignUpEmailErrorTypes.getErrorReason(SignUpEmailErrorTypes.VALID_HEIGHTWEIGHT));
                return;
            }
        }

    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Three views open the photo source dialog: the small camera icon, its container and the
        // large picture.
        if (viewId == AppResources.Ids.sign_in_camera || viewId == AppResources.Ids.sign_in_camera_option_rl || viewId == AppResources.Ids.sign_in_camera_imageview)
            showPhotoSourceDialog();
        if (viewId == AppResources.Ids.sign_in_fb_option) {
            // Loading is shown before handing off to the inherited login flow. onProfileReceived,
            // onLoginFailed and onErrorReceived each turn it off again.
            callBacks.onLoadingChanged(true);
            loginWithFacebook();
            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                    .setScreenName(Screen.onboarding_profile_screen.toString())
                    .setUiElementName(UiElement.facebook_button.toString())
                    .setDescription(Description.open_facebook_login_intent.toString()));
        }

        if (viewId == AppResources.Ids.sign_in_google_option) {
            callBacks.onLoadingChanged(true);
            startGoogleSignIn();
            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                    .setScreenName(Screen.onboarding_profile_screen.toString())
                    .setUiElementName(UiElement.google_button.toString())
                    .setDescription(Description.open_google_login_intent.toString()));
        }

        if (viewId == AppResources.Ids.sign_up_button) {
            // Loading is shown before validation. Each failed check ends in onErrorReceived, which
            // hides it again.
            callBacks.onLoadingChanged(true);
            submitSignUpForm();
            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                    .setScreenName(Screen.profile_details_screen.toString())
                    .setUiElementName(UiElement.done_button.toString())
                    .setDescription(Description.open_onboarding_tutorial.toString()));

        }

        if (viewId == AppResources.Ids.btn_manual_signup) {
            // Shows the manual form in place of the social choices.
            mManualSignupContainer.setVisibility(View.VISIBLE);
            mSocialSignupContainer.setVisibility(View.GONE);
            // Builds the validation chain unless one is still running.
            setupFormValidation();

            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                    .setScreenName(Screen.onboarding_profile_screen.toString())
                    .setUiElementName(UiElement.manual_signup_button.toString())
                    .setDescription(Description.open_profile_details_screen.toString()));

        }
    }

    private void leaveSignUp() {

        // The phone number editor starts first, and then finishing the host activity removes
        // sign-up from the back stack.
        Navigator.openPhoneNumberEdit((Context) getActivity());
        getActivity().finish();
    }

    @Override
    protected void onProfileReceived(Bundle bundle) {
        AppLogger.debug(TAG, "on social login success");

        // Runs after a social login succeeds. It switches to the manual form, prefills name and
        // email, and downloads the social picture.
        callBacks.onLoadingChanged(false);
        mManualSignupContainer.setVisibility(View.VISIBLE);
        mSocialSignupContainer.setVisibility(View.GONE);
        name = bundle.getString("social_Name", "");
        // dob is kept in the field but not written into the birth date input, which the user still
        // fills through the picker.
        dob = bundle.getString("social_birthDay", "");
        socialMediaID = bundle.getString("social_socialLink", "");
        // Assigned directly, so the gender toggles and the gender subject are not updated here.
        // The validator reads the field on its next run.
        gender = bundle.getString("social_gender", "");
        emailId = bundle.getString("social_email", "");
        imageUrl = bundle.getString("social_profileImage", "");

        // The first download writes the picture as JPEG at quality 70 to _profile_img.jpg in
        // app-private storage and points selFile at it, so the social picture is what
        // SignUpService uploads. This write needs no storage permission.
        ImageLoader.load(getActivity(), imageUrl, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                String fileName = getActivity().getFilesDir() + "/_profile_img.jpg";
                FileOutputStream out = null;
                try {

                    out = getActivity().openFileOutput("_profile_img.jpg", Context.MODE_PRIVATE);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    resource.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    resource.compress(Bitmap.CompressFormat.JPEG, 70, out);

                    out.flush();
                    out.close();

                    selFile = new File(getActivity().getFilesDir() + "/_profile_img.jpg");
                    mPhotoLoaded = true;
                    publishSubjectPhotoStatus.onNext(mPhotoLoaded);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        signUpImageView.setVisibility(View.GONE);
        signUpImageViewLarge.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // The same picture is loaded a second time, for display and for a gallery copy that needs
        // external storage write access. If that access is missing, the request goes out with code
        // 250 and onRequestPermissionsResult does the load once it is granted.
        permissionRequestCode = 250;
        permission_array = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (permission_array.length > 0) {
            requestPermissions(permission_array, permissionRequestCode);
        }else {
            ImageLoader.load(getActivity(), imageUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    signUpImageViewLarge.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                    mPhotoLoaded = true;
                    publishSubjectPhotoStatus.onNext(mPhotoLoaded);
                    BitmapSaver.saveBitmapToGallery(CloveHelper.toCircleBitmap(resource), getActivity());
                }
            });
        }

        // Only name and email are put into the inputs. Email is empty if the provider gave none.
        signUpName.setText(name);
        signUpEmail.setText(emailId);

    }

    @Override
    protected void onLoginFailed() {
        // Clears the loading state, reports an empty error as a new-profile failure and feeds
        // false into the validator's photo input.
        AppLogger.debug(TAG, "On social login cancel");
        callBacks.onLoadingChanged(false);
        callBacks.onSignUpError(SignUpType.NEW_PROFILE, "");
        mPhotoLoaded = false;
        publishSubjectPhotoStatus.onNext(mPhotoLoaded);
    }

    @Override
    protected void onErrorReceived(String error) {
        // Serves both social login errors and form check failures. Every error is reported with
        // SignUpType.NEW_PROFILE, whatever mSignupType is.
        AppLogger.debug(TAG, "on Social login Exce : " + error);
        callBacks.onLoadingChanged(false);
        callBacks.onSignUpError(SignUpType.NEW_PROFILE, error);

        if (!error.equalsIgnoreCase("Please Enter Name")) {
        }
    }

    @Override
    protected void onPhotoReceived(Bitmap bitmap) {

        // Reached from the crop result in onActivityResult. Shows the picture as a circle and
        // saves a circular copy to the gallery.
        if (signUpImageViewLarge != null && bitmap != null) {
            signUpImageViewLarge.setImageBitmap(CloveHelper.toCircleBitmap(bitmap));

            BitmapSaver.saveBitmapToGallery(CloveHelper.toCircleBitmap(bitmap), getActivity());


        }

        // The small camera prompt is hidden once a picture exists.
        if (signUpImageView != null) {
            if (signUpImageView.getVisibility() == View.VISIBLE) {
                signUpImageView.setVisibility(View.GONE);
            }

        }
        // The flag and the subject are updated whether or not a bitmap was shown.
        mPhotoLoaded = true;
        publishSubjectPhotoStatus.onNext(mPhotoLoaded);
    }

    private void submitSignUpPayload() {
        // Builds a SignUpPayLoad from form values read at submit time plus argument and preference
        // values, serializes it with Gson, and hands it to SignUpService with selFile, the
        // existing user id and the callbacks.
        SignUpPayLoad payLoad = new SignUpPayLoad();
        payLoad.setName(name);
        payLoad.setEmailId(emailId);
        // Gender is upper-cased, so "Male" is sent as "MALE".
        payLoad.setGender(gender.toUpperCase());
        payLoad.setBirthDate(mDateofbirth.getEditText().getText().toString());
        // The device id is the platform's ANDROID_ID. The phone number sent is the one stored in
        // preferences, not the text of the edit field.
        payLoad.setDeviceId(android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        payLoad.setPhoneNumber(PreferenceUtil.getString(getActivity(), PrefKey.USER_PHONE_NO, ""));
        payLoad.setUserType("User");
        payLoad.setSocialMediaId(socialMediaID);
        // Sent as "1" or "0". Without Bluetooth hardware the address is empty, and a null BLE id
        // is sent as an empty string.
        payLoad.setCloveUser(mIsCloveUser ? "1" : "0");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        payLoad.setBluetoothAddress(bluetoothAdapter != null ? bluetoothAdapter.getAddress() : "");
        payLoad.setCloveDeviceBleId(mBleDeviceAddress==null?"":mBleDeviceAddress);
        payLoad.setVerificationCode(mVerificationCode);
        payLoad.setFcmRegistrationId(PreferenceUtil.getString(getActivity(), PrefKey.FCM_REGISTRATION_ID, ""));
        Gson gson = new Gson();
        new SignUpService(getActivity(), mSignupType, gson.toJson(payLoad), mExistingUserId, selFile, callBacks).sendSignUpRequest();
    }

    private void updateGenderCheckIcons() {
        // Compares gender with the three localized labels. A value that matches none of them is
        // replaced with "F" before the icons are chosen.
        String maleText = getResources().getString(AppResources.Strings.gender_male);
        String femaleText = getResources().getString(AppResources.Strings.gender_female);
        String wontSay = getResources().getString(AppResources.Strings.gender_wontsay);
        if (!gender.equals(femaleText) && !gender.equals(maleText) && !gender.equals(wontSay))
            gender = "F";
        AppLogger.debug("Jordan", "Gender is " + gender);
        if (gender.equals(femaleText)) {
            mGenderMaleIv.setImageResource(AppResources.drawable.tick_box);
            mGenderWontDiscloseIv.setImageResource(AppResources.drawable.tick_box);
            mGenderFemaleIv.setImageResource(AppResources.drawable.radio_button_with_tick);
        } else if (gender.equals(maleText)) {
            mGenderMaleIv.setImageResource(AppResources.drawable.radio_button_with_tick);
            mGenderWontDiscloseIv.setImageResource(AppResources.drawable.tick_box);
            mGenderFemaleIv.setImageResource(AppResources.drawable.tick_box);
        } else if (gender.equals(wontSay)) {
            mGenderMaleIv.setImageResource(AppResources.drawable.tick_box);
            mGenderWontDiscloseIv.setImageResource(AppResources.drawable.radio_button_with_tick);
            mGenderFemaleIv.setImageResource(AppResources.drawable.tick_box);
        }
    }

    /**
     * monthOfYear comes from DatePicker zero-based (January is 0) and is passed to formatDateString
     * unchanged.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only stores the formatted date. The birth date field, and with it the validator, changes
        // when OK is pressed in the picker dialog.
        mdate = CloveHelper.formatDateString(year, monthOfYear, dayOfMonth);
    }

    /**
     * Click handler that refreshes the three-way gender icons through updateGenderCheckIcons.
     */
    class GenderOnClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getResources().getString(AppResources.Strings.gender_male);
            getResources().getString(AppResources.Strings.gender_female);
            getResources().getString(AppResources.Strings.gender_wontsay);

            updateGenderCheckIcons();
        }

    }

    /**
     * Otto subscriber for UpdateFitnessEvent, also called directly from initViews and
     * populateExistingUser. Each call overwrites the height, weight, stride and goal inputs,
     * including anything the user typed.
     */
    @Subscribe
    public void updateFitnessSiummary(UpdateFitnessEvent updateFitnessEvent) {

        // A missing summary or missing values fall back to height 165 and weight 50. Stride falls
        // back to 68 and goal to 10000.
        FitnessData fitnessData = AppDataStore.getFitnessSummary(getActivity().getApplicationContext());
        if (fitnessData != null) {
            height.getEditText().setText(fitnessData.getHeight() != null ? fitnessData.getHeight() : "165");
            weigth.getEditText().setText(fitnessData.getWeight() != null ? fitnessData.getWeight() : "50");
        } else {
            height.getEditText().setText("165");
            weigth.getEditText().setText("50");
        }

        String distance = PreferenceUtil.getString(getActivity(), PrefKey.STRIDE_LENGTH, "68");
        mTextInputLayoutStrideLength.getEditText().setText(distance);

        int goal = PreferenceUtil.getInteger(AppContext.getContext(), PrefKey.FITNESS_TARGET_SET, 10000);
        mTextInputLayoutFitnessGoal.getEditText().setText(goal + "");
    }

    public void showPhotoSourceDialog() {
        // Options are matched by their label text, so the strings in items and the strings in the
        // checks below must stay identical.
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take Photo")) {
                    // The camera needs both CAMERA and storage write access, and only the missing
                    // ones are requested.
                    String[] per = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (per.length > 0) {
                        boolean showRational = false;
                        for (int i = 0; i < per.length; i++) {
                            // If any missing permission was denied before, the user is sent to the
                            // app's settings screen instead of being asked again. Otherwise the
                            // permissions are requested with code 351.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), per[i])) {
                                showRational = true;
                            }
                        }
                        if (showRational) {
                            // Shown only while the host is not finishing, so the dialog never
                            // opens on a closing window.
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(getResources().getString(AppResources.Strings.permission_location_title));
                            builder.setMessage(getResources().getString(AppResources.Strings.permission_ext_camera_storage_message));
                            builder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivity(i);
                                }
                            });
                            if (!getActivity().isFinishing())
                                builder.show();
                        } else {
                            // Stored so onRequestPermissionsResult opens the camera once access is
                            // granted.
                            permissionRequestCode = 351;
                            requestPermissions(per, permissionRequestCode);
                        }
                    } else {
                        dispatchTakePhotoIntent();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    // The gallery needs only storage write access. Code 350 reopens the picker
                    // once it is granted.
                    String[] per = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (per.length > 0) {
                        boolean showRational = false;
                        for (int i = 0; i < per.length; i++) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), per[i])) {
                                showRational = true;
                            }
                        }
                        if (showRational) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                            builder.setMessage(getResources().getString(AppResources.Strings.permission_ext_storage_message));
                            builder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivity(i);
                                }
                            });
                            if (!getActivity().isFinishing())
                                builder.show();
                        } else {
                            permissionRequestCode = 350;
                            requestPermissions(per, permissionRequestCode);
                        }
                    } else {
                        // The picked image comes back under ACTIVITY_SELECT_PHOTO.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, ACTIVITY_SELECT_PHOTO);
                        dialog.dismiss();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.debug(TAG, "req code : " + requestCode + "result code : " + resultCode);
        // The parent class sees every result first; then the request code picks the step of the
        // photo chain.
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri = null;

        switch (requestCode) {
            // Gallery pick: resultCode is not checked, and a cancelled pick arrives with null data
            // and is ignored. Decoding the image first means an unreadable URI ends in IOException
            // before the crop screen opens.
            case ACTIVITY_SELECT_PHOTO:
                ByteArrayOutputStream bos;
                bos = new ByteArrayOutputStream();
                if (data != null) {
                    imageUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        // Crop output is bounded between 100x100 and 1200x1200 pixels.
                        startActivityForResult(CropImage.activity(imageUri)
                                .setMinCropResultSize(100, 100)
                                .setMaxCropResultSize(1200, 1200)
                                .getIntent(getActivity()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case ACTIVITY_TAKE_PHOTO:
                // Camera capture: the camera wrote into photoURI, so data is not used. A cancelled
                // capture or a failed file setup leaves nothing to crop.
                if (photoURI != null && resultCode == Activity.RESULT_OK) {
                    startActivityForResult(CropImage.activity(photoURI)
                            .setMinCropResultSize(100, 100)
                            .setMaxCropResultSize(1200, 1200)
                            .getIntent(getActivity()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Crop result: the cropped file becomes selFile for upload, and its bitmap goes to
                // onPhotoReceived.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    filePath = resultUri.getPath();
                    selFile = new File(filePath);
                    try {
                        Bitmap selPhoto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                        onPhotoReceived(selPhoto);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
                break;

            default:
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void dispatchTakePhotoIntent() {
        // Cleared first so a failed attempt cannot leave an old URI for the camera result to crop.
        photoURI = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no app handles image capture or the file cannot be created.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is shared as a FileProvider content URI under the app's authority
                // string, and the camera app writes into it.
                photoURI = FileProvider.getUriForFile(getActivity(), getString(AppResources.Strings.file_provider_authority), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // From Lollipop on, the intent's grant flag reaches the camera app. Below it,
                // write and read access are granted explicitly to every activity that resolves the
                // intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                else {
                    List<ResolveInfo> resolvedIntentActivities = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                        String packageName = resolvedIntentInfo.activityInfo.packageName;

                        getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                startActivityForResult(takePictureIntent, ACTIVITY_TAKE_PHOTO);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app-specific external pictures directory. createTempFile adds random digits
        // between the prefix and .jpg, so names stay unique within the same second.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is kept in mCurrentPhotoPath, but the capture result is read back through
        // photoURI.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Dispatches on the code stored when the permission request was made
        switch (permissionRequestCode) {
            // Social picture: once access is granted, load it for display and for the gallery
            // copy.
            case 250:
                // Each case ignores empty results, such as from an interrupted request, and then
                // checks the permissions again instead of reading grantResults.
                if (grantResults.length > 0 && permissions.length == grantResults.length) {
                    String[] per = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

                    if (per.length <= 0) {
                        ImageLoader.load(getActivity(), imageUrl, new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                signUpImageViewLarge.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                                mPhotoLoaded = true;
                                publishSubjectPhotoStatus.onNext(mPhotoLoaded);
                                BitmapSaver.saveBitmapToGallery(CloveHelper.toCircleBitmap(resource), getActivity());
                            }
                        });
                    }
                }
                break;

            // Gallery: once access is granted, open the picker that the dialog could not open
            // earlier.
            case 350:
                if (grantResults.length > 0 && permissions.length == grantResults.length) {
                    String[] per = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

                    if (per.length <= 0) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, ACTIVITY_SELECT_PHOTO);
                    }
                }
                break;

            // Camera: both permissions must now be held before the capture starts.
            case 351:
                if (grantResults.length > 0 && permissions.length == grantResults.length) {
                    String[] per = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});

                    if (per.length <= 0) {
                        dispatchTakePhotoIntent();
                    }
                }
                break;

            default:
                // Reached when the stored code is none of these, such as 0 before this class has
                // made any request. The actual requestCode goes to the parent.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
