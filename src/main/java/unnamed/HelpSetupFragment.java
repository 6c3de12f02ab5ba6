/*
 * Shows the onboarding step that introduces the current user and the people they have nominated.
 * onCreateView fills the header from stored user data, then, if a responsibility id is saved in
 * preferences, requests that id's nominee list; the response is parsed with Gson and each
 * nominee's picture fills one of five icon slots. A progress bar is visible while the request
 * runs, and the request is tagged with the screen name so destroying the view cancels it. The
 * accept button forwards to the hosting activity through WizardCallback.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.UserDataModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvaria.android.covenet.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;


/**
 * Help as a part of onboarding user flow.
 */
public class HelpSetupFragment extends BaseFragment {

    /**
     * Used as the screen name, the log tag and the tag for network requests cancelled in
     * onDestroyView.
     */
    private static final String TAG = HelpSetupFragment.class.getSimpleName();

    private WizardCallback callback;

    private TextView titleView;

    private TextView descriptionView;

    private ImageView descriptionImageView;

    private ArrayList<ImageView> iconViews;

    private Button acceptButton;

    private ProgressBar progressBar;
    /**
     * Raw preference value; it is parsed as an integer before nominees are loaded.
     */
    String responsibleId;

    public HelpSetupFragment() {
    }

    public static HelpSetupFragment newInstance() {
        HelpSetupFragment fragment = new HelpSetupFragment();
        return fragment;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_time_user_setup_wizard, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.userSetupWizard_progress_bar);
        titleView = (TextView) view.findViewById(R.id.userSetupWizard_title_tv);
        descriptionView = (TextView) view.findViewById(R.id.userSetupWizard_description_tv);
        descriptionImageView = (ImageView) view.findViewById(R.id.userSetupWizard_description_image_iv);
        acceptButton = (Button) view.findViewById(R.id.userSetupWizard_accept_button);

        iconViews = new ArrayList<>();
        // Starts filling icons from the first slot again for this newly created view.
        nomineeImageIndex = 0;
        iconViews.add((ImageView) view.findViewById(R.id.userSetupWizard_icon_iv1));
        iconViews.add((ImageView) view.findViewById(R.id.userSetupWizard_icon_iv2));
        iconViews.add((ImageView) view.findViewById(R.id.userSetupWizard_icon_iv3));
        iconViews.add((ImageView) view.findViewById(R.id.userSetupWizard_icon_iv4));
        iconViews.add((ImageView) view.findViewById(R.id.userSetupWizard_icon_iv5));

        // The cast runs on every view creation, so the host activity must implement WizardCallback
        // or a ClassCastException is thrown here.
        callback = (WizardCallback) getActivity();


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAcceptClicked();
            }
        });

        updateUserHeader();

        // The empty default means no id is stored, which skips the nominee request below.
        responsibleId = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_RESPONSBILITY_ID,"");

        if(!CloveHelper.isNullOrEmpty(responsibleId)){

            // Integer.parseInt throws NumberFormatException if the stored value is not a decimal
            // integer.
            loadNominees(Integer.parseInt(responsibleId));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads the nominees of the given user
     */

    public void loadNominees(final Integer nomineeId) {
        showProgress(true);
        // The id is prefixed to the path, so id 42 requests "42/usernominees" through the API
        // client's URL builder.
        String url = CloveApiClient.getInstance().buildApiUrl(nomineeId + "/usernominees");
        LoggingJsonRequest jsonRequest = new LoggingJsonRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    // Hides the progress bar for any response, but parses only a non-null one.
                    private void handleNominees(final JSONObject response) {
                        showProgress(false);
                        if (response != null) {
                            handleNomineesResponse(response);
                        }
                    }

                    @Override
                    public void onResponse(final JSONObject response) {
                        handleNominees(response);
                    }
                },
                new Response.ErrorListener() {

                    // On error the progress bar is hidden and no icons change.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                    }
                });
        // The tag lets onDestroyView cancel this request along with any others from this screen.
        jsonRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(jsonRequest);

    }

    private void handleNomineesResponse(JSONObject response) {
        AppLogger.debug(TAG, response.toString());


        ArrayList<MyNomineeModel> list = null;
        Gson gson = new Gson();
        Type listType = new TypeToken<ApiResponse<List<MyNomineeModel>>>() {
        }.getType();

        // Gson builds a List field as an ArrayList by default, which the cast on the next line
        // depends on.
        ApiResponse res = gson.fromJson(response.toString(), listType);
        list = (ArrayList<MyNomineeModel>) res.getData();


        // A missing data field becomes an empty list, so no icons are shown rather than the update
        // failing.
        if (list == null)
            list = new ArrayList<>();

        updateNomineesUI(list);

    }

    /**
     * Index of the next nominee icon to fill
     */
    int nomineeImageIndex = 0;

    /**
     * Shows one icon per nominee, in list order. The layout has five icon slots; further nominees
     * are not shown. The index is reset when the view is created, so a later load on the same view
     * continues from the slot where the previous load stopped.
     */
    private void updateNomineesUI(ArrayList<MyNomineeModel> nomineeModels) {
        if (nomineeModels != null && nomineeModels.size() > 0) {
            for (MyNomineeModel item : nomineeModels) {
                // Stops once all five slots are used; the index keeps that value, so a further
                // response on this view adds no icons.
                if (nomineeImageIndex >= iconViews.size()) {
                    break;
                }
                AppLogger.debug(TAG, "updateMyNomineesUI mNomineeImageIndex ++" + nomineeImageIndex);

                iconViews.get(nomineeImageIndex).setVisibility(View.VISIBLE);

                // The nominee's user id selects the profile picture URL, and the nominee name is
                // passed to the loader as well.
                ImageLoader.load(getActivity(), iconViews.get(nomineeImageIndex), ImageLoader.getProfileImageUrl(item.getNomineeUserId().intValue()), item.getNomineeName());
                nomineeImageIndex++;
            }
        }

    }


    private void updateUserHeader() {
        UserDataModel user = AppDataStore.getUserData(getActivity().getApplicationContext());
        // Without stored user data the header keeps the text and image from the layout.
        if (user != null) {
            // Both strings are format patterns that take the user's name.
            titleView.setText(String.format(getString(R.string.userSetupWizard_title), user.getName()));
            descriptionView.setText(String.format(getString(R.string.userSetupWizard_description), user.getName()));
            ImageLoader.load(getActivity(), descriptionImageView, ImageLoader.getProfileImageUrl(user.getId()), user.getProfilePictureName());
        }
    }

    private void showProgress(boolean show) {
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar when the fragment stops, even if the request is still running.
     */
    @Override
    public void onStop() {
        showProgress(false);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels the tagged requests so their listeners do not run against views that are being
        // destroyed.
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onDestroyView();
    }

    /**
     * Implemented by the activity hosting this fragment; called when the accept button is clicked.
     */
    public interface WizardCallback {

        public void onAcceptClicked();
    }

}
