/*
 * Runs Facebook and Google sign-in for a subclass and turns each provider's profile into a Bundle
 * keyed by the BUNDLE_* constants. onCreate must run first: it registers the Facebook callback on
 * a CallbackManager and builds the Google sign-in client. Subclasses start a flow with
 * loginWithFacebook or startGoogleSignIn. Facebook results reach the registered callback, which
 * fetches the profile with a Graph request and converts it in buildProfileBundle. Google results
 * come back through onActivityResult to handleGoogleSignInResult. Outcomes are reported through
 * the abstract hooks onProfileReceived, onLoginFailed and onErrorReceived.
 */
package lanvivel.commons.social.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppResources;
import com.facebook.CallbackManager;
import com.facebook.GraphResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public abstract class SocialLoginFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Both providers use the same keys, so a subclass reads a profile the same way whatever its
     * source; the Google path fills only name, email, image and link.
     */
    protected final String BUNDLE_DISPLAY_NAME = "social_Name";
    protected final String BUNDLE_SOCIAL_EMAIL = "social_email";
    protected final String BUNDLE_SOCIAL_GENDER = "social_gender";
    protected final String BUNDLE_SOCIAL_BIRTHDAY = "social_birthDay";
    protected final String BUNDLE_SOCIAL_LINK = "social_socialLink";
    protected final String BUNDLE_PROFILE_IMAGE = "social_profileImage";
    private final String TAG = "CLOVE_NET" + " FB Google";
    GoogleApiClient googleApiClient;
    /**
     * onActivityResult matches this request code to recognise the Google sign-in result.
     */
    private final int GOOGLE_SIGN_IN = 10001;
    /**
     * A fresh bundle is made for each Google result, so no field carries over from an earlier
     * account.
     */
    private Bundle googleBundleData;
    // Google SignIn Settings
    GoogleSignInClient googleSignInClient;
    /**
     * Created in onCreate and handed to LoginManager so Facebook login results are routed to the
     * callback registered there.
     */
    CallbackManager callbackManager;
    GoogleSignInOptions googleSignInOptions;
    private final int PROFILE_PIC_SIZE = 400;
    private final int ACTIVITY_SELECT_PHOTO = 0;
    private final int ACTIVITY_TAKE_PHOTO = 1;
    protected byte[] photo;
    private String filePath;
    private final String profile_name = "_profile_img.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before registerCallback, which binds the callback to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success, the new access token is used to ask the Graph API for the user's own
                // profile; the answer arrives asynchronously in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A null bundle means the response lacked a readable id or could
                                // not be parsed, and that is reported as a failed login rather
                                // than an error.
                                Bundle bundleSocialData = buildProfileBundle(object);
                                if (bundleSocialData != null) {
                                    AppLogger.debug(TAG, "Data Recieved Successfully , Need to process it");
                                    onProfileReceived(bundleSocialData);
                                } else {
                                    AppLogger.debug(TAG, "Some problem in processing the Data");
                                    onLoginFailed();
                                }
                            }
                        }
                );
                // Limits the response to the fields buildProfileBundle reads; the picture is not
                // requested because its URL is built from the id.
                Bundle parameters = new Bundle();
                parameters.putString("fields",
                        "id, first_name, last_name, email," + "gender, birthday, link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                AppLogger.debug(TAG, "On Login Cancelled");
                // Cancellation is treated as a failed login, not passed to onErrorReceived.
                onLoginFailed();
            }

            @Override
            public void onError(FacebookException e) {
                AppLogger.debug(TAG, "On Face Book Exception ");
                // Passes an empty message instead of null when no exception object is supplied.
                onErrorReceived(e != null ? e.getMessage() : "");
            }
        });
        // Setting up Google Sign in
        googleSignInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN
        ).requestEmail().requestProfile().build();
        // The email and profile requests on top of the default sign-in supply the email, name and
        // photo URL read in handleGoogleSignInResult.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), googleSignInOptions);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.debug(TAG, "on Start Social");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.debug(TAG, "On Stop Social ");
    }

    protected void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // with GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    protected void loginWithFacebook() {
        // Logs out any existing Facebook session first so the login starts over instead of reusing
        // an earlier session.
        LoginManager.getInstance().logOut();
        // These read permissions back the email and birthday fields asked for in the Graph
        // request.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList(
                        "public_profile",
                        "email",
                        "user_birthday"
                )
        );
    }

    protected abstract void onLoginFailed();

    protected abstract void onProfileReceived(Bundle bundleSocialData);

    protected abstract void onPhotoReceived(Bitmap photo);

    protected abstract void onErrorReceived(String message);

    /**
     * Maps a Graph profile response onto the shared keys. Only id is required: getString throws
     * JSONException when it is absent, and the catch turns any JSON failure into a null result.
     * Every other field is copied only when present.
     */
    private Bundle buildProfileBundle(JSONObject jsonObject) {
        Bundle bundleFaceBookData = null;
        String genderMALE = getResources().getString(AppResources.Strings.gender_male);
        String genderFEMALE = getResources().getString(AppResources.Strings.gender_female);
        String genderOters = getResources().getString(AppResources.Strings.gender_wontsay);
        try {
            bundleFaceBookData = new Bundle();
            String userId = jsonObject.getString("id");
            URL profileImageUrl;
            try {
                // The image entry is a Graph picture URL built from the user id rather than read
                // from the response.
                profileImageUrl = new URL("https://graph.facebook.com/" + userId + "/" + "picture?" + "type=large");
                AppLogger.info(TAG, profileImageUrl.toString());
                bundleFaceBookData.putString(BUNDLE_PROFILE_IMAGE, profileImageUrl.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Name examples: first Ann and last Lee gives "Ann Lee"; last name alone gives " Lee"
            // with a leading space; neither gives an empty string.
            String displayName = "";
            if (jsonObject.has("first_name"))
                displayName = jsonObject.getString("first_name");
            if (jsonObject.has("last_name"))
                displayName = displayName + " " + jsonObject.getString("last_name");
            bundleFaceBookData.putString(BUNDLE_DISPLAY_NAME, displayName);
            if (jsonObject.has("email"))
                bundleFaceBookData.putString(BUNDLE_SOCIAL_EMAIL, jsonObject.getString("email"));
            // Gender is trimmed and lowercased before comparing, so " Male " maps to the
            // gender_male string; any value other than male or female maps to gender_wontsay.
            if (jsonObject.has("gender"))
                bundleFaceBookData.putString(BUNDLE_SOCIAL_GENDER, jsonObject.getString("gender").trim().toLowerCase().equals("male") ? genderMALE
                        : jsonObject.getString("gender").trim().toLowerCase().equals("female") ? genderFEMALE : genderOters);
            if (jsonObject.has("birthday"))
                bundleFaceBookData.putString(BUNDLE_SOCIAL_BIRTHDAY, jsonObject.getString("birthday"));
            if (jsonObject.has("link"))
                bundleFaceBookData.putString(BUNDLE_SOCIAL_LINK, jsonObject.getString("link"));
        } catch (JSONException e) {
            bundleFaceBookData = null;
        }
        return bundleFaceBookData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.debug(TAG, "req code : " + requestCode + "result code : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is handled here; other codes get just the superclass call
        // above.
        switch (requestCode) {
            case GOOGLE_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The error message and numeric code are joined with no separator.
        onErrorReceived(connectionResult.getErrorMessage() + connectionResult.getErrorCode());
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case, like a null
     * account, reaches no hook.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount acct = null;
        try {
            // Getting Profile Details
            acct = completedTask.getResult(ApiException.class);
            googleBundleData = new Bundle();
            if (acct != null) {
                String email = acct.getEmail();
                String personName = acct.getDisplayName();
                // Concatenating with an empty string turns a missing photo Uri into the text
                // "null" instead of a null value.
                String personPhotoUrl = acct.getPhotoUrl() + "";
                googleBundleData.putString(BUNDLE_SOCIAL_EMAIL, email);
                googleBundleData.putString(BUNDLE_DISPLAY_NAME, personName);
                googleBundleData.putString(BUNDLE_PROFILE_IMAGE, personPhotoUrl);
                // The account id goes under the link key, the slot the Facebook path fills with
                // its profile link.
                googleBundleData.putString(BUNDLE_SOCIAL_LINK, acct.getId());
                onProfileReceived(googleBundleData);
            }
        } catch (ApiException e) {
            // sign-in failed; nothing is reported
        }
    }
}
