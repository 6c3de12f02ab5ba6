/*
 * Shows a full-screen dialog with the current user and a needy user side by side, then fetches
 * from the server the chain of people who link them and lists it. onCreateDialog reads the
 * arguments, fills in names and photos, and calls requestRelationship. That method wraps the two
 * ids in JSON, and sendRelationshipRequest posts it through the shared API client while a progress
 * dialog is up. On success the reply is parsed with Gson and displayRelationship adds one row per
 * linking person. On a network error a toast is shown. The views found in onCreateDialog must
 * exist before the reply comes, because rows are added into realation_each_row_withNeedy.
 */
package lanvivel.commons.panicflow;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.RelationShipWithNeedyModels;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.ImageLoader;
import unnamed.LoggingJsonRequest;

public class RelationshipWithNeedyDialogFragment extends DialogFragment implements View.OnClickListener {

    TextView mYourNameTextView;
    TextView mNeedyNameTextView;
    ImageView mNeedyPhoto;
    ImageView mMyPhoto;
    TextView mYourRelWithNeedyTextView;
    Dialog mDialog;
    Bitmap map;
    String mUserId;
    /**
     * Last parsed server reply; it is set in the success listener before it is passed to
     * displayRelationship.
     */
    RelationShipWithNeedyModels.ResponseToRelationShip responseToRelationShip;
    ImageView each_row_relation_ImageView;

    LinearLayout realation_each_row_withNeedy;

    /**
     * Log tag for the AppLogger calls in the network and display code.
     */
    protected static final String TAG = "CLOVE_NET";
    int count = 0;


    String mUsername = null;
    String mNeedyName = null;
    String mNeedyId = null;

    private static final Map<String, String> headers = new HashMap<>();

    /**
     * Size of the returned data list when it holds only the two end points and no one between
     * them.
     */
    private static final int SIZE_IF_NO_RELATIONSHIP = 2;

    boolean isNeedy = false;

    public RelationshipWithNeedyDialogFragment() {
        // Required empty public constructor

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content is set.
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(AppResources.Layouts.relationship_with_needy_dialog_layout);

        mYourRelWithNeedyTextView = (TextView) mDialog.findViewById(AppResources.Ids.tv_relDialog_your_rel_text);
        mNeedyNameTextView = (TextView) mDialog.findViewById(AppResources.Ids.tv_relDialog_needyName);
        mYourNameTextView = (TextView) mDialog.findViewById(AppResources.Ids.tv_relDialog_yourName);
        realation_each_row_withNeedy = (LinearLayout) mDialog.findViewById(AppResources.Ids.ll_relDialog_namePlaceHolder);
        mNeedyPhoto = (ImageView) mDialog.findViewById(AppResources.Ids.iv_relDialog_needyimage);
        mMyPhoto = (ImageView) mDialog.findViewById(AppResources.Ids.iv_relDialog_yourImage);
        mDialog.findViewById(AppResources.Ids.bt_relDialog_back).setOnClickListener(this);
        // The keys are "userid", "username", "panic-id" and "panic-username". Without arguments
        // mUserId stays null and no dialog is built.
        Bundle bundle = null;
        if (getArguments() != null) {
            bundle = getArguments();
            mUserId = bundle.getString("userid");
            mUsername = bundle.getString("username");
            mNeedyId = bundle.getString("panic-id");
            mNeedyName = bundle.getString("panic-username");

            mYourRelWithNeedyTextView.setText(getResources().getString(AppResources.Strings.your_relationship_string) + " " + mNeedyName);
            mNeedyNameTextView.setText(mNeedyName);
            mYourNameTextView.setText(mUsername);

            ImageLoader.load(getActivity(), mNeedyPhoto, ImageLoader.getProfileImageUrl(mNeedyId));
            ImageLoader.load(getActivity(), mMyPhoto, ImageLoader.getProfileImageUrl(mUserId));

        }
        // Without a user id no request is sent and null is returned in place of the dialog.
        if (mUserId == null) {
            return null;

        } else {

            // The request runs asynchronously, so the dialog is returned at once and rows are
            // added to it later, when the reply arrives.
            requestRelationship(mUserId, mNeedyId);

            return mDialog;
        }


    }


    /**
     * Builds a body such as {"source":"u1","destination":"u2"} and posts it to the "relationship"
     * endpoint.
     */
    public void requestRelationship(String source, String dest) {

        Map parameters = new HashMap();

        parameters.put("source", source);

        parameters.put("destination", dest);

        JSONObject jsonObject = new JSONObject(parameters);

        sendRelationshipRequest(jsonObject, "relationship");
    }

    void sendRelationshipRequest(JSONObject object, String apiString) {

        // The spinner stays up for the life of the request. Both the success listener and the
        // error listener dismiss it.
        final ProgressDialog progressDialog =
                ProgressDialog.show(getActivity(), "Contacting Server", "Retrieving relationship info");

        // The full URL comes from the shared client, given only the endpoint name.
        String url = CloveApiClient.getInstance().buildApiUrl(apiString);
        LoggingJsonRequest jsonRequest = new LoggingJsonRequest(
                Request.Method.POST,
                url,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {

                        try {
                            // Dismissing first clears the spinner even if parsing or display
                            // throws. Such exceptions are only logged, and no rows are added.
                            progressDialog.dismiss();
                            Gson gson = new Gson();
                            responseToRelationShip = gson.fromJson(response.toString(), RelationShipWithNeedyModels.ResponseToRelationShip.class);
                            displayRelationship(responseToRelationShip);


                        } catch (Exception e) {
                            AppLogger.error(TAG, "Exception in response to Relation request to server " + e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request is not retried. The user only sees the toast, and the
                    // dialog stays open without rows.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // network error -> check internet connection
                        CloveBaseActivity.makeToast(getActivity(), getActivity().getResources().getString(AppResources.Strings.checkyourinternet), Toast.LENGTH_LONG).show();

                    }
                });

        // Queued on the shared client; the listeners above run when the request finishes.
        CloveApiClient.getInstance().addRequest(jsonRequest);
    }


    /**
     * Reads the data list as an ordered path from the user to the needy. For example, [user, A, B,
     * needy] gives rows for A and B in that order. A list of exactly 2 gives a single centred "NOT
     * RELATED TO" row with its image hidden.
     */
    public void displayRelationship(RelationShipWithNeedyModels.ResponseToRelationShip relationship) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

            // a path of only the user and the needy means they are not related
            if (relationship == null || relationship.getData().size() == SIZE_IF_NO_RELATIONSHIP) {

                // Each row is inflated with no parent and then added to the placeholder layout, so
                // rows pile up if this method is called more than once.
                View view = inflater.inflate(AppResources.Layouts.each_row_of_relationshipwith_needydialog, null);
                TextView mTvRelName = (TextView) view.findViewById(AppResources.Ids.tv_relDialog_rel_Name);
                each_row_relation_ImageView = (ImageView) view.findViewById(AppResources.Ids.iv_rel_Dilog_rel_Image);

                each_row_relation_ImageView.setVisibility(view.GONE);
                mTvRelName.setText("NOT RELATED TO");
                mTvRelName.setGravity(Gravity.CENTER);

                realation_each_row_withNeedy.addView(view);


            } else if (relationship.getData() != null) {

                // skip the first and last entries (the user and the needy themselves)
                for (int i = 1; i < relationship.getData().size() - 1; i++) {
                    View view = inflater.inflate(AppResources.Layouts.each_row_of_relationshipwith_needydialog, null);
                    TextView mTvRelName = (TextView) view.findViewById(AppResources.Ids.tv_relDialog_rel_Name);
                    each_row_relation_ImageView = (ImageView) view.findViewById(AppResources.Ids.iv_rel_Dilog_rel_Image);

                    // Each middle entry is cast to InRelationUserDetails. Its id picks the photo
                    // and its name fills the text. A cast failure is caught below.
                    ImageLoader.load(getActivity(), each_row_relation_ImageView, ImageLoader.getProfileImageUrl(((RelationShipWithNeedyModels.InRelationUserDetails) relationship.getData().get(i)).getId()));

                    mTvRelName.setText(((RelationShipWithNeedyModels.InRelationUserDetails) relationship.getData().get(i)).getName());


                    realation_each_row_withNeedy.addView(view);
                }


            }

        } catch (Exception e) {

            // Rows added before the failure stay on screen. Only the stack trace and a log line
            // record the error.
            if (e != null) {
                e.printStackTrace();
                AppLogger.error(TAG, "Could not display relationship details");
            }
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Copies the window's current attributes before widening it to fill the parent in both
        // directions, so other window settings are kept.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(getDialog().getWindow().getAttributes());
        wlp.width = ViewGroup.LayoutParams.FILL_PARENT;
        wlp.height = ViewGroup.LayoutParams.FILL_PARENT;

        window.setAttributes(wlp);

        // The dialog's content comes from the Dialog built in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the dialog; no other view is registered with this listener.
        if (v.getId() == AppResources.Ids.bt_relDialog_back) {
            mDialog.dismiss();
        }

    }
}
